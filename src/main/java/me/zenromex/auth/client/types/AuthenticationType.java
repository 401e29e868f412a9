package me.zenromex.auth.client.types;

/**
 * The ways of logging in (and of binding a social account); the token is the path segment of the
 * auth server's URL, as in <base>/login/<module>/<token> or <base>/facebook/bindUser.
 */
public enum AuthenticationType
{
	/**
	 * Each token is a path segment and case matters, so ACCESS_TOKEN sends "accessToken", not its
	 * constant name.
	 */
	UMOVME( "umovme" ),
	ACCESS_TOKEN( "accessToken" ),
	FACEBOOK( "facebook" ),
	FIRST_STEP( "firstStep" ),
	SECOND_STEP( "secondStep" );

	private final String token;

	AuthenticationType( String token )
	{
		this.token = token;
	}

	public String getToken()
	{
		return token;
	}
}
