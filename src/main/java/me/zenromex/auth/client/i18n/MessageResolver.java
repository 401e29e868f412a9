package me.zenromex.auth.client.i18n;

/**
 * Messages that the client makes itself, in the language of the locale the caller asks for
 * (pt_BR, en_US, es_ES); any other language gets the Portuguese one.
 */
public class MessageResolver
{
	private static final String OUT_OF_SERVICE_PT = "O serviço de autenticação está fora do ar. Tente novamente mais tarde.";
	private static final String OUT_OF_SERVICE_EN = "The authentication service is out of service. Try again later.";
	private static final String OUT_OF_SERVICE_ES = "El servicio de autenticación está fuera de servicio. Inténtelo de nuevo más tarde.";

	public String getOutOfServiceErrorMessage( String acceptLanguage )
	{
		// Only the start of the raw value counts, and case matters: "en-US,pt;q=0.8" gives
		// English, "pt-BR,en" and "EN" give Portuguese, and so does null.
		if( acceptLanguage != null && acceptLanguage.startsWith( "en" ) )
		{
			return OUT_OF_SERVICE_EN;
		}
		if( acceptLanguage != null && acceptLanguage.startsWith( "es" ) )
		{
			return OUT_OF_SERVICE_ES;
		}
		return OUT_OF_SERVICE_PT;
	}
}
