/*
 * Performs one HTTP request per call over HttpURLConnection and packs the outcome into an
 * HttpConnectorResult. Every public connect method hands its payload as bytes to doConnection.
 * doConnection opens the connection, applies timeouts and headers (including Basic auth built from
 * URL user info), checks the certificate pin unless bypassed, writes the body as a POST or issues
 * a GET, then reads and optionally gunzips the response. Encoding, timeout, retry count,
 * compression and response format live in fields that the overloads overwrite, so they carry over
 * to later calls on the same instance. A timeout on a sync-host URL triggers a recursive retry
 * after a three-second pause.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sslpinning.SSLPinningService;
import com.cyvavik.umovandroid.util.UMovUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpConnector {
	private final Context context;
	private final HashMap<String, String> headers;
	/**
	 * Used both to encode the request body and to decode the response text; connect(url, data,
	 * encoding) replaces it for every later call.
	 */
	private String encoding = "ISO-8859-1";
	/**
	 * In milliseconds; zero or negative leaves the connection's default timeouts and disables the
	 * send timer.
	 */
	private int timeOut;
	/**
	 * Retries still allowed after a timeout on a sync URL; decremented on each retry, so the
	 * default of 1 gives at most two attempts.
	 */
	private int retryCount;
	private boolean compressed;
	private boolean returnByteArray;
	/**
	 * Set by checkAlreadyExecuted and cleared by closeConnection, so it only blocks a call made
	 * while another is still running on this instance.
	 */
	private boolean executing;
	private boolean bypassSslPinning = false;
	private HttpConnectorResult lastResult;
	/**
	 * Carries the result of a recursive retry out of configureSocketTimeoutMessageError back to
	 * doConnection.
	 */
	private HttpConnectorResult retryResult;
	/**
	 * The Authorization value derived from the last URL's user info, kept so it can be removed
	 * before the next request without touching a header the caller set.
	 */
	private String urlAuthorization;

	static {
		// Runs once when the class loads; any failure is only printed, so class loading continues.
		try {
			setupToTrustSelfSignedCertificate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HttpConnector(Context context){
		this(context, new SystemParametersService(context).getSystemParameters().getTimeTimeOutConnection());
	}

	public HttpConnector(Context context, int timeOut) {
		this.context = context;
		this.timeOut = timeOut;
		this.retryCount = 1;
		this.compressed = false;
		this.returnByteArray = false;
		this.headers = new HashMap<>();
	}

	/**
	 * Retry applies only to URLs that contain the sync host substring and do not end in "=1", and
	 * only while retries remain.
	 */
	private boolean mustRetrySyncConnection(String url) {
		return !TextUtils.isEmpty(url)
			   && url.contains("sync.platform.example")
			   && !url.endsWith("=1")
			   && retryCount > 0;
	}

	private static void setupToTrustSelfSignedCertificate() throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext sc = SSLContext.getInstance("TLS");
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}

	public HttpConnectorResult connect(String url, byte[] dataToSend) {
		Log.i("uMov", url);
		return doConnection(url, dataToSend);
	}

	/**
	 * Abre uma conexão sem fazer nenhum encoding nos dados. Dados para o envio da POST
	 * recebidos como String.
	 */
	public HttpConnectorResult connectWithoutEncodingData(String url, String dataToSend) {
		Log.i("uMov", url);
		if (!TextUtils.isEmpty(dataToSend)) {
			Log.i("uMov", dataToSend);
		}
		// getBytes uses the platform default charset, not the encoding field.
		return doConnection(url, dataToSend.getBytes());
	}

	public HttpConnectorResult connectAndGetResponseAsByteArray(String url) {
		Log.i("uMov", url);
		// Stays set for this instance, so later calls also return raw bytes.
		returnByteArray = true;
		return doConnection(url, null);
	}

	public HttpConnectorResult connect(String url, String dataToSend, int timeOut) {
		// Overwrites the instance timeout, which also affects any later call.
		this.timeOut = timeOut;
		return connect(url, dataToSend);
	}

	public HttpConnectorResult connect(String url, String dataToSend) {
		Log.i("uMov", url);
		if (!TextUtils.isEmpty(dataToSend)) {
			Log.i("uMov", dataToSend);
		}
		return this.doConnection(url, UMovUtils.getEncodedData(dataToSend, encoding));
	}

	public HttpConnectorResult connect(String url, String dataToSend, int timeOut, int retryCount, boolean needCompress) {
		Log.i("uMov", url);
		if (dataToSend != null) {
			Log.i("uMov", dataToSend);
		}
		this.timeOut = timeOut;
		this.retryCount = retryCount;
		this.compressed = needCompress;
		return doConnection(url, UMovUtils.getEncodedData(dataToSend, encoding));
	}

	public HttpConnectorResult connect(String url, String dataToSend, String encoding) {
		this.encoding = encoding;
		Log.i("uMov", url);
		if (!TextUtils.isEmpty(dataToSend)) {
			Log.i("uMov", dataToSend);
		}
		return this.doConnection(url, UMovUtils.getEncodedData(dataToSend, encoding));
	}

	/**
	 * Independent of doConnection: no timeouts, headers or pin check are applied. Returns an open
	 * connection only on HTTP 200, which the caller must disconnect; any failure or other status
	 * yields null.
	 */
	public HttpURLConnection getConnection(String url) {
		HttpURLConnection connection = null;
		try {

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception();
			}

			return connection;
		} catch (Exception e) {
			if (connection != null) {
				connection.disconnect();
			}
			return null;
		}
	}

	private HttpConnectorResult doConnection(String url, byte[] dataToSend) {
		checkAlreadyExecuted();

		HttpURLConnection connection = null;
		HttpConnectorResult result = new HttpConnectorResult();
		try {
			try {
				URL urlObject = new URL(url);

				// Must run before the connection is created and before addConnectionProperties,
				// because it rewrites the Authorization entry in headers.
				setUrlAuthorization(urlObject);

				connection = (HttpURLConnection) urlObject.openConnection();
			} catch (MalformedURLException malEx) {
				configureGeneralMessageError(result,
						LanguageService.getValue(context, "connection.error.url"), malEx);
				throw malEx;
			} catch (IOException openEx) {
				configureGeneralMessageError(result,
						LanguageService.getValue(context, "connection.error.openConnection"),
						openEx);
				throw openEx;
			}

			setTimeOutConnection(connection);

			try {
				configureConnection(connection, dataToSend);

				connection.connect();

				// The certificate pin is checked after connect() so the server certificate is
				// available, and before any body is written.
				boolean validated = bypassSslPinning || new SSLPinningService(context).validate(connection, connection.getURL().toString());

				if (!validated) {
					result.setSuccess(false);
					result.setSslPinningError(true);

					result.setMessage(context.getResources().getString(R.string.certificateErrorMessage));
					// lastResult is updated before returning; the finally block still closes the
					// connection.
					lastResult = result;
					return result;
				}

				if (!sendData(connection, dataToSend)) {
					result.setSuccess(false);
					result.setMessage(LanguageService.getValue(context, "connection.error.sendData"));
					return result;
				}
			} catch (SocketTimeoutException timeOutEx) {
				// sendData catches its own timeouts and returns false, so this path is reached
				// from connect() or the pin check. retryResult is cleared first so a stale value
				// from an earlier call is not returned.
				retryResult = null;
				configureSocketTimeoutMessageError(
						result,
						LanguageService.getValue(context, "connection.error.sendData"),
						url,
						dataToSend,
						connection,
						timeOutEx);
				// Non-null only when a retry ran; the retry's result replaces this attempt's
				// result.
				if (retryResult != null) {
					lastResult = retryResult;
					return retryResult;
				}
				throw timeOutEx;
			} catch (IOException sendEx) {
				configureGeneralMessageError(result,
						LanguageService.getValue(context, "connection.error.sendData"),
						sendEx);
				throw sendEx;
			}

			try {
				result.setResponseCode(connection.getResponseCode());
			} catch (IOException responseEx) {
				configureGeneralMessageError(result,
						LanguageService.getValue(context, "connection.error.responseCode"),
						responseEx);
				throw responseEx;
			}

			try {
				// se obter a resposta sem problemas logo Ok.!
				receiveData(connection, result);
				result.setSuccess(true);
			} catch (Exception e) {
				// The error body, if any, is stored as received text before the message is built,
				// so callers can inspect what the server sent.
				readErrorData(connection, result);
				configureGeneralMessageError(result,
						LanguageService.getValue(context, "connection.error.receiveData"),
						e);
				throw e;
			}
		} catch (Exception ex) {
			// All failures end here after their result was already filled, so callers get a result
			// with success false rather than an exception.
			ex.printStackTrace();
		} finally {
			closeConnection(connection);
		}

		lastResult = result;
		return result;
	}

	private void checkAlreadyExecuted() {
		// Throws if a call is already in progress on this instance; the flag resets when the
		// connection closes.
		if (executing) {
			throw new IllegalStateException(
					"HttpConnector was already used, create a new instance to use it again.");
		}
		executing = true;
	}

	private void configureConnection(HttpURLConnection connection, byte[] dataToSend)
			throws ProtocolException {
		// Asks the server not to keep the socket alive, matching the disconnect done after each
		// call.
		connection.setRequestProperty("Connection", "close");
		connection.setDoInput(true);

		addConnectionProperties(connection);

		if ((dataToSend != null) && (dataToSend.length > 0)) {
			// we must send data to server... so POST
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			// Fixed-length mode requires exactly dataToSend.length bytes to be written; a null or
			// empty payload goes out as a GET.
			connection.setFixedLengthStreamingMode(dataToSend.length);

		} else {
			connection.setRequestMethod("GET");
		}
	}

	private void closeConnection(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
		executing = false;

	}

	@SuppressWarnings("Duplicates")
	private boolean sendData(HttpURLConnection connection, byte[] dataToSend) {
		boolean dataSent = true;
		// we just need to send data if exists.
		if ((dataToSend != null) && (dataToSend.length > 0)) {
			OutputStream os = null;
			// The timer is given timeOut / 1000, e.g. 30000 becomes 30, and is started only when
			// timeOut is positive.
			TimeOutController timer = new TimeOutController(timeOut / 1000);

			if (timeOut > 0) {
				timer.start();
			}

			try {
				// The buffer is sized to the payload, so the bytes reach the connection stream at
				// flush; the timer is checked after every byte.
				os = new BufferedOutputStream(connection.getOutputStream(),
						dataToSend.length);

				for (int i = 0; i < dataToSend.length; i++) {
					os.write(dataToSend[i]);
					if (timer.wasTimeOutExceeded()) {
						throw new SocketTimeoutException();
					}
				}

				os.flush();
			} catch (Exception e) {
				// Any failure, including the timer's own SocketTimeoutException, is reported only
				// as false.
				e.printStackTrace();
				dataSent = false;
			} finally {
				timer.stop();

				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return dataSent;
	}

	private void receiveData(HttpURLConnection connection,
							 HttpConnectorResult result) throws Exception {
		DataInputStream reader = null;
		try {
			// DataInputStream has better performance to read data instead
			// BufferedReader
			reader = new DataInputStream(connection.getInputStream());
			// contentLength is only a capacity hint; -1 when the server sends no length.
			byte[] stringBuilder = this.readDataFromStream(reader,
					connection.getContentLength());

			// if data is compressed
			if (compressed && stringBuilder.length > 0) {
				byte[] buffer = stringBuilder;
				InputStream in = new ByteArrayInputStream(buffer); // "in" is
				// your
				// compressed
				// input
				// stream

				GZIPInputStream gin = new GZIPInputStream(in);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int readed;
				while ((readed = gin.read()) != -1) {
					out.write(readed);
				}

				// must convert byte[] data to String data (if necessary);
				if (returnByteArray) {
					result.setReceivedDataByteArrayFormat(out.toByteArray());
				} else {
					result.setReceivedDataStringFormat(UMovUtils
							.getDecodedData(out.toByteArray(), encoding));
				}
			} else {
				if (returnByteArray) {
					result.setReceivedDataByteArrayFormat(stringBuilder);
				} else {
					result.setReceivedDataStringFormat(UMovUtils
							.getDecodedData(stringBuilder, encoding));
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	private void readErrorData(HttpURLConnection connection,
							   HttpConnectorResult result) {
		DataInputStream reader = null;
		try {
			// DataInputStream has better performance to read data instead
			// BufferedReader
			reader = new DataInputStream(connection.getErrorStream());
			// getErrorStream returns null when there is no error body; the read then fails and is
			// only logged, leaving the result unchanged.
			result.setReceivedDataStringFormat(UMovUtils.getDecodedData(readDataFromStream(reader,
					connection.getContentLength()), encoding));

		} catch (Exception e) {
			Log.i("uMov", "Error while error data.");
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {

				}
			}
		}
	}

	@SuppressWarnings("Duplicates")
	private byte[] readDataFromStream(DataInputStream reader,
									  int contentLength) throws Exception {
		ByteArrayOutputStream reponseBytes;
		// Presizes the buffer when the length is known, otherwise it grows as 1 KB chunks arrive
		// until end of stream.
		if (contentLength > 0) {
			reponseBytes = new ByteArrayOutputStream(contentLength);
		} else
			reponseBytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int readed;
		while ((readed = reader.read(buffer)) != -1) {
			reponseBytes.write(buffer, 0, readed);
		}

		return reponseBytes.toByteArray();

	}

	public HttpConnectorResult getResult() {
		return lastResult;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void addRequestProperty(String headerName, String headerValue) {
		headers.put(headerName, headerValue);
	}

	private void addConnectionProperties(HttpURLConnection connection) {
		// Applied on every request, so headers added earlier persist across calls.
		for (String headerName : headers.keySet()) {
			connection.setRequestProperty(headerName, headers.get(headerName));
		}
	}

	private void setUrlAuthorization(URL urlObject) {
		String authority = urlObject.getAuthority();
		// Only the header this method added last time is removed, so a caller-set Authorization
		// survives unless the new URL carries user info.
		if (urlAuthorization != null && urlAuthorization.equals(headers.get("Authorization"))) {
			headers.remove("Authorization");
		}
		urlAuthorization = null;
		if (authority.contains("@")) {
			// For an authority such as "user:pw@host" the text before '@', "user:pw", is
			// Base64-encoded without line breaks and prefixed with "Basic ".
			String urlAuth = "Basic " + Base64.encodeToString(authority.substring(0, authority.indexOf('@')).getBytes(), Base64.NO_WRAP);
			urlAuthorization = urlAuth;
			addRequestProperty("Authorization", urlAuth);
		}
	}

	private void setTimeOutConnection(HttpURLConnection connection) {
		// The read timeout is always twice the connect timeout.
		if (timeOut > 0) {
			connection.setConnectTimeout(timeOut);
			// For example, timeOut 30000 gives a 30 s connect timeout and a 60 s read timeout.
			connection.setReadTimeout(timeOut * 2);
		}
	}

	private void waitForNewConnection() {
		try {
			// wait for a new connection
			Thread.sleep(3000);
		} catch (Exception ignored) {
		}
	}

	private boolean showExceptionDetails(Exception ex) {
		return ex != null
				&& ex.getMessage() != null
				&& !ex.getMessage().equals("");
	}

	private void configureGeneralMessageError(HttpConnectorResult result, String header, Exception ex) {
		// A null exception contributes an empty message, which suppresses the details text.
		configureGeneralMessageError(result, header, ex != null ? ex.getMessage() : "");
	}

	private void configureGeneralMessageError(HttpConnectorResult result, String header, String message) {
		StringBuilder text = new StringBuilder();
		// The raw message set here is replaced below by the localized header; the raw text
		// survives only in the details.
		setConnectionError(result, message);
		Log.e("uMov", header + " >>> " + message);
		text.append(header);
		if (!StringUtils.isBlank(message)) {
			result.setDetailsMessage(getDetails(message));
		}
		result.setMessage(text.toString());
	}

	private void setConnectionError(HttpConnectorResult result, String message) {
		result.setSuccess(false);
		result.setMessage(message);
	}

	private void configureSocketTimeoutMessageError(HttpConnectorResult result, String header, String url, byte[] dataToSend, HttpURLConnection connection, SocketTimeoutException ex) {
		StringBuilder text = new StringBuilder();

		// The retry fills a new result, kept in retryResult for doConnection to return. The
		// finally block of the inner call also closes the shared connection.
		if (mustRetrySyncConnection(url)) {
			retryCount--;
			closeConnection(connection);
			waitForNewConnection();
			Log.i("uMov", "Tentativas restantes: " + retryCount + " - " + url);
			retryResult = doConnection(url, dataToSend);
			return;
		} else {
			// 999 marks a timeout with no retry left, e.g. the second timeout when retryCount
			// started at 1.
			result.setResponseCode(999);
			setConnectionError(result, ex.toString());
		}

		Log.e("uMov", header + " >>> " + ex.getMessage());

		text.append(header);

		if (showExceptionDetails(ex)) {
			text.append(getDetails(ex.getMessage()));
		}

		result.setMessage(text.toString());
	}

	private String getDetails(String message) {
		// Builds the localized details label followed by a newline and the raw exception message.
		return LanguageService.getValue(context, "connection.error.details") + ":\n" + message;
	}

	public void setForceByPassSslPinning(boolean forceByPassSslPinning) {
		// When true, doConnection skips the SSLPinningService check entirely.
		this.bypassSslPinning = forceByPassSslPinning;
	}
}
