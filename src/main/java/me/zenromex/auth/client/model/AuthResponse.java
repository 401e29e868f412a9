package me.zenromex.auth.client.model;

import me.zenromex.auth.client.types.HttpStatus;

/**
 * Base of every answer of the auth server: the HTTP status it reports and a message for the user.
 */
public class AuthResponse
{
	private Integer status;

	private String message;

	public String getMessage()
	{
		return message;
	}

	public Integer getStatus()
	{
		return status;
	}

	/**
	 * A missing status (null) or any code other than 200 is a failure. Comparing from the
	 * constant's side never unboxes null.
	 */
	public boolean isSuccess()
	{
		return HttpStatus.OK.getStatusCode().equals( status );
	}

	public void setMessage( String message )
	{
		this.message = message;
	}

	public void setStatus( Integer status )
	{
		this.status = status;
	}
}
