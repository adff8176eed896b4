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

import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Signs in to LinkedIn with OAuth 1.0a in a WebView, then shares the typed text, in the same order
 * as TwitterActivity: request token, authorization URL, WebView, verifier from the callback,
 * access token, post.
 */
public class LinkedInActivity extends MainActivity {
	final String API_KEY = "YOUR_LINKEDIN_API_KEY";
	final String API_SEC = "YOUR_LINKEDIN_API_SECRET";
	/** The scheme "oauth" is what shouldOverrideUrlLoading matches on. */
	final String CALLBACK = "oauth://linkedin";
	private static final String SendShare = Sirva.ServerUrl("https://api.linkedin.com/v1/people/~/shares");
	private WebView webView;
	private TextView textView;
	private EditText editText;
	private Button submit;

	private OAuthService linkedIn;
	private Token accessToken;
	Token requestToken;
	private Sirva appState;
	private int textLimit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkedin_share);

		appState = ((Sirva) getApplicationContext());
		textLimit = appState.textLength;
		linkedIn = new ServiceBuilder().provider(CustomLinkedInAPI.class).apiKey(API_KEY)
				.apiSecret(API_SEC).callback(CALLBACK).build();

		new GetRequestToken().execute();

		textView = ((TextView) this.findViewById(R.id.textMaxMessageSize));
		webView = (WebView) this.findViewById(R.id.linkedin_webview);
		editText = ((EditText) findViewById(R.id.edtdesc));
		submit = ((Button)findViewById(R.id.btnSubmit));

		super.ApplyHeaderText("LinkedIn");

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
	}

	/** Gets the request token and then its authorization URL, which the WebView loads. */
	private class GetRequestToken extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... none) {
			requestToken = linkedIn.getRequestToken();
			return linkedIn.getAuthorizationUrl(requestToken);
		}

		protected void onPostExecute(String authURL) {
			setupWebView(authURL);
		}
	}

	private class GetAccessToken extends AsyncTask<Verifier, Void, Token> {
		protected Token doInBackground(Verifier... verifier) {
			return linkedIn.getAccessToken(requestToken, verifier[0]);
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

					if (uri.getQueryParameter("oauth_verifier") != null) {
						webView.setVisibility(View.GONE);
						new GetAccessToken().execute(new Verifier(uri.getQueryParameter("oauth_verifier")));

						// Prefill the message; the watcher shows the remaining character count.
						editText.setText(appState.socialMediaMessage);
						editText.setSelection(editText.getText().length());
						return true;
					} else if (uri.getQueryParameter("oauth_problem") != null) {
						((MainActivity) appState.getCurrentActivity()).ShowAlert(
								"Your connection to linkedin.com was denied or canceled. Please try again.",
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
				OAuthRequest request = new OAuthRequest(Verb.POST, SendShare);
				request.addHeader("Content-Type", "application/json");
				request.addHeader("x-li-format", "json");
				request.addPayload(new JSONObject().put("comment", params[1])
						.put("visibility", new JSONObject().put("code", "anyone")).toString());
				linkedIn.signRequest((Token) params[0], request);
				Response response = request.send();
				Logging.i("LinkedInActivity", String.format("Response Code: %s Response Msg: %s", Integer.valueOf(response.getCode()), response.getMessage()));
				posted = response.isSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}

			final int message = posted ? R.string.socialPostSuccess : R.string.socialPostFailed;
			runOnUiThread(new Runnable() {
				public void run(){
					Toast.makeText(LinkedInActivity.this, appState.resources.getString(message), Toast.LENGTH_LONG).show();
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
