package me.zenromex.auth.client.types;

/**
 * The HTTP statuses that the auth server reports in the status element of its answers.
 */
public enum HttpStatus
{
	OK( 200 ),
	UNAUTHORIZED( 401 );

	/**
	 * The code is boxed, so AuthResponse.isSuccess can compare it with equals against a status
	 * that may be null.
	 */
	private final Integer statusCode;

	HttpStatus( Integer statusCode )
	{
		this.statusCode = statusCode;
	}

	public Integer getStatusCode()
	{
		return statusCode;
	}
}
