/*
 * Carries the outcome of a login call as a mutable bean that XStream (alias loginResponse) and
 * JAXB (root element loginResponse, field access) can both map to XML. Status and message are held
 * by the parent response type; this class sets the status only through setHttpStatus, which stores
 * the numeric code of an HttpStatus value. Every constructor sets a status: the no-argument one
 * starts at UNAUTHORIZED, the three-argument one takes the status it is given, and the token one
 * picks OK or UNAUTHORIZED by whether a conversation token is present. The other fields are plain
 * getters and setters with no checks.
 */
package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import me.zenromex.auth.client.model.login.ModulePermissions;
import me.zenromex.auth.client.types.HttpStatus;
import me.zenromex.auth.client.types.SendType;

@XStreamAlias( value = "loginResponse" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlRootElement( name = "loginResponse" )
public class LoginResponse extends AuthResponse
{

	private String accessToken;

	private Long agentId;

	private String authorizationCode;

	private Long clientId;

	private String domain;

	private String jwttoken;

	private String login;

	private ModulePermissions modulePermissions;

	private SendType sendType;

	/**
	 * With JAXB the list is written inside a wrapper element named after the field, and each entry
	 * becomes a string element.
	 */
	@XmlElement( name = "string" )
	@XmlElementWrapper
	private List<String> socialConnections;

	private String thirdPartyToken;

	private String conversationToken;
	
	private String category;

	public LoginResponse()
	{
		// Sets a default status, so a response that is never filled in reads as unauthorized.
		setHttpStatus( HttpStatus.UNAUTHORIZED );
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public Long getAgentId()
	{
		return agentId;
	}

	public String getAuthorizationCode()
	{
		return authorizationCode;
	}

	public String getCategory()
	{
		return category;
	}

	public Long getClientId()
	{
		return clientId;
	}

	public String getConversationToken()
	{
		return conversationToken;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getJwttoken()
	{
		return jwttoken;
	}

	public String getLogin()
	{
		return login;
	}

	public ModulePermissions getModulePermissions()
	{
		return modulePermissions;
	}

	public SendType getSendType()
	{
		return sendType;
	}

	public List<String> getSocialConnections()
	{
		return socialConnections;
	}
	
	public String getThirdPartyToken()
	{
		return thirdPartyToken;
	}

	/**
	 * Calls equals on the constant, so a null sendType gives false rather than throwing.
	 */
	public boolean isTypeSendingEmail()
	{
		return SendType.EMAIL.equals( sendType );
	}

	public void setAccessToken( String accessToken )
	{
		this.accessToken = accessToken;
	}

	public void setAgentId( Long agentId )
	{
		this.agentId = agentId;
	}

	public void setAuthorizationCode( String authorizationCode )
	{
		this.authorizationCode = authorizationCode;
	}

	public void setCategory( String category )
	{
		this.category = category;
	}

	public void setClientId( Long clientId )
	{
		this.clientId = clientId;
	}

	public void setConversationToken( String conversationToken )
	{
		this.conversationToken = conversationToken;
	}

	public void setDomain( String domain )
	{
		this.domain = domain;
	}

	/**
	 * Only the numeric code is kept, and a null status throws NullPointerException here.
	 */
	public void setHttpStatus( HttpStatus status )
	{
		this.setStatus( status.getStatusCode() );
	}

	public void setJwttoken( String jwttoken )
	{
		this.jwttoken = jwttoken;
	}

	public void setLogin( String login )
	{
		this.login = login;
	}

	public void setModulePermissions( ModulePermissions modulePermissions )
	{
		this.modulePermissions = modulePermissions;
	}

	public void setSendType( SendType sendType )
	{
		this.sendType = sendType;
	}

	public void setSocialConnections( List<String> socialConnections )
	{
		this.socialConnections = socialConnections;
	}

	public void setThirdPartyToken( String thirdPartyToken )
	{
		this.thirdPartyToken = thirdPartyToken;
	}

	@Override
	public String toString()
	{
		// Shows the inherited status, message and isSuccess value alongside this class's own
		// fields.
		return "LoginResponse [category=" + category + ", conversationToken=" + conversationToken + ", clientId=" + clientId + ", agentId=" + agentId
				+ ", accessToken=" + accessToken + ", authorizationCode=" + authorizationCode + ", domain=" + domain + ", login=" + login + ", jwttoken="
				+ jwttoken + ", sendType=" + sendType + ", thirdPartyToken=" + thirdPartyToken + ", modulePermissions=" + modulePermissions
				+ ", socialConnections=" + socialConnections + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage() + ", isSuccess()="
				+ isSuccess() + "]";
	}

	/**
	 * Builds a response from a category, a message stored in the parent and an explicit status;
	 * the no-argument constructor does not run first, so no UNAUTHORIZED default is set before the
	 * given status.
	 */
	public LoginResponse( String category, String description, HttpStatus httpStatus )
	{
		this.setMessage( description );
		this.category = category;
		setHttpStatus( httpStatus );
	}

	public LoginResponse( String conversationToken )
	{
		// Only a null token counts as absent; for example, new LoginResponse(null) has status
		// UNAUTHORIZED and a null conversation token, while any non-null token gives OK.
		this.setHttpStatus( conversationToken != null ? HttpStatus.OK : HttpStatus.UNAUTHORIZED );
		this.conversationToken = conversationToken;
	}
}
