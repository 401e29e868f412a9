package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer of the upgrade of a guest user to a full account.
 */
@XStreamAlias( value = "upgradeGuestUserResponse" )
public class UpgradeGuestUserResponse extends AuthResponse
{
}
