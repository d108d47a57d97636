package com.lc.ibps.auth;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's sign-in service (a host this module does not rebuild): it answers the
 * user id for an access token. Tokens are not issued or checked here; the token names the user id.
 */
@Service
public class SignInService {

	public String getUserId(String accessToken) {
		return accessToken;
	}

}
