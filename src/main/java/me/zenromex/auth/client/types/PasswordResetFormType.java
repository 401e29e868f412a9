package me.zenromex.auth.client.types;

/**
 * How the auth server sent the password recovery: a verification code by SMS, or a message by
 * e-mail.
 */
public enum PasswordResetFormType
{
	/**
	 * XStream reads these by constant name, so a rename changes which answers parse.
	 */
	SMS,
	EMAIL
}
