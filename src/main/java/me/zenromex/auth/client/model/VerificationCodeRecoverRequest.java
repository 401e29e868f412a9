/*
 * Carries the domain, login, verification code and the new password twice for a reset by code.
 * Setters only fill fields, written as verificationCodeRecoverRequest along with module from
 * AuthRequest, and nothing here compares the two passwords.
 */
package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request to set a new password with the verification code that the password recovery sent.
 */
@XStreamAlias( value = "verificationCodeRecoverRequest" )
public class VerificationCodeRecoverRequest extends AuthRequest
{
	private String domain;

	private String login;

	private String code;

	private String newPassword;

	private String confirmPassword;

	public void setDomain( String domain )
	{
		this.domain = domain;
	}

	public void setLogin( String login )
	{
		this.login = login;
	}

	public void setCode( String code )
	{
		this.code = code;
	}

	public void setNewPassword( String newPassword )
	{
		this.newPassword = newPassword;
	}

	public void setConfirmPassword( String confirmPassword )
	{
		this.confirmPassword = confirmPassword;
	}
}
