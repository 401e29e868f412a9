/*
 * Converts between the auth client's model objects and XML with XStream. build turns a server
 * answer into the model object whose alias matches its root element, and parse writes a request
 * object as XML, then URL-encodes it for a form body. Both directions share one XStream instance,
 * which the constructor fully sets up before either method can use it.
 */
package me.zenromex.auth.client;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import me.zenromex.auth.client.model.Agent;
import me.zenromex.auth.client.model.ChangePasswordRequest;
import me.zenromex.auth.client.model.ChangePasswordResponse;
import me.zenromex.auth.client.model.ConversationRequest;
import me.zenromex.auth.client.model.ConversationResponse;
import me.zenromex.auth.client.model.FacebookUserResponse;
import me.zenromex.auth.client.model.LoginRequest;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.LogoutRequest;
import me.zenromex.auth.client.model.LogoutResponse;
import me.zenromex.auth.client.model.PasswordRecoverRequest;
import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.model.SignUpRequest;
import me.zenromex.auth.client.model.SignUpResponse;
import me.zenromex.auth.client.model.SocialLoginRequest;
import me.zenromex.auth.client.model.SocialLoginResponse;
import me.zenromex.auth.client.model.TwoFactorRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserRequest;
import me.zenromex.auth.client.model.UpgradeGuestUserResponse;
import me.zenromex.auth.client.model.UserAgent;
import me.zenromex.auth.client.model.VerificationCodeRecoverRequest;
import me.zenromex.auth.client.model.VerificationCodeRecoverResponse;
import me.zenromex.auth.client.model.authorization.AccessRoleResponse;
import me.zenromex.auth.client.model.login.ModulePermissions;

/**
 * XmlEntityBuilder on XStream: the element names are the models' XStreamAlias names. The XML that
 * parse gives is form-encoded (UTF-8), since HttpClient writes it as it is after "data=".
 */
public class XmlEntityBuilderXStream implements XmlEntityBuilder
{
	/**
	 * Charset of the form encoding; because it is passed by name, parse must handle
	 * UnsupportedEncodingException.
	 */
	private static final String FORM_CHARSET = "UTF-8";

	private final XStream xstream;

	public XmlEntityBuilderXStream()
	{
		xstream = new XStream();
		// Only classes under the model and types packages may be created from XML, so a root
		// element naming any other class makes fromXML throw, and build then answers null.
		xstream.allowTypesByWildcard( new String[] { "me.zenromex.auth.client.model.**", "me.zenromex.auth.client.types.**" } );
		// Elements with no matching model field are skipped instead of failing the read, so an
		// answer with extra elements still maps.
		xstream.ignoreUnknownElements();
		// Registers these classes' aliases, so a root element such as loginResponse maps to
		// LoginResponse and requests are written under their aliases; a class left out would be
		// read or written by its full class name.
		xstream.processAnnotations( new Class[] { Agent.class, UserAgent.class, ModulePermissions.class, LoginRequest.class, TwoFactorRequest.class,
				ChangePasswordRequest.class, PasswordRecoverRequest.class, VerificationCodeRecoverRequest.class, SignUpRequest.class,
				UpgradeGuestUserRequest.class, SocialLoginRequest.class, LogoutRequest.class, ConversationRequest.class, LoginResponse.class,
				SignUpResponse.class, ChangePasswordResponse.class, PasswordRecoverResponse.class, VerificationCodeRecoverResponse.class,
				UpgradeGuestUserResponse.class, SocialLoginResponse.class, LogoutResponse.class, ConversationResponse.class,
				FacebookUserResponse.class, AccessRoleResponse.class } );
	}

	@Override
	public Object build( String xml )
	{
		// Null or empty input gives null without calling XStream.
		if( xml == null || xml.isEmpty() )
		{
			return null;
		}
		try
		{
			// The root element picks the class: for example,
			// <logoutResponse><status>200</status></logoutResponse> gives a LogoutResponse whose
			// isSuccess is true.
			return xstream.fromXML( xml );
		}
		catch( XStreamException e )
		{
			// not an answer of the auth server (an error page of a proxy, for one)
			return null;
		}
	}

	@Override
	public String parse( Object entity )
	{
		try
		{
			// For example, <logoutRequest> becomes %3ClogoutRequest%3E, and a space becomes "+".
			return URLEncoder.encode( xstream.toXML( entity ), FORM_CHARSET );
		}
		catch( UnsupportedEncodingException e )
		{
			// Every JVM supports UTF-8, so this is rethrown unchecked to keep parse's signature
			// free of checked exceptions.
			throw new IllegalStateException( e );
		}
	}
}
