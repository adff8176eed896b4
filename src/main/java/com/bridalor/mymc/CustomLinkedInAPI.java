/*
 * Supplies Scribe's LinkedIn OAuth flow with its authorization, request-token and access-token
 * addresses, each passed through Sirva.ServerUrl; the request-token address asks for the rw_nus
 * scope.
 */
package com.bridalor.mymc;

import org.scribe.builder.api.LinkedInApi;
import org.scribe.model.Token;

/** LinkedIn API with a custom authorization URL and request token scope.
 */

public class CustomLinkedInAPI extends LinkedInApi {

	private static final String AUTHENTICATE_URL = Sirva.ServerUrl("https://api.linkedin.com/uas/oauth/authenticate?oauth_token=%s");

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthorizationUrl(Token requestToken)
    {
      // The request token's value fills the single %s placeholder in the template.
      return String.format(AUTHENTICATE_URL, requestToken.getToken());
    }

	@Override
	public String getRequestTokenEndpoint() {
		return Sirva.ServerUrl("https://api.linkedin.com/uas/oauth/requestToken?scope=rw_nus");

	}

	@Override
	public String getAccessTokenEndpoint() {
		return Sirva.ServerUrl("https://api.linkedin.com/uas/oauth/accessToken");
	}
}
