package me.zenromex.auth.client.model;

/**
 * Base of the requests that name the module (ModuleType value) they are made from.
 */
public class AuthRequest
{
	/**
	 * This holds the module's value string from ModuleType, not the enum constant.
	 */
	private String module;

	public String getModule()
	{
		return module;
	}

	public void setModule( String module )
	{
		this.module = module;
	}
}
