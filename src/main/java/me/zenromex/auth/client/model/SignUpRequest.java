package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request to sign an agent up on a domain, as a user, a guest or a user bound to a Facebook
 * account.
 */
@XStreamAlias( value = "signUpRequest" )
public class SignUpRequest
{
	private String domain;

	private Agent agent;

	/**
	 * Set this only for a sign-up bound to a Facebook account. When it is null, XStream leaves it
	 * out.
	 */
	private String facebookToken;

	public SignUpRequest()
	{
	}

	public SignUpRequest( String domain, Agent agent )
	{
		this.domain = domain;
		this.agent = agent;
	}

	public void setAgent( Agent agent )
	{
		this.agent = agent;
	}

	public void setDomain( String domain )
	{
		this.domain = domain;
	}

	public void setFacebookToken( String facebookToken )
	{
		this.facebookToken = facebookToken;
	}
}
