package me.zenromex.auth.client;

/**
 * Turns the client's requests into the XML that HttpClient posts as data=..., and the auth
 * server's XML answers back into response objects.
 */
public interface XmlEntityBuilder
{
	/**
	 * The entity as XML, ready to go in a form body.
	 */
	String parse( Object entity );

	/**
	 * The object that the XML describes, or null when there is no XML to read.
	 */
	Object build( String xml );
}
