/*
 * Runs a three-step OAuth flow with Twitter through Scribe, then posts the edited text as a
 * status. onCreate starts GetRequestToken. Its result feeds GetAuthorizationUrl, which loads the
 * sign-in page in the WebView. The WebView client catches the callback redirect, takes the
 * verifier from it and starts GetAccessToken. The tasks share requestToken, authURL, accessToken
 * and pendingPost. sendMessage either posts right away or keeps the text in pendingPost until the
 * access token arrives, and PostMessage closes the activity once the post ends, whatever its
 * outcome.
 */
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
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class TwitterActivity extends MainActivity {
	final String API_KEY = "YOUR_TWITTER_API_KEY";
	final String API_SEC = "YOUR_TWITTER_API_SECRET";
	/**
	 * The WebView client intercepts this redirect: it only handles URLs starting with "oauth", and
	 * only prefills the message when the host is "twitter".
	 */
	final String CALLBACK = "oauth://twitter";
	private static final String SendTweet = Sirva.ServerUrl("https://api.twitter.com/1.1/statuses/update.json");
	private WebView webView;
	private TextView textView; 
	private EditText editText; 
	private Button submit; 
	
	private Token accessToken;
	/** The text submitted before the access token came back; posted as soon as it does. */
	private String pendingPost;
	/**
	 * Set before the authorization URL is requested, so it is already assigned when the verifier
	 * redirect needs it for the access token exchange.
	 */
	Token requestToken;
	String authURL; 
	private Sirva appState;
	/**
	 * Copied once in onCreate; a later change to appState.textLength does not reach the counter.
	 */
	private int textLimit; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_media);

		appState = ((Sirva) getApplicationContext());
		textLimit = appState.textLength;
		
		
		// onPostExecute runs on the UI thread after onCreate returns, so webView is already
		// assigned below before setupWebView uses it.
		new GetRequestToken().execute();

		textView = ((TextView) this.findViewById(R.id.textMaxMessageSize));
		webView = (WebView) this.findViewById(R.id.twitter_webview);
		editText = ((EditText) findViewById(R.id.edtdesc));
		submit = ((Button)findViewById(R.id.btnSubmit));
		
		super.ApplyHeaderText("Twitter");
		
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// With a limit of 140, 150 characters gives -10, shown in red with submit
				// disabled; exactly 140 gives 0 and submit stays enabled.
				int number = textLimit - s.length(); 
				textView.setText(String.valueOf(textLimit - s.length()));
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

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	private class GetRequestToken extends AsyncTask<Void, Void, Token> {
		protected Token doInBackground(Void... none) {
			// Each task builds its own service with the same key, secret and callback; no instance
			// is shared between tasks.
			OAuthService twitter = new ServiceBuilder()
					.provider(CustomTwitterAPI.class).apiKey(API_KEY)
					.apiSecret(API_SEC).callback(CALLBACK).build();

			try {
				return twitter.getRequestToken();
			} catch (Exception e) {
				e.printStackTrace();
				// A null token makes onPostExecute show the failure message and close the
				// activity.
				return null;
			}
		}

		protected void onPostExecute(Token result) {
			if (result == null) {
				Toast.makeText(TwitterActivity.this, appState.resources.getString(R.string.socialPostFailed), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			requestToken = result;
			new GetAuthorizationUrl().execute(requestToken);
		}
	}

	private class GetAuthorizationUrl extends AsyncTask<Token, Void, String> {
		protected String doInBackground(Token... req) {
			OAuthService twitter = new ServiceBuilder()
					.provider(CustomTwitterAPI.class).apiKey(API_KEY)
					.apiSecret(API_SEC).callback(CALLBACK).build();

			return twitter.getAuthorizationUrl(req[0]);
		}

		protected void onPostExecute(String result) {
			authURL = result;
			setupWebView();
		}
	}

	private class GetAccessToken extends AsyncTask<Object, Void, Token> {
		protected Token doInBackground(Object... params) {
			OAuthService twitter = new ServiceBuilder()
					.provider(CustomTwitterAPI.class).apiKey(API_KEY)
					.apiSecret(API_SEC).callback(CALLBACK).build();

			// The arguments arrive in the order the WebView client passes them: request token
			// first, then verifier.
			return twitter.getAccessToken((Token) params[0],
					(Verifier) params[1]);
		}

		protected void onPostExecute(Token result) {
			// accessToken stays null until this runs; a message sent before then is posted now.
			accessToken = result;
			if (pendingPost != null) {
				new PostMessage().execute(accessToken, pendingPost);
			}
		}
	}

	private void setupWebView() {
		// We will add a very basic WebViewClient
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL is left to the default handling and loads in the WebView.
				if (url.startsWith("oauth")) {
					Uri uri = Uri.parse(url);

					// Most likely a success as we have an oauth_verifier
					if (uri.getQueryParameter("oauth_verifier") != null) {
						// Don't show the authorization screen any longer
						webView.setVisibility(View.GONE);

						// Create a verifier from the URI
						String verifierFromUri = uri
								.getQueryParameter("oauth_verifier");
						Verifier v = new Verifier(verifierFromUri);

						// Now make the second call and get our access token
						new GetAccessToken().execute(requestToken, v);

						// Prefill the message; the watcher shows the remaining character count
						if (uri.getHost().equals("twitter")) {
							String getMessage = appState.socialMediaMessage; 
							editText.setText(getMessage);
							// setText also fires the watcher, so the remaining count and button
							// state update for the prefilled message; the cursor moves to its end.
							editText.setSelection(editText.getText().length());
						}
						
						// Returning true keeps the WebView from loading the callback URL itself.
						return true;
					} else if (uri.getQueryParameter("denied") != null) {
						((MainActivity) appState.getCurrentActivity()).ShowAlert(
								"Your connection to twitter.com was denied or canceled. Please try again.",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// A denied or cancelled sign-in ends the activity once the
										// alert is dismissed.
										finish();
									}
								});

						return true;
					}

				}
				// Allow original request to proceed
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// Go ahead and load the URL
		webView.loadUrl(authURL);
	}

	/**
	 * The sending toast shows in both branches. Before the token arrives, each tap overwrites
	 * pendingPost, so only the latest text is posted.
	 */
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
			OAuthRequest request = new OAuthRequest(Verb.POST, SendTweet);
			// params[1] is the status text and params[0] the access token, the order both callers
			// use.
			request.addBodyParameter("status", (String) params[1]);

			OAuthService twitter = new ServiceBuilder()
					.provider(CustomTwitterAPI.class).apiKey(API_KEY)
					.apiSecret(API_SEC).callback(CALLBACK).build();
			try {
				// Signing comes after the body parameter is added because OAuth 1.0 signatures
				// cover form body parameters.
				twitter.signRequest((Token) params[0], request);
				final Response response = request.send();
				Logging.i("TwitterActivity", String.format("Response Code: %s Response Msg: %s", Integer.valueOf(response.getCode()), response.getMessage()));
				
				// doInBackground runs off the UI thread, so the toasts are posted through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run(){
						// Only 200 counts as success; any other code, such as 403, shows the
						// failure message.
						if(response.getCode() == 200)
							Toast.makeText(TwitterActivity.this,appState.resources.getString(R.string.socialPostSuccess), Toast.LENGTH_LONG).show();
						else 
							Toast.makeText(TwitterActivity.this, appState.resources.getString(R.string.socialPostFailed), Toast.LENGTH_LONG).show(); 
					}
				});
			} catch (Exception e) {
				
				runOnUiThread(new Runnable() {
					public void run(){
						Toast.makeText(TwitterActivity.this, appState.resources.getString(R.string.socialPostFailed), Toast.LENGTH_LONG).show();
					}
				});
				
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after both success and failure, because doInBackground catches every exception
			// and always returns null.
			finish(); 
		}
	}
	
	
}
