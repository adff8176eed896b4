package com.bridalor.mymc;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.FacebookApi;
import org.scribe.model.OAuthConfig;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Signs in to Facebook with OAuth 2.0 in a WebView, then posts the typed text to the user's feed:
 * authorization URL, WebView, code from the callback, access token, post. The steps follow
 * TwitterActivity, without the request token OAuth 2.0 has no use for.
 */
public class FacebookActivity extends OAuthShareActivity {
	final String API_KEY = "YOUR_FACEBOOK_APP_ID";
	final String API_SEC = "YOUR_FACEBOOK_APP_SECRET";
	/** The scheme "oauth" is what shouldOverrideUrlLoading matches on. */
	final String CALLBACK = "oauth://facebook";
	private static final String SendPost = Sirva.ServerUrl("https://graph.facebook.com/me/feed");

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

	/** The callback brings "code" when the user allowed the access, "error" when not. */
	public FacebookActivity() {
		super(R.layout.facebook_share, R.id.facebook_webview, "Facebook", "code", "error");
	}

	@Override
	protected OAuthService buildService() {
		return new ServiceBuilder().provider(FacebookServerApi.class).apiKey(API_KEY)
				.apiSecret(API_SEC).callback(CALLBACK).build();
	}

	@Override
	protected void signIn() {
		// OAuth 2.0 needs no request token, so the authorization URL is known at once.
		setupWebView(service.getAuthorizationUrl(null));
	}

	@Override
	protected OAuthRequest buildPost(String text) {
		OAuthRequest request = new OAuthRequest(Verb.POST, SendPost);
		request.addBodyParameter("message", text);
		return request;
	}

	@Override
	protected boolean isPosted(Response response) {
		return response.getCode() == 200;
	}
}
