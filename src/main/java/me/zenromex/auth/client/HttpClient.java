/*
 * Sends HTTPS GET and POST requests and returns the response body as a string, and can reject
 * servers whose certificate public keys match none of a pinned set. Each constructor call rebuilds
 * two static objects that all instances share: a socket factory whose trust manager makes no
 * checks, and a hostname verifier that defers to the platform default. Every request goes through
 * connectionFor, which opens the connection, sets the method and headers, and then applies the
 * pinning check if keys are set; that check connects before the connection is returned. Most
 * errors are logged and turn into a null result.
 */
package me.zenromex.auth.client;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import me.zenromex.auth.client.exception.InvalidSSLCertificateException;

import org.slf4j.LoggerFactory;

public class HttpClient
{
	/**
	 * A URL starting with neither prefix gets no method set, so the connection keeps its default
	 * of GET.
	 */
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	/**
	 * Decodes response bodies.
	 */
	private static final Charset DEFAULT_AUTH_CHARSET = Charset.forName( "UTF-8" );

	/**
	 * These are static and replaced on each construction, so every instance uses whichever pair
	 * was built last.
	 */
	private static SSLSocketFactory pinnedKeySocketFactory;
	private static HostnameVerifier pinnedKeyHostnameVerifier;

	/**
	 * Holds Base64 text of SHA-256 hashes of encoded public keys. A null or empty set turns
	 * pinning off.
	 */
	private Set<String> sslPinningPublicKeys;

	/**
	 * If building the TLS context fails, the verifier may already be set while the factory stays
	 * null or old; connectionFor then skips swapping them in.
	 */
	public HttpClient()
	{
		try
		{
			setupToTrustSelfSignedCertificate();
		}
		catch( KeyManagementException e )
		{
			e.printStackTrace();
		}
		catch( NoSuchAlgorithmException e )
		{
			e.printStackTrace();
		}
	}

	private static void applyHostnameVerifier()
	{
		pinnedKeyHostnameVerifier = new HostnameVerifier()
		{
			// Looks up the default verifier on each call, so the hostname is still checked against
			// the certificate.
			public boolean verify( String hostname, SSLSession session )
			{
				return HttpsURLConnection.getDefaultHostnameVerifier().verify( hostname, session );
			}
		};
	}

	private static void applySSLSocket() throws NoSuchAlgorithmException, KeyManagementException
	{
		// Prepare the all-accepting trust manager, used only for connections checked against pinned public keys
		final SSLContext sslContext = SSLContext.getInstance( "TLS" );
		// Null key managers means no client certificate is offered. Because the trust manager
		// accepts any chain, trust on pinned connections depends only on areSSLCertificatesValid.
		sslContext.init( null, new X509TrustManager[] { new X509TrustManager()
		{
			public void checkClientTrusted( X509Certificate[] certs, String authType ) throws CertificateException
			{
				// Nothing to do here
			}

			public void checkServerTrusted( X509Certificate[] certs, String authType ) throws CertificateException
			{
				// Nothing to do here
			}

			public X509Certificate[] getAcceptedIssuers()
			{
				return new X509Certificate[0];
			}
		} }, new SecureRandom() );
		pinnedKeySocketFactory = sslContext.getSocketFactory();
	}

	/**
	 * Connects, then hashes each server certificate's public key in chain order and returns true
	 * at the first hash found in the set. digest() resets the digest, so each hash stands alone.
	 * For a chain of leaf and intermediate where only the intermediate is pinned, the leaf misses
	 * and the intermediate matches. Any exception, including a failed connect, gives false.
	 */
	private boolean areSSLCertificatesValid( final Set<String> pinnedPublicKeys, final HttpsURLConnection connection )
	{
		try
		{
			final MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
			connection.connect();
			final Certificate[] serverCertificates = connection.getServerCertificates();
			for( Certificate certificate : serverCertificates )
			{
				final byte[] encoded = certificate.getPublicKey().getEncoded();
				digest.update( encoded, 0, encoded.length );
				if( pinnedPublicKeys.contains( Base64.getEncoder().encodeToString( digest.digest() ) ) )
				{
					return true;
				}
			}
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return false;
	}

	private HttpsURLConnection connectionFor( final String url, final String requestMethod )
	{
		return connectionFor( url, requestMethod, Collections.<String, String>emptyMap() );
	}

	// The headers go on before the SSL pinning check, which connects
	private HttpsURLConnection connectionFor( final String url, final String requestMethod, final Map<String, String> headers )
	{
		try
		{
			final HttpsURLConnection connection = openConnection( new URL( url ), url, requestMethod );
			// Output must be enabled before the pinning check connects, or requestFor cannot get
			// the output stream.
			if( "POST".equals( requestMethod ) )
			{
				connection.setDoOutput( true );
			}
			for( Map.Entry<String, String> header : headers.entrySet() )
			{
				connection.setRequestProperty( header.getKey(), header.getValue() );
			}
			if( shouldValidateSSLPinning() )
			{
				// If the factory is null, the platform's default trust still applies alongside
				// pinning.
				if( connection != null && pinnedKeySocketFactory != null && pinnedKeyHostnameVerifier != null )
				{
					connection.setSSLSocketFactory( pinnedKeySocketFactory );
					connection.setHostnameVerifier( pinnedKeyHostnameVerifier );
				}
				if( !areSSLCertificatesValid( sslPinningPublicKeys, connection ) )
				{
					// Not caught here, so it reaches the caller of get or post.
					throw new InvalidSSLCertificateException();
				}
			}
			return connection;
		}
		catch( MalformedURLException e )
		{
			logErrorMessage( String.format( "Malformed url: %s", url ), e );
			return null;
		}
	}

	private String getResponseFor( final HttpsURLConnection connection )
	{
		InputStream response = null;
		try
		{
			// Asking for the code sends the request, so getErrorStream can report an error body.
			// Error bodies come back just like success bodies, and the caller cannot tell the
			// status.
			connection.getResponseCode();
			response = connection.getErrorStream();
			if( response == null )
			{
				response = connection.getInputStream();
			}
			return readInputResponse( response );
		}
		catch( IOException e )
		{
			logErrorMessage( "Connection response input is unavailable", e );
			return null;
		}
		finally
		{
			if( response != null )
			{
				try
				{
					response.close();
				}
				catch( IOException e )
				{
					logErrorMessage( "Can't close InputStream", e );
				}
			}
		}
	}

	private void logErrorMessage( final String message, final Throwable e )
	{
		LoggerFactory.getLogger( getClass() ).error( message, e );
	}

	private HttpsURLConnection openConnection( final URL url, final String surl, final String requestMethod )
	{
		try
		{
			final HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
			setRequestMethod( conn, surl, requestMethod );
			return conn;
		}
		catch( IOException e )
		{
			logErrorMessage( String.format( "Connection url output is unavailable: %s", surl ), e );
			return null;
		}
	}

	/**
	 * readLine drops line terminators and lines are joined with no separator, so "a\nb" becomes
	 * "ab".
	 */
	private String readInputResponse( final InputStream response ) throws IOException
	{
		final BufferedReader reader = new BufferedReader( new InputStreamReader( response, DEFAULT_AUTH_CHARSET ) );
		final StringBuilder sb = new StringBuilder();
		String line;
		while( ( line = reader.readLine() ) != null )
		{
			sb.append( line );
		}
		return sb.toString();
	}

	private String requestFor( final String data, final HttpsURLConnection connection )
	{
		DataOutputStream wr = null;
		try
		{
			wr = new DataOutputStream( connection.getOutputStream() );
			// The data goes after "data=" unchanged, and writeBytes sends only the low eight bits
			// of each char.
			final String fullData = String.format( "data=%s", data );
			wr.writeBytes( fullData );
			wr.flush();
			// The response is read while the writer is still open; the finally block closes it
			// afterwards.
			return getResponseFor( connection );
		}
		catch( IOException e )
		{
			logErrorMessage( "Connection request output is unavailable", e );
			return null;
		}
		finally
		{
			if( wr != null )
			{
				try
				{
					wr.close();
				}
				catch( IOException e )
				{
					logErrorMessage( "Can't close DataOutputStream writer", e );
				}
			}
		}
	}

	private void setRequestMethod( final HttpsURLConnection conn, final String surl, final String requestMethod )
	{
		try
		{
			if( surl.startsWith( HTTPS ) )
			{
				conn.setRequestMethod( requestMethod );
			}
			else if( surl.startsWith( HTTP ) )
			{
				conn.setRequestMethod( requestMethod );
			}
		}
		catch( ProtocolException e )
		{
			logErrorMessage( String.format( "Invalid request method: %s", requestMethod ), e );
		}
	}

	private static void setupToTrustSelfSignedCertificate() throws NoSuchAlgorithmException, KeyManagementException
	{
		applyHostnameVerifier();
		applySSLSocket();
	}

	/**
	 * Pinning applies only when at least one key is set.
	 */
	private boolean shouldValidateSSLPinning()
	{
		return sslPinningPublicKeys != null && !sslPinningPublicKeys.isEmpty();
	}

	public String get( final String url )
	{
		final HttpsURLConnection connection = connectionFor( url, "GET" );
		return connection == null ? null : getResponseFor( connection );
	}

	public String post( final String url, final String data )
	{
		final HttpsURLConnection connection = connectionFor( url, "POST" );
		return requestFor( data, connection );
	}

	/**
	 * Stores the given set itself, so later changes to it affect later requests.
	 */
	public void setSslPinningPublicKeys( final Set<String> sslPinningPublicKeys )
	{
		this.sslPinningPublicKeys = sslPinningPublicKeys;
	}

	/**
	 * The headers are set before any connect, through connectionFor.
	 */
	public String get( String url, Map<String, String> headers )
	{
		final HttpsURLConnection connection = connectionFor( url, "GET", headers );
		return getResponseFor( connection );
	}

}
