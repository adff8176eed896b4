/*
 * Points the OAuth endpoints of the Scribe Twitter API at addresses passed through
 * Sirva.ServerUrl, so each endpoint URL is whatever that method returns.
 */
package com.bridalor.mymc;

import org.scribe.builder.api.TwitterApi;
import org.scribe.model.Token;

/** Twitter API whose OAuth endpoints follow the app's server setting.
 */

public class CustomTwitterAPI extends TwitterApi {

	/**
	 * Resolved once at class load; getAuthorizationUrl formats the request token into its %s.
	 */
	private static final String AUTHORIZE_URL = Sirva.ServerUrl("https://api.twitter.com/oauth/authorize?oauth_token=%s");

	@Override
	public String getAuthorizationUrl(Token requestToken) {
		return String.format(AUTHORIZE_URL, requestToken.getToken());
	}

	@Override
	public String getRequestTokenEndpoint() {
		return Sirva.ServerUrl("https://api.twitter.com/oauth/request_token");
	}

	@Override
	public String getAccessTokenEndpoint() {
		return Sirva.ServerUrl("https://api.twitter.com/oauth/access_token");
	}
}
