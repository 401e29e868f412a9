package me.zenromex.auth.client.types;

/**
 * How the auth server sent the code of a two-step login.
 */
public enum SendType
{
	/**
	 * The names match PasswordResetFormType, but the two enums are separate types.
	 */
	SMS,
	EMAIL
}
