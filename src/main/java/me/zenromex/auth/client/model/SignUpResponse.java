package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer of a sign-up, with the access token of the new user.
 */
@XStreamAlias( value = "signUpResponse" )
public class SignUpResponse extends AuthResponse
{
	/**
	 * This is null when the answer has no accessToken element, so check isSuccess() first.
	 */
	private String accessToken;

	public String getAccessToken()
	{
		return accessToken;
	}
}
