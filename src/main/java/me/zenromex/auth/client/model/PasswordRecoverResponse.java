package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import me.zenromex.auth.client.types.PasswordResetFormType;

/**
 * Answer of a password recovery, saying how the recovery was sent.
 */
@XStreamAlias( value = "passwordRecoverResponse" )
public class PasswordRecoverResponse extends AuthResponse
{
	/**
	 * This is null when the answer has no sendType element. It is read by constant name, so only
	 * SMS or EMAIL parse.
	 */
	private PasswordResetFormType sendType;

	public PasswordResetFormType getSendType()
	{
		return sendType;
	}
}
