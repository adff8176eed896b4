package com.bridalor.mymc;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Signs in to LinkedIn with OAuth 1.0a in a WebView, then shares the typed text, in the same order
 * as TwitterActivity: request token, authorization URL, WebView, verifier from the callback,
 * access token, post.
 */
public class LinkedInActivity extends OAuthShareActivity {
	final String API_KEY = "YOUR_LINKEDIN_API_KEY";
	final String API_SEC = "YOUR_LINKEDIN_API_SECRET";
	/** The scheme "oauth" is what shouldOverrideUrlLoading matches on. */
	final String CALLBACK = "oauth://linkedin";
	private static final String SendShare = Sirva.ServerUrl("https://api.linkedin.com/v1/people/~/shares");

	/** The callback brings "oauth_verifier" when the user allowed the access, "oauth_problem" when not. */
	public LinkedInActivity() {
		super(R.layout.linkedin_share, R.id.linkedin_webview, "LinkedIn", "oauth_verifier", "oauth_problem");
	}

	@Override
	protected OAuthService buildService() {
		return new ServiceBuilder().provider(CustomLinkedInAPI.class).apiKey(API_KEY)
				.apiSecret(API_SEC).callback(CALLBACK).build();
	}

	@Override
	protected void signIn() {
		new GetRequestToken().execute();
	}

	/** Gets the request token and then its authorization URL, which the WebView loads. */
	private class GetRequestToken extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... none) {
			requestToken = service.getRequestToken();
			return service.getAuthorizationUrl(requestToken);
		}

		protected void onPostExecute(String authURL) {
			setupWebView(authURL);
		}
	}

	@Override
	protected OAuthRequest buildPost(String text) throws JSONException {
		OAuthRequest request = new OAuthRequest(Verb.POST, SendShare);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("x-li-format", "json");
		request.addPayload(new JSONObject().put("comment", text)
				.put("visibility", new JSONObject().put("code", "anyone")).toString());
		return request;
	}

	@Override
	protected boolean isPosted(Response response) {
		return response.isSuccessful();
	}
}
