package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer about a conversation, with the agent it was granted to.
 */
@XStreamAlias( value = "conversationResponse" )
public class ConversationResponse extends AuthResponse
{
	/**
	 * This is a Long, so an answer without an agentId element leaves it null rather than 0.
	 */
	private Long agentId;

	public Long getAgentId()
	{
		return agentId;
	}
}
