package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request to turn the guest user of an access token into a full account with the agent's name,
 * login and password.
 */
@XStreamAlias( value = "upgradeGuestUserRequest" )
public class UpgradeGuestUserRequest
{
	private String accessToken;

	private Agent agent;

	/**
	 * The agent is sent whole, and any of its fields left null are left out of the XML.
	 */
	public UpgradeGuestUserRequest( String accessToken, Agent agent )
	{
		this.accessToken = accessToken;
		this.agent = agent;
	}
}
