package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer of a password change by verification code.
 */
@XStreamAlias( value = "verificationCodeRecoverResponse" )
public class VerificationCodeRecoverResponse extends AuthResponse
{
}
