package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request to recover the password of a user of a domain.
 */
@XStreamAlias( value = "passwordRecoverRequest" )
public class PasswordRecoverRequest extends AuthRequest
{
	/**
	 * With the inherited module, these are all the request sends. Any of them left unset stays
	 * null.
	 */
	private String domain;

	private String login;

	public void setDomain( String domain )
	{
		this.domain = domain;
	}

	public void setLogin( String login )
	{
		this.login = login;
	}
}
