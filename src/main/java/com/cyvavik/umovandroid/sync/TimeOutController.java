package com.cyvavik.umovandroid.sync;

/**
 * Measures a time limit, in seconds, from start() on; wasTimeOutExceeded tells whether it has
 * passed. Before start() and after stop() the limit never counts as exceeded.
 */
public class TimeOutController {
	private final long timeOutInMillis;
	private long startTime;
	private boolean running;

	public TimeOutController(int timeOutInSeconds) {
		// Widened to long before multiplying, so large second counts cannot overflow int; 30
		// seconds gives 30000 ms.
		this.timeOutInMillis = timeOutInSeconds * 1000L;
	}

	public void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean wasTimeOutExceeded() {
		// Strictly greater, so exactly at the limit does not yet count as exceeded.
		return running && System.currentTimeMillis() - startTime > timeOutInMillis;
	}
}
