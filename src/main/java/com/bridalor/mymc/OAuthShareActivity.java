package com.bridalor.mymc;

import java.util.Locale;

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

import org.json.JSONException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * The flow the OAuth share screens have in common: the user signs in to the site in a WebView,
 * the code or verifier from the callback gets the access token, and the typed text is posted.
 * A subclass names its layout, service and callback parameters, reaches the authorization URL
 * and builds and judges the post.
 */
public abstract class OAuthShareActivity extends MainActivity {
	private final int layout;
	private final int webViewId;
	/** The site's name in the header; lower-cased, it names the site in the denial message. */
	private final String header;
	/** The callback's query parameters when the user allowed or denied the access. */
	private final String granted;
	private final String denied;
	private WebView webView;
	private TextView textView;
	private EditText editText;
	private Button submit;

	protected OAuthService service;
	/** Set by a subclass whose OAuth 1.0a flow starts with a request token; null for OAuth 2.0. */
	Token requestToken;
	private Token accessToken;
	/** The text submitted before the access token came back; posted as soon as it does. */
	private String pendingPost;
	private Sirva appState;
	private int textLimit;

	protected OAuthShareActivity(int layout, int webViewId, String header, String granted, String denied) {
		this.layout = layout;
		this.webViewId = webViewId;
		this.header = header;
		this.granted = granted;
		this.denied = denied;
	}

	/** The site's scribe service, with the callback shouldOverrideUrlLoading matches on. */
	protected abstract OAuthService buildService();

	/** Reaches the authorization URL and hands it to setupWebView. */
	protected abstract void signIn();

	/** The unsigned request that posts the text. */
	protected abstract OAuthRequest buildPost(String text) throws JSONException;

	/** Whether the site's response tells that the text was posted. */
	protected abstract boolean isPosted(Response response);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);

		appState = ((Sirva) getApplicationContext());
		textLimit = appState.textLength;
		service = buildService();

		textView = ((TextView) this.findViewById(R.id.textMaxMessageSize));
		webView = (WebView) this.findViewById(webViewId);
		editText = ((EditText) findViewById(R.id.edtdesc));
		submit = ((Button)findViewById(R.id.btnSubmit));

		super.ApplyHeaderText(header);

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

		signIn();
	}

	private class GetAccessToken extends AsyncTask<Verifier, Void, Token> {
		protected Token doInBackground(Verifier... verifier) {
			return service.getAccessToken(requestToken, verifier[0]);
		}

		protected void onPostExecute(Token result) {
			accessToken = result;
			if (pendingPost != null) {
				new PostMessage().execute(accessToken, pendingPost);
			}
		}
	}

	protected void setupWebView(String authURL) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("oauth")) {
					Uri uri = Uri.parse(url);

					if (uri.getQueryParameter(granted) != null) {
						webView.setVisibility(View.GONE);
						new GetAccessToken().execute(new Verifier(uri.getQueryParameter(granted)));

						// Prefill the message; the watcher shows the remaining character count.
						editText.setText(appState.socialMediaMessage);
						editText.setSelection(editText.getText().length());
						return true;
					} else if (uri.getQueryParameter(denied) != null) {
						((MainActivity) appState.getCurrentActivity()).ShowAlert(
								"Your connection to " + header.toLowerCase(Locale.ENGLISH) + ".com was denied or canceled. Please try again.",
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
		if (accessToken == null) {
			pendingPost = editText.getText().toString();
			return;
		}
		new PostMessage().execute(accessToken, editText.getText().toString());
	}

	private class PostMessage extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			boolean posted = false;
			try {
				OAuthRequest request = buildPost((String) params[1]);
				service.signRequest((Token) params[0], request);
				Response response = request.send();
				Logging.i(OAuthShareActivity.this.getClass().getSimpleName(), String.format("Response Code: %s Response Msg: %s", Integer.valueOf(response.getCode()), response.getMessage()));
				posted = isPosted(response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			final int message = posted ? R.string.socialPostSuccess : R.string.socialPostFailed;
			runOnUiThread(new Runnable() {
				public void run(){
					Toast.makeText(OAuthShareActivity.this, appState.resources.getString(message), Toast.LENGTH_LONG).show();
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
