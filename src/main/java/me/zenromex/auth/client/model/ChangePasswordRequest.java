package me.zenromex.auth.client.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request to change the password of the user that the access token belongs to.
 */
@XStreamAlias( value = "changePasswordRequest" )
public class ChangePasswordRequest extends AuthRequest
{
	/**
	 * XStream writes these fields by name, together with the inherited module. Renaming a field
	 * renames its XML element.
	 */
	private String accessToken;

	private String currentPassword;

	private String newPassword;

	public void setAccessToken( String accessToken )
	{
		this.accessToken = accessToken;
	}

	public void setCurrentPassword( String currentPassword )
	{
		this.currentPassword = currentPassword;
	}

	public void setNewPassword( String newPassword )
	{
		this.newPassword = newPassword;
	}
}
