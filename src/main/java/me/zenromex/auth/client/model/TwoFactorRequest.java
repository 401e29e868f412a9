package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request of the two steps of a login by a code sent by SMS or e-mail: without a code it asks for one, with the code it logs in.
 */
@XStreamAlias( value = "twoFactorRequest" )
public class TwoFactorRequest extends LoginRequest
{
	/**
	 * Leave this null for the first step, which asks for a code. Set it for the second step, which
	 * logs in.
	 */
	private String verificationCode;

	public void setVerificationCode( String verificationCode )
	{
		this.verificationCode = verificationCode;
	}
}
