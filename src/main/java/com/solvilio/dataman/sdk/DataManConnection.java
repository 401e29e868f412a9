package com.solvilio.dataman.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.solvilio.dataman.sdk.ResponseParser.ParserState;

import static com.solvilio.dataman.sdk.ConnectionState.*;

/**
 * Represents a connection with a DataMan device.
 * 
 * Instances for the device camera are created through {@link #create(Context, int, int, ViewGroup)}, which uses a
 * {@link CameraConnector} for interfacing with the device.
 *
 */
public class DataManConnection
{
	/**
	 * Static, so ids are unique across all connections in the process, not just within one.
	 */
	private static AtomicInteger commandIdCounter = new AtomicInteger(0);
	
	private final String defaultUser = "admin";
	private final String defaultPassword = "";
	
	private volatile ConnectionState state = Disconnected;
	private ScheduledExecutorService timer;
	private ExecutorService readerExecutor;
	private ExecutorService writerExecutor;
	private ScheduledExecutorService commandScheduler;
	private EventDispatcher dispatcher;
	private Transport transport;
	private ResponseParser parser;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Command> pendingCommands = Collections.synchronizedMap(new HashMap<Integer, Command>());
	private ReaderTask reader;
	private Charset charset = Charset.forName("US-ASCII");
	private ScheduledFuture<?> heartbeatFuture;
	private EnumSet<ResultType> resultTypes;
	private boolean bufferSend = true;
	private int pendingRestartId = -1;
	private int timeoutMs;
	private int heartbeatIntervalMs;
	private int chunkSize = 4096;
	private List<String> pendingBuffers = Collections.synchronizedList(new ArrayList<String>());
	private boolean keepAlive;
	private String sessionTag;
	private Context context;

	/**
	 * Whether the battery level is reported to the device every 30 seconds.
	 */
	private boolean batteryReport;

	/**
	 * Whether read strings are delivered from the binary payload instead of the response text.
	 */
	private boolean textMode;

	private Handler handler;
	private ScheduledFuture<?> batteryFuture;

	private DataManConnection(Transport transport) {
		this(transport, null);
	}

	/**
	 * Schedules a heartbeat check after the heartbeat interval.
	 */
	private void scheduleHeartbeat() {
		heartbeatFuture = timer.schedule(new HeartbeatTask(), heartbeatIntervalMs, TimeUnit.MILLISECONDS);
	}

	private class HeartbeatTask implements Runnable {
		@Override
		public void run() {
			// The heartbeat waits no longer than the interval itself. Rescheduling happens here
			// only after a failure, with keep-alive on and no traffic for longer than the
			// interval; otherwise incoming data reschedules it.
			sendCommand("GET DEVICE.TYPE", null, heartbeatIntervalMs, false, new ResponseListener() {
				@Override
				public void onResponse(DataManConnection dmc, Response response) {
					if (response.getStatus() != ErrorCode.NO_ERROR) {
						dispatcher.notifyHeartbeatFailed(dmc);
						if (keepAlive && new Date().getTime() - transport.getLastActivity().getTime() > heartbeatIntervalMs) {
							scheduleHeartbeat();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Cancel the heartbeat task.
	 */
	private void cancelHeartbeat()
	{
		// Only a check that is not yet due is cancelled; one already running is left to finish.
		if (heartbeatFuture != null && heartbeatFuture.getDelay(TimeUnit.MILLISECONDS) > 0) {
			heartbeatFuture.cancel(false);
		}
	}

	private void cleanupConnection() {
		log("cleanupConnection", "cleanup started");
		// The writer is stopped before pending commands are failed, so queued writes are dropped
		// instead of being added after the sweep.
		if (writerExecutor != null)
			writerExecutor.shutdownNow();
		// Iterating a synchronized map requires holding its lock. Every pending command fails as
		// cancelled, with code 0.
		synchronized (pendingCommands) {
			for (Command c : pendingCommands.values()) {
				c.fail(new CommandError.Cancelled(c.getText(), 0));
			}

			pendingCommands.clear();
		}
		if (readerExecutor != null)
			readerExecutor.shutdownNow();
		// Shutting down the timer also ends the heartbeat and battery tasks.
		if (timer != null)
			timer.shutdown();
		if (commandScheduler != null)
			commandScheduler.shutdown();
	}

	/**
	 * This is the interface used to receive the event that the connection is ready.
	 */
	public interface ReadyListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that completed connecting.
		 */
		void onReady(DataManConnection dmc);
	}

	/**
	 * This is the interface used to receive responses from the device.
	 * @see #sendCommand(String, byte[], int, boolean, ResponseListener)
	 */
	public interface ResponseListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the response.
		 * @param response The response from the reader.
		 */
		void onResponse(DataManConnection dmc, Response response);
	}

	public interface ConnectedListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that connected.
		 */
		void onConnected(DataManConnection dmc);
	}

	public interface DisconnectedListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that disconnected.
		 */
		void onDisconnected(DataManConnection dmc);
	}

	public interface UnknownEventListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the event.
		 * @param xml The XML payload of the event in native format.
		 */
		void onUnknownEvent(DataManConnection dmc, String xml);
	}

	public interface StatusListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the status.
		 * @param status The status string describing the change in state.
		 */
		void onStatus(DataManConnection dmc, String status);
	}

	public interface TextListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the text.
		 * @param text The text contents of the event.
		 */
		void onText(DataManConnection dmc, String text);
	}

	public interface CommandErrorListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the error.
		 * @param internalCode The internal code as returned by the device.
		 * @param errorCode The error description.
		 */
		void onCommandError(DataManConnection dmc, int internalCode, String errorCode);
	}

	public interface ImageListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the image.
		 * @param index The index of the image within the response.
		 * @param bitmap The bitmap representing the image data.
		 */
		void onImage(DataManConnection dmc, int index, Bitmap bitmap);
	}

	public interface ServerEventListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the event.
		 * @param event The event string.
		 */
		void onServerEvent(DataManConnection dmc, String event);
	}

	public interface ResultListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the result.
		 * @param dataLength The length of the data received.
		 * @param text The text representing the data (as a string).
		 */
		void onResult(DataManConnection dmc, int dataLength, String text);
	}

	public interface StringResultListener {
		/**
		 * The handler for this event.
		 *
		 * @param dmc The connection that received the result.
		 * @param resultType The type of the result.
		 * @param dataBytes The result data as a string.
		 */
		void onStringResult(DataManConnection dmc, int resultType, String dataBytes);
	}

	public interface ByteListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the byte.
		 * @param value The byte value.
		 */
		void onByte(DataManConnection dmc, byte value);
	}

	public interface ProgressListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the event.
		 * @param kind The kind of action: incoming, outgoing, etc.
		 * @param actual The actual number of bytes read.
		 * @param total The total number of bytes read.
		 */
		void onProgress(DataManConnection dmc, ReadEventKind kind, int actual, int total);
	}

	public interface ConnectingListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that started connecting.
		 */
		void onConnecting(DataManConnection dmc);
	}

	public interface ErrorListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the error.
		 * @param e The exception representing the problem.
		 */
		void onError(DataManConnection dmc, Exception e);
	}

	public interface ResetListener {
		/**
		 * The handler for this event.
		 * 
		 * @param dmc The connection that received the reset notification.
		 */
		void onReset(DataManConnection dmc);
	}
	
	/**
	 * The entry point used to create a connection that uses the Android device camera.
	 * 
	 * @param context The current context.
	 * @param width The width in pixels of the recognition area.
	 * @param height The height in pixels of the recognition area.
	 * @param container The container object to put into.
	 * @return A connection using a CameraConnector with a <b>width</b> x <b>height</b> recognition area and
	 *         <b>container</b> as its parent.
	 */
	public static DataManConnection create(Context context, int width, int height, ViewGroup container) {
		DataManConnection connection;
		CameraConnector camera = new CameraConnector(context, width, height);
		camera.setContainer(container);
		connection = new DataManConnection(camera);
		// -1 makes command payloads go to the camera transport in a single write.
		connection.chunkSize = -1;
		
		return connection;
	}

	private Bitmap decodeImage(Response response) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and keeps no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(response.getBytes(), 0, response.getBytes().length, options);
	}

	/**
	 * The counter is reset before it reaches the maximum, so ids run from 1 to Integer.MAX_VALUE
	 * and never wrap to a negative value or to -1, the id of auto-responses. After 2147483647 the
	 * next id is 1.
	 */
	private int nextCommandId() {
		commandIdCounter.compareAndSet(Integer.MAX_VALUE, 0);
		return commandIdCounter.incrementAndGet();
	}
	
	/**
	 * An EnumSet holds each type at most once, so each mask is added only once.
	 */
	private int resultTypeMask(EnumSet<ResultType> types)
	{
		int mask = 0;
		for (ResultType type : types)
		{
			mask += type.getMask();
		}
		return mask;
	}

	private DataManConnection(Transport transport, Handler handler)
	{
		this.transport = transport;
		// Without a handler, events are delivered on the main thread.
		if (handler == null)
		{
			handler = new Handler(Looper.getMainLooper());
		}
		this.handler = handler;
		this.dispatcher = new EventDispatcher(handler);

		// Defaults are a 5000 ms command timeout and a 2000 ms heartbeat interval.
		this.timeoutMs = 5000;
		this.heartbeatIntervalMs = 2000;
	}
	
	/**
	 * Returns the current SDK version string
	 * @return The current SDK version string
	 */
	public static String getVersion() {
		return "2.1.2 (47)";
	}

	private void log(String tag, String message) {
		// Logging does nothing without a transport or while the logger is disabled.
		Logger logger = null;
		if (transport != null) {
			logger = transport.getLogger();
		}
		if (logger != null)
		{
			if (logger.isEnabled())
			{
				logger.log(tag, message);
			}
		}
	}

	private void parseIncoming(byte[] data) {
		// i is only advanced by the binary branch or by the final ++i, so each byte goes either
		// into a payload or into the parser, never both. The binary branch runs before the
		// end-of-chunk check so a payload continuing from a previous chunk is consumed first.
		for (int i = 0;;) {
			if (parser.getState() == ParserState.BINARY_DATA) {
				// In this state getPosition() serves as the expected payload length, so the bytes
				// still owed are that length minus what the payload already holds. Example: length
				// 10000, payload 6000 and a 5000-byte chunk from i stores 4000 bytes, completes
				// the response, then parses the last 1000 bytes as new header text.
				int actuallyLeft = parser.getPosition() - parser.getCurrentResponse().getPayload().size();
				int left = data.length - i;

				log("ParserTask.run", "Processing binary data chunk. Data left: " + actuallyLeft);

				if (left < actuallyLeft) {
					log("ParserTask.run", "We have less bytes than we need, storing " + left + " bytes.");
					parser.appendData(data, i, left);
					i += left;
				} else {
					log("ParserTask.run", "We have more bytes than we need, storing " + actuallyLeft + " bytes.");
					parser.appendData(data, i, actuallyLeft);
					i += actuallyLeft;

					dispatcher.notifyProgress(this,
							ReadEventKind.Incoming, parser.getPosition(), parser.getPosition());
					dispatchMessage(parser.getCurrentResponse());
					parser.reset();
				}
			}

			if (i >= data.length) {
				break;
			}

			parser.feed(data[i]);

			if (parser.getState() == ParserState.ERROR) {
				dispatcher.notifyByte(this, data[i]);
			}

			// The header is complete here, and this block decides whether a payload follows. Its
			// length comes from the header text, which must then be numeric.
			if (parser.getState() == ParserState.FOOTER_LF) {
				// Reset first so a header with no payload does not keep the length of an earlier
				// response.
				parser.setDataLength(0);

				boolean isBinary = false;
				switch (parser.getCurrentResponse().getStatus()) {
				case IMAGE:
				case IMAGE_GRAPHICS:
				case XML_RESULT:
				case XML_STATISTICS:
				case CODE_QUALITY_DATA:
				case STATUS_EVENT:
					isBinary = true;
					break;
				// Read strings carry a payload only in text mode; otherwise their content is the
				// header text itself.
				case READ_STRING:
					isBinary = textMode;
					break;
				}

				if (isBinary) {
					parser.setDataLength(Integer.parseInt(parser.getCurrentResponse().getText()));
				} else if (parser.getCurrentResponse().getStatus() == ErrorCode.NO_ERROR) {
					Command command = pendingCommands.get(parser.getCurrentResponse().getCommandId());
					if (command != null && command.expectsResponse()) {
						parser.setDataLength(Integer.parseInt(parser.getCurrentResponse().getText()));
					}
				}

				parser.markStart(parser.getPosition());

				if (parser.getState() == ParserState.BINARY_DATA) {
					dispatcher.notifyProgress(this, ReadEventKind.Incoming, parser.getPosition(), 0);
				}
			}

			if (parser.getState() == ParserState.BINARY_DATA) {
				if (i % 4096 == 0) // every 4K
				{
					dispatcher.notifyProgress(this,
							ReadEventKind.Incoming, parser.getPosition(), parser.getCurrentResponse().getPayload().size());
				}
			}

			if (parser.getState() == ParserState.AT_MESSAGE_END) {
				if (parser.getPosition() > 0) {
					dispatcher.notifyProgress(this, ReadEventKind.Incoming, parser.getPosition(), parser.getPosition());
				}
				dispatchMessage(parser.getCurrentResponse());
				parser.reset();
			}

			++i;
		}
	}

	private void dispatchMessage(Packet packet){
		Response response = new Response();
		response.setCommandId(packet.getCommandId());
		response.setIndex(packet.getIndex());
		response.setStatus(packet.getStatus());
		response.setText(packet.getText());
		response.setBytes(packet.getPayload().toByteArray());

		// The -1 check must stay first, because pendingRestartId is also -1 while no restart is
		// pending.
		if (response.getCommandId() == -1) {
			processAutoResponse(response);
		} else if (response.getCommandId() == pendingRestartId) {
			// This runs on the reader thread, so the reader is stopped and the disconnect, which
			// shuts down the reader executor, runs on its own thread.
			reader.stop();
			pendingRestartId = -1;
			new DisconnectThread(this).start();
		} else {
			processCommandResponse(response);
		}
	}

	private void processAutoResponse(Response response) {
		log("processAutoResponse", String.format(
				"Processing auto-response - CommandID = %d, Status = %d", response.getCommandId(),
				response.getStatus().getCode()));

		switch (response.getStatus()) {
		case READ_STRING:
			handleReadString(response);
			break;
		case IMAGE:
			handleImage(response);
			break;
		case IMAGE_GRAPHICS:
			handleImageGraphics(response);
			break;
		case XML_RESULT:
			handleXmlResult(response);
			break;

		case XML_STATISTICS:
			handleXmlStatistics(response);
			break;

		case CODE_QUALITY_DATA:
			handleCodeQuality(response);
			break;

		case STATUS_EVENT:
			handleStatusEvent(response);
			break;

		case TRAINIG_RESULT:
			handleTraining(response);
			break;
		}
	}

	private void processCommandResponse(Response response) {
		// Removing the command means a second reply with the same id finds nothing, so a command
		// completes at most once. A reply whose command is no longer pending is only logged.
		Command command = pendingCommands.remove(response.getCommandId());
		if (command != null) {
			switch (response.getStatus())
			{
				case NO_ERROR:
					{
						log("processCommandResponse", String.format(
								"Completing command [#%d]",	response.getCommandId()));
						command.complete(response);
					}
					break;
				case INVALID_COMMAND:
					{
						log("processCommandResponse", String.format(
								"Completing command [#%d] with error, status=%d.",
								response.getCommandId(), response.getStatus().getCode()));
						command.fail(new CommandError.InvalidCommand(
								command.getText(), response.getStatus().getCode()));
					}
					break;
				case INVALID_PARAM_OR_MISSING_FEATURE:
					{
						log("processCommandResponse", String.format(
								"Completing command [#%d] with error, status=%d.",
								response.getCommandId(), response.getStatus().getCode()));
						command.fail(new CommandError.InvalidParam(
								command.getText(), response.getStatus().getCode()));
					}
					break;
				case PARAMETER_REJECTED:
					{
						log("processCommandResponse", String.format(
								"Completing command [#%d] with error, status=%d.",
								response.getCommandId(), response.getStatus().getCode()));
						command.fail(new CommandError.ParamRejected(
								command.getText(), response.getStatus().getCode()));
					}
					break;
				case READER_OFFLINE:
					{
						log("processCommandResponse", String.format(
								"Completing command [#%d] with error, status=%d.",
								response.getCommandId(), response.getStatus().getCode()));
						command.fail(new CommandError.ReaderOffline(
								command.getText(), response.getStatus().getCode()));
					}
					break;
				case INCORRECT_CHECKSUM:
					{
						log("processCommandResponse", String.format(
								"Completing command [#%d] with error, status=%d.",
								response.getCommandId(), response.getStatus().getCode()));
						command.fail(new CommandError.BadChecksum(
								command.getText(), response.getStatus().getCode()));
					}
					break;
				default:
					{
						log("processCommandResponse", String.format(
								"Completing command [#%d] with error, status=%d.",
								response.getCommandId(), response.getStatus().getCode()));
						command.fail(new CommandError.Unknown(
								command.getText(), response.getStatus().getCode()));
					}
					break;
			}
		}		
		else
		{
			log("processCommandResponse", String.format(
					"Response to command [#%d] arrived too late, ignoring response.",
					response.getCommandId()));
		}
	}

	private void handleCodeQuality(Response response)
	{
		dispatcher.notifyCodeQuality(this, response.getText());
	}
	
	private void handleImage(Response response) {
		dispatcher.notifyImage(this, response.getIndex(), decodeImage(response));
	}

	private void handleImageGraphics(Response response) {
		try {
			String text = new String(response.getBytes(), charset.name());
			dispatcher.notifyImageGraphics(this, response.getIndex(), text);
		} catch (Exception ex) {
		}
	}

	private void handleReadString(Response response){
		if (textMode){
			try {
				// In text mode the string is decoded from the payload using the connection
				// charset.
				String text = new String(response.getBytes(), charset.name());
				dispatcher.notifyReadString(this, response.getIndex(), text);
			} catch (Exception ex) {
			}
		}else{
			dispatcher.notifyReadString(this, response.getIndex(), response.getText());
		}
	}

	private void handleStatusEvent(Response response) {
		try {
			String text = new String(response.getBytes(), charset.name());
			boolean processed = false;

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(text)));

			XPath xpath = XPathFactory.newInstance().newXPath();
			// The path is relative to the document, so the root element must be event for a match.
			Node node = (Node)xpath.evaluate("event/connection/status", doc, XPathConstants.NODE);

			if (node != null){
				// The status is compared case-insensitively with a fixed locale, so lowercasing
				// does not vary with the device language. Any other value, or no status node, is
				// reported as an unknown event with the raw XML.
				if (node.getTextContent().toLowerCase(Locale.US).equals("online"))	{
					dispatcher.notifyOnline(this);
					processed = true;
				} else	if (node.getTextContent().toLowerCase(Locale.US).equals("offline"))	{
					dispatcher.notifyOffline(this);
					processed = true;
				}
			}

			if(!processed) {
				dispatcher.notifyUnknownEvent(this, text);
			}
		} catch (Exception ex) {
		}
	}

	private void handleTraining(Response response)	{
		dispatcher.notifyTraining(this, response.getText());
	}


	private void handleXmlResult(Response response) {
		try {
			String text = new String(response.getBytes(), charset.name());
			dispatcher.notifyXmlResult(this, response.getIndex(), text);
		} catch (Exception ex) {
		}
	}

	private void handleXmlStatistics(Response response) {
		try {
			String text = new String(response.getBytes(), charset.name());
			dispatcher.notifyXmlStatistics(this, text);
		} catch (Exception ex) {
		}
	}
	
	private void sendCommandImpl(String command, byte[] data, int delayMs,
			boolean expectsResponse, ResponseListener listener)
	{
		// Commands are dropped silently unless connected, including while connecting.
		if (state == Connected)
		{
			Command cmd = new Command(this, nextCommandId(),
					command, data, delayMs, expectsResponse, listener);
			log("sendCommandImpl",
					String.format("Queuing command (%d) for execution (%s)", cmd.getId(), command));
			writerExecutor.execute(new WriterTask(cmd));
		}
	}
	
	private Response sendCommandAndWait(String command, byte[] data, int delayMs, boolean expectsResponse)
		throws Exception
	{
		Response response = null;
		
		// Connecting is accepted as well, because connect() sends its setup commands through here
		// before the state becomes Connected. In any other state nothing is sent and null is
		// returned.
		if (state == Connecting || state == Connected)
		{
			Command cmd = new Command(this, nextCommandId(),
					command, data, delayMs, expectsResponse, null);
			writerExecutor.execute(new WriterTask(cmd));
			
			response = cmd.await(delayMs);
			// A failure carried in the response is rethrown, so callers see failed commands as
			// exceptions.
			if (response.getException() != null)
			{
				throw response.getException();
			}
		}
		
		return response;
	}
	
	private void setResultTypes(EnumSet<ResultType> types)
		throws Exception
	{
		sendCommandAndWait(
				"SET DATA.RESULT-TYPE " + resultTypeMask(types),
				null, 5000, false);
		// Stored only after the device accepted the command.
		resultTypes = types;
	}

	private class ReaderTask implements Runnable {
		private boolean running = true;
		
		void stop()
		{
			running = false;
		}

		@Override
		public void run() {
			log("ReaderThread.run", "Starting main loop...");

			final int bufferSize = 32767;
			byte[] buffer = new byte[bufferSize];

			while (running) {
				// Up to 32767 bytes per read. -1 means the stream closed and starts a disconnect;
				// 0 bytes are skipped without touching the heartbeat.
				int bytesRead = transport.read(buffer, 0, bufferSize);
				if (bytesRead == -1)
				{
					log("ReaderThread.run", "Stream closed with an error.");
					running = false;
					disconnect();
					break;
				}
				if (bytesRead == 0)
				{
					log("ReaderThread.run", "0 bytes read");
					continue;
				}
				
				// Any incoming data counts as activity, so the pending heartbeat check is pushed
				// back.
				cancelHeartbeat();
				if (keepAlive)
					scheduleHeartbeat();

				// The read buffer is reused, so the parser gets a copy of exactly the bytes read.
				byte[] array = Arrays.copyOf(buffer, bytesRead);

				parseIncoming(array);
			}
			
			log("ReaderThread.run", "Finished.");
		}
	}

	private class DisconnectThread extends Thread {
		private final DataManConnection connection;

		public DisconnectThread(DataManConnection connection) {
			super("DMSDisconnectThread");
			this.connection = connection;
		}

		@Override
		public void run() {
			// If the transport does not report a disconnect, the state still becomes Disconnected,
			// but no cleanup is done and no disconnect is reported.
			if (transport.disconnect()) {
				cleanupConnection();

				state = Disconnected;
				dispatcher.notifyDisconnected(connection);
			} else {
				state = Disconnected;
			}
		}
	}

	private class WriterTask implements Runnable {
		private Command command;

		private WriterTask(Command command) {
			this.command = command;
		}

		private Exception writeCommand() {
			try {
				// Example wire form: id 7 with no session tag gives "||0:7;1>GET DEVICE.TYPE" plus
				// CRLF. With tag "abc" it gives "||0:7;1;abc>GET DEVICE.TYPE".
				String withCommas = sessionTag == null || sessionTag.isEmpty() ? "" : ";" + sessionTag;
				String formatted = String.format("||0:%s;1%s>%s\r\n", command.getId(), withCommas,
						command.getText());

				log("WriterTask.writeCommand", String.format(
						"Sending command [#%d] to wire: ", command.getId()) +
						formatted.replace("\r\n", ""));

				byte[] commandBytes = formatted.getBytes(charset);
				if (!transport.write(commandBytes, 0, commandBytes.length)) {
					throw new IOException("Command write has failed");
				}

				if (command.getData() != null) {
					// A chunk size of -1 writes the whole payload in one call; any other value
					// writes it in pieces of that size.
					if (chunkSize != -1){
						byte[] copyBuffer = new byte[chunkSize];
						byte[] dataCopy = command.getData();

						ByteArrayInputStream mstream = new ByteArrayInputStream(dataCopy);

						int read;
						while ((read = mstream.read(copyBuffer)) > 0) {
							transport.write(copyBuffer, 0, read);
						}

						mstream.close();
					}
					else
					if (!transport.write(command.getData(), 0, command.getData().length)) {
						throw new IOException("Command binary data write has failed");
					}
				}
			} catch (Exception ex) {
				return ex;
			}

			return null;
		}

		@Override
		public void run() {
			// The command is registered before it is written, so a reply arriving immediately
			// after the write can still find it.
			pendingCommands.put(command.getId(), command);
			Exception error = writeCommand();
			if (error != null) {
				pendingCommands.remove(command.getId());
				log("WriterTask.run", String.format(
						"Command \"%s\" [#%d] could not be sent.",
						command.getText(),command.getId()));
				command.fail(error);
			} else {
				try {
					// The command is run again after its delay. Once cleanup has shut the
					// scheduler down, scheduling throws and is only logged.
					commandScheduler.schedule(command, command.getDelayMs(), TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					log("WriterTask.run", "DMS is currently cleaning up");
				}
			}
		}
	}

	/**
	 * This entry point method should be used to initiate connection from an Android device to a reader using whatever
	 * connection transport the reader supports.
	 * 
	 * @return true if connecting has started; false if the connection was not disconnected.
	 */
	public boolean connect() {
		return connect(defaultUser, defaultPassword);
	}

	/**
	 * This entry point method should be used to initiate connection from an Android device to a reader using whatever
	 * connection transport the reader supports.
	 * 
	 * @param username The username to log in if password protection is enabled on target system.
	 * @param password The password associated with the username.
	 * @return true if connecting has started; false if the connection was not disconnected.
	 */
	public boolean connect(final String username, final String password) {
		// The check and the change to Connecting happen together, so only one caller starts
		// connecting; every other caller gets false.
		synchronized (state) {
			if (state != Disconnected) {
				return false;
			}

			state = Connecting;
		}

		// Leftover commands are dropped without being failed.
		pendingCommands.clear();

		final DataManConnection connection = this;
		Executors.newSingleThreadExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					transport.connect(username, password, timeoutMs);
				} catch (Exception e) {
					state = Disconnected;
					dispatcher.notifyError(connection, e);
					return;
				}

				// The parser and the executors must exist before the reader starts and before the
				// setup commands below, since both use them.
				parser = new ResponseParser(transport.getLogger());

				writerExecutor = Executors.newSingleThreadExecutor();
				commandScheduler = Executors.newScheduledThreadPool(0);
				timer = Executors.newSingleThreadScheduledExecutor();
				readerExecutor = Executors.newSingleThreadExecutor();

				reader = new ReaderTask();
				readerExecutor.execute(reader);

				// Failures of the first two setup commands abort the connection; the later ones
				// are only logged and connecting continues.
				try {
					try {
						sendCommandAndWait("SET COM.DMCC-RESPONSE 1", null, 5000, false);
					} catch (Exception e) {
						log("Connect", String.format("Command failed: SET COM.DMCC-RESPONSE 1 (%s)",
								e.getMessage()));
						throw e;
					}

					try {
						sendCommandAndWait("SET COM.DMCC-HEADER 1", null, 5000, false);
					} catch (Exception e) {
						log("Connect", String.format("Command failed: SET COM.DMCC-HEADER 1 (%s)",
								e.getMessage()));
						throw e;
					}

					try {
						// This applies the types stored earlier by setResultTypesAsync while
						// disconnected.
						setResultTypes(resultTypes);
					} catch (Exception e) {
						log("Connect", String.format("Command failed: SetResultTypes (%s)", e.getMessage()));
					}

					try {
						sendCommandAndWait("SET COM.DMCC-EVENT 255", null, 5000, false);
					} catch (Exception e) {
						log("Connect", String.format("Command failed: SET COM.DMCC-EVENT 255 (%s)",
								e.getMessage()));
					}

					if (bufferSend) {
						try {
							sendCommandAndWait("COM.BUFFER-START-SEND", null, 5000, false);
						} catch (Exception e) {
							log("Connect",
									String.format("Action failed: COM.BUFFER-START-SEND (%s)", e.getMessage()));
						}
					}

					// A disconnect requested during setup wins: the state is left as is and ready
					// is never reported.
					if (state == Disconnecting || state == Disconnected) {
						// A disconnect was started while connecting
						return;
					}
					
					// Report the battery state every 30 seconds
					if (batteryReport) {
						// First report after 30000 ms, then every 30000 ms, until disconnect
						// cancels it or cleanup shuts the timer down.
						batteryFuture = timer.scheduleAtFixedRate(new BatteryReporter(),
								30 * 1000,
								30 * 1000,
								TimeUnit.MILLISECONDS);
					}					
					
					state = Connected;
					dispatcher.notifyReady(connection);
				} catch (Exception e) {
					// Got errors in post connection commands
					state = Disconnecting;

					// Disconnect first, then notify error
					transport.disconnect();
					state = Disconnected;

					cleanupConnection();

					dispatcher.notifyError(connection, e);
				}
			}
		});

		return true;
	}
	
	/**
	 * Initiates disconnection from a connected device.
	 */
	public void disconnect() {
		log("disconnect", "Disconnect called state: " + state);
		// Calling this again while disconnecting or after disconnect does nothing.
		synchronized (state) {
			if (state == Disconnected || state == Disconnecting) {
				return;
			}

			state = Disconnecting;
		}

		log("disconnect", "Disconnecting...");

		if (batteryReport && batteryFuture != null)	{
			batteryFuture.cancel(false);
		}

		pendingBuffers.clear();

		// The transport is closed on a separate thread; the reader also calls this method when its
		// stream ends.
		new DisconnectThread(this).start();
	}

	/**
	 * Returns the current state of the connection.
	 * 
	 * @return The current state of the connection (see {@link ConnectionState}).
	 */
	public ConnectionState getState() {
		return state;
	}

	Handler getHandler() {
		return handler;
	}

	Logger getLogger() {
		return transport != null ? transport.getLogger() : null;
	}

	Map<Integer, Command> getPendingCommands() {
		return pendingCommands;
	}

	/**
	 * Returns the current set of result types the connection is set to receive.
	 * 
	 * @return The current set of result types the connection is set to receive.
	 */
	public EnumSet<ResultType> getResultTypes() {
		return this.resultTypes;
	}

	/**
	 * Sends a command without waiting for its response. Does nothing unless the connection is connected.
	 * 
	 * @param command The command to send.
	 */
	public void sendCommand(String command) {
		sendCommandImpl(command, null, timeoutMs, false, null);
	}

	/**
	 * Sends a command and passes its response to the listener. Does nothing unless the connection is connected.
	 * 
	 * @param command The command to send.
	 * @param listener The callback to receive the response from the reader.
	 * @see ResponseListener#onResponse(DataManConnection, Response)
	 */
	public void sendCommand(String command, ResponseListener listener) {
		sendCommandImpl(command, null, timeoutMs, false, listener);
	}

	/**
	 * This entry point method can be used to send a command along with some optional data and receive a response.
	 * 
	 * @param command The command to send.
	 * @param data An optional array of data to append to the command.
	 * @param delayMs The time in ms to wait for the response.
	 * @param expectsResponse a value indicating whether the command should return a response
	 * @param listener The callback to receive the response from the reader.
	 * @see ResponseListener#onResponse(DataManConnection, Response)
	 */
	public void sendCommand(String command, byte[] data, int delayMs,
			boolean expectsResponse, ResponseListener listener) {
		sendCommandImpl(command, data, delayMs, expectsResponse, listener);
	}

	public void addStatusListener(final StatusListener listener) {
		dispatcher.registerStatusListener(listener);
	}

	public void addResetListener(final ResetListener listener) {
		dispatcher.registerResetListener(listener);
	}	
	
	public void addErrorListener(final ErrorListener listener) {
		dispatcher.registerErrorListener(listener);
	}

	public void addConnectingListener(final ConnectingListener listener) {
		dispatcher.registerConnectingListener(listener);
	}

	public void addImageListener(final ImageListener listener) {
		dispatcher.registerImageListener(listener);
	}

	public void addCommandErrorListener(final CommandErrorListener listener) {
		dispatcher.registerCommandErrorListener(listener);
	}

	public void addStringResultListener(final StringResultListener listener) {
		dispatcher.registerStringResultListener(listener);
	}
	
	public void addTextListener(final TextListener listener) {
		dispatcher.registerTextListener(listener);
	}

	public void addResultListener(final ResultListener listener) {
		dispatcher.registerResultListener(listener);
	}

	public void addServerEventListener(final ServerEventListener listener) {
		dispatcher.registerServerEventListener(listener);
	}

	/**
	 * The types are stored even when not connected, and are applied at the next connect.
	 */
	public void setResultTypesAsync(EnumSet<ResultType> types)	{
		if (state == Connected) {
			sendCommand("SET DATA.RESULT-TYPE " + resultTypeMask(types), null);
		}

		this.resultTypes = types;
	}

	private class BatteryReporter implements Runnable {
		@Override
		public void run() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for this action returns the current battery intent without
		// keeping a registration.
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		float level = (float)batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		float scale = (float)batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Truncated toward zero. Example: level 45 with scale 50 gives 90.
		int batteryPercent = (int)(level / scale * 100);

		sendCommand("SET MOBILE-DEVICE.BATTERY-STATE " + batteryPercent);

			log(BatteryReporter.class.getSimpleName(), "Reporting Battery Percent: " + batteryPercent);
		}
	}
}
