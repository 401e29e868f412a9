package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer about the Facebook account bound to an agent: status 200 when the agent has one.
 */
@XStreamAlias( value = "facebookUserResponse" )
public class FacebookUserResponse extends AuthResponse
{
}
