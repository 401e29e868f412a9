package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The agent (user) that a sign-up or a guest upgrade sends to the auth server.
 */
@XStreamAlias( value = "agent" )
public class Agent
{
	/**
	 * There are no getters because XStream writes fields by name. Renaming a field renames its XML
	 * element, and XStream leaves out null fields.
	 */
	private String name;

	private String login;

	private String password;

	private String email;

	private String city;

	private String state;

	private String alternativeIdentifier;

	private boolean rememberPassword;

	private boolean guest;

	/**
	 * A guest: the auth server gives it its login and password.
	 */
	public static Agent asGuestUser()
	{
		Agent agent = new Agent();
		// Only the guest flag is set. Every other field stays null and rememberPassword stays
		// false.
		agent.guest = true;
		return agent;
	}

	public void setAlternativeIdentifier( String alternativeIdentifier )
	{
		this.alternativeIdentifier = alternativeIdentifier;
	}

	public void setCity( String city )
	{
		this.city = city;
	}

	public void setEmail( String email )
	{
		this.email = email;
	}

	public void setLogin( String login )
	{
		this.login = login;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	public void setRememberPassword( boolean rememberPassword )
	{
		this.rememberPassword = rememberPassword;
	}

	public void setState( String state )
	{
		this.state = state;
	}
}
