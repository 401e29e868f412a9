package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer of a password change.
 */
@XStreamAlias( value = "changePasswordResponse" )
public class ChangePasswordResponse extends AuthResponse
{
}
