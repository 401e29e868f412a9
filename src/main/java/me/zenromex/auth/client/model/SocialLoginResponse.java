package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer of the binding or unbinding of a social account.
 */
@XStreamAlias( value = "socialLoginResponse" )
public class SocialLoginResponse extends AuthResponse
{
}
