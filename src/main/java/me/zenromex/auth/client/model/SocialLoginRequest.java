package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request to bind a social account to (or unbind it from) the user of an access token.
 */
@XStreamAlias( value = "socialLoginRequest" )
public class SocialLoginRequest
{
	/**
	 * umovmeAccessToken names the user, and socialAccessToken names the social account to bind to
	 * or unbind from that user.
	 */
	private String umovmeAccessToken;

	private String socialAccessToken;

	public void setUmovmeAccessToken( String umovmeAccessToken )
	{
		this.umovmeAccessToken = umovmeAccessToken;
	}

	public void setSocialAccessToken( String socialAccessToken )
	{
		this.socialAccessToken = socialAccessToken;
	}
}
