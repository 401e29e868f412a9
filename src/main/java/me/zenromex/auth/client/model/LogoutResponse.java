package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import me.zenromex.auth.client.types.HttpStatus;

/**
 * Answer of the expiry of a conversation.
 */
@XStreamAlias( value = "logoutResponse" )
public class LogoutResponse extends AuthResponse
{
	public LogoutResponse()
	{
	}

	/**
	 * A response made by the client itself: expired tells whether the conversation counts as
	 * expired.
	 */
	public LogoutResponse( boolean expired )
	{
		// The message stays null. isSuccess() is true only when expired is true, since the other
		// case reports 401.
		setStatus( expired ? HttpStatus.OK.getStatusCode() : HttpStatus.UNAUTHORIZED.getStatusCode() );
	}
}
