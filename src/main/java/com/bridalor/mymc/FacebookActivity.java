package com.bridalor.mymc;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalor.mymc.core.Logging;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.FacebookApi;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Signs in to Facebook with OAuth 2.0 in a WebView, then posts the typed text to the user's feed:
 * authorization URL, WebView, code from the callback, access token, post. The steps follow
 * TwitterActivity, without the request token OAuth 2.0 has no use for.
 */
public class FacebookActivity extends MainActivity {
	final String API_KEY = "YOUR_FACEBOOK_APP_ID";
	final String API_SEC = "YOUR_FACEBOOK_APP_SECRET";
	/** The scheme "oauth" is what shouldOverrideUrlLoading matches on. */
	final String CALLBACK = "oauth://facebook";
	private static final String SendPost = Sirva.ServerUrl("https://graph.facebook.com/me/feed");
	private WebView webView;
	private TextView textView;
	private EditText editText;
	private Button submit;

	private OAuthService facebook;
	private Token accessToken;
	private Sirva appState;
	private int textLimit;

	/** scribe's Facebook API with its endpoints following the app's server setting. */
	public static class FacebookServerApi extends FacebookApi {
		@Override
		public String getAccessTokenEndpoint() {
			return Sirva.ServerUrl(super.getAccessTokenEndpoint());
		}

		@Override
		public String getAuthorizationUrl(OAuthConfig config) {
			return Sirva.ServerUrl(super.getAuthorizationUrl(config));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_share);

		appState = ((Sirva) getApplicationContext());
		textLimit = appState.textLength;
		facebook = new ServiceBuilder().provider(FacebookServerApi.class).apiKey(API_KEY)
				.apiSecret(API_SEC).callback(CALLBACK).build();

		textView = ((TextView) this.findViewById(R.id.textMaxMessageSize));
		webView = (WebView) this.findViewById(R.id.facebook_webview);
		editText = ((EditText) findViewById(R.id.edtdesc));
		submit = ((Button)findViewById(R.id.btnSubmit));

		super.ApplyHeaderText("Facebook");

		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				int number = textLimit - s.length();
				textView.setText(String.valueOf(number));
				if(number < 0)
				{
					textView.setTextColor(Color.RED);
					submit.setBackgroundResource(R.drawable.sirva_button_back_disable);
					submit.setEnabled(false);
				}
				else
				{
					textView.setTextColor(Color.BLACK);
					submit.setBackgroundResource(R.drawable.sirva_button_back);
					submit.setEnabled(true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// OAuth 2.0 needs no request token, so the authorization URL is known at once.
		setupWebView(facebook.getAuthorizationUrl(null));
	}

	private class GetAccessToken extends AsyncTask<Verifier, Void, Token> {
		protected Token doInBackground(Verifier... code) {
			return facebook.getAccessToken(null, code[0]);
		}

		protected void onPostExecute(Token result) {
			accessToken = result;
		}
	}

	private void setupWebView(String authURL) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("oauth")) {
					Uri uri = Uri.parse(url);

					if (uri.getQueryParameter("code") != null) {
						webView.setVisibility(View.GONE);
						new GetAccessToken().execute(new Verifier(uri.getQueryParameter("code")));

						// Prefill the message; the watcher shows the remaining character count.
						editText.setText(appState.socialMediaMessage);
						editText.setSelection(editText.getText().length());
						return true;
					} else if (uri.getQueryParameter("error") != null) {
						((MainActivity) appState.getCurrentActivity()).ShowAlert(
								"Your connection to facebook.com was denied or canceled. Please try again.",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
						return true;
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(authURL);
	}

	public void sendMessage(View view) {
		Toast.makeText(this, appState.resources.getString(R.string.socialPostSending), Toast.LENGTH_LONG).show();
		new PostMessage().execute(accessToken, editText.getText().toString());
	}

	private class PostMessage extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			boolean posted = false;
			try {
				OAuthRequest request = new OAuthRequest(Verb.POST, SendPost);
				request.addBodyParameter("message", (String) params[1]);
				facebook.signRequest((Token) params[0], request);
				Response response = request.send();
				Logging.i("FacebookActivity", String.format("Response Code: %s Response Msg: %s", Integer.valueOf(response.getCode()), response.getMessage()));
				posted = response.getCode() == 200;
			} catch (Exception e) {
				e.printStackTrace();
			}

			final int message = posted ? R.string.socialPostSuccess : R.string.socialPostFailed;
			runOnUiThread(new Runnable() {
				public void run(){
					Toast.makeText(FacebookActivity.this, appState.resources.getString(message), Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			finish();
		}
	}
}
