/*
 * Names, by its conversation token, the conversation to expire; it is written to XML as
 * logoutRequest.
 */
package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request to expire a conversation.
 */
@XStreamAlias( value = "logoutRequest" )
public class LogoutRequest
{
	private String conversationToken;

	public void setConversationToken( String conversationToken )
	{
		this.conversationToken = conversationToken;
	}
}
