package me.zenromex.auth.client.model.login;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The module permissions that a login answer may carry. Nothing in this app reads them.
 */
@XStreamAlias( value = "modulePermissions" )
public class ModulePermissions
{
}
