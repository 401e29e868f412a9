package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request asking whether a conversation is still granted.
 */
@XStreamAlias( value = "conversationRequest" )
public class ConversationRequest
{
	private String conversationToken;

	/**
	 * The token is not checked, and XStream leaves a null field out of the XML.
	 */
	public ConversationRequest( String conversationToken )
	{
		this.conversationToken = conversationToken;
	}
}
