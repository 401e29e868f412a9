package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The client program a login comes from; a login by user and password may carry one. Nothing in
 * this app fills it in.
 */
@XStreamAlias( value = "userAgent" )
public class UserAgent
{
}
