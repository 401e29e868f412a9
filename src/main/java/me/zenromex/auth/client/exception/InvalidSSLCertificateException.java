/*
 * Unchecked exception whose message is always the fixed key invalid.ssl.certificate.
 */
package me.zenromex.auth.client.exception;

public class InvalidSSLCertificateException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public InvalidSSLCertificateException()
	{
		super( "invalid.ssl.certificate" );
	}
}
