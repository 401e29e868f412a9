package me.zenromex.auth.client.exception;

/**
 * Unchecked, so callers need no throws clause to pass it on.
 */
public class AuthException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Create an instance with the provided description.
	 *
	 * @param description the description
	 */
	public AuthException( final String description )
	{
		super( description );
	}
}
