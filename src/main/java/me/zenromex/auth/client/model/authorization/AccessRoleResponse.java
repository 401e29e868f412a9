package me.zenromex.auth.client.model.authorization;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import me.zenromex.auth.client.model.AuthResponse;

/**
 * Answer of the auth server about the permissions of an access token: status 200 when the token is
 * valid.
 */
@XStreamAlias( value = "accessRoleResponse" )
public class AccessRoleResponse extends AuthResponse
{
}
