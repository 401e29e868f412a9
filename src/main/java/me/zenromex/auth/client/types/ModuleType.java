package me.zenromex.auth.client.types;

/**
 * The modules that the auth server grants access to; the value is the module's name in the server's
 * URLs and requests.
 */
public enum ModuleType
{
	MOBILE( "mobile" ),
	SERVICES( "services" ),
	PAYMENT( "payment" ),
	WEB_ROUTER( "web-router" ),
	MANAGEMENT_PANEL( "management-panel" ),
	PROXY_CONNECTOR( "proxy-connector" );

	private final String value;

	ModuleType( String value )
	{
		this.value = value;
	}

	/**
	 * This is an exact, case-sensitive scan: "web-router" gives WEB_ROUTER, while "WEB_ROUTER" or
	 * null gives null, and it never throws.
	 */
	public static ModuleType getByValue( String value )
	{
		for( ModuleType moduleType : values() )
		{
			if( moduleType.value.equals( value ) )
			{
				return moduleType;
			}
		}
		return null;
	}

	public String getValue()
	{
		return value;
	}
}
