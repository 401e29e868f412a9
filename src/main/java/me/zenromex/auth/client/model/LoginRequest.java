package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import me.zenromex.auth.client.types.ModuleType;

/**
 * Request of a login (by user and password, access token or Facebook token) and of the
 * authorization codes; moduleType is the module that the access or the code is asked for.
 */
@XStreamAlias( value = "loginRequest" )
public class LoginRequest extends AuthRequest
{
	private String domain;

	private String login;

	private String password;

	private String accessToken;

	private String authorizationCode;

	/**
	 * XStream writes the enum by its constant name (MOBILE), not by the value used in URLs
	 * (mobile).
	 */
	private ModuleType moduleType;

	private UserAgent userAgent;

	public LoginRequest()
	{
	}

	/**
	 * This is the login by access token. Every other field stays null, so XStream sends only
	 * accessToken, moduleType and any module that was set.
	 */
	public LoginRequest( String accessToken, ModuleType moduleType )
	{
		this.accessToken = accessToken;
		this.moduleType = moduleType;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getLogin()
	{
		return login;
	}

	public String getPassword()
	{
		return password;
	}

	public UserAgent getUserAgent()
	{
		return userAgent;
	}

	public void setAccessToken( String accessToken )
	{
		this.accessToken = accessToken;
	}

	public void setAuthorizationCode( String authorizationCode )
	{
		this.authorizationCode = authorizationCode;
	}

	public void setDomain( String domain )
	{
		this.domain = domain;
	}

	public void setLogin( String login )
	{
		this.login = login;
	}

	public void setModuleType( ModuleType moduleType )
	{
		this.moduleType = moduleType;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	public void setUserAgent( UserAgent userAgent )
	{
		this.userAgent = userAgent;
	}
}
