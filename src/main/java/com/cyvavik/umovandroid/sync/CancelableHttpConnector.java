package com.cyvavik.umovandroid.sync;

import android.content.Context;

/**
 * HttpConnector for the sync requests. connect runs the request on a worker thread and waits for
 * it, so that cancel() can release the waiting sync at once; the result then reads as canceled.
 * connectWithoutThread runs the request on the calling thread, for the syncs that already run in
 * the background.
 */
public class CancelableHttpConnector extends HttpConnector {
	/**
	 * Volatile because cancel() is called from another thread than the one waiting in connect.
	 */
	private volatile boolean canceled;

	public CancelableHttpConnector(Context context) {
		super(context);
	}

	public void cancel() {
		canceled = true;
	}

	@Override
	public HttpConnectorResult connect(final String url, final String dataToSend, final int timeOut, final int retryCount, final boolean needCompress) {
		// The array lets the worker hand its result back to the waiting thread.
		final HttpConnectorResult[] result = new HttpConnectorResult[1];

		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				result[0] = connectWithoutThread(url, dataToSend, timeOut, retryCount, needCompress);
			}
		});
		worker.start();

		while (worker.isAlive() && !canceled) {
			try {
				// Waiting in 100 ms steps lets a cancel be noticed within about 100 ms.
				worker.join(100);
			} catch (InterruptedException e) {
				// An interrupt of the waiting thread counts as a cancel.
				canceled = true;
			}
		}

		// The worker keeps running and its result is dropped. The flag is never reset, so later
		// calls on this instance return canceled at once.
		if (canceled) {
			HttpConnectorResult canceledResult = new HttpConnectorResult();
			canceledResult.setSuccess(false);
			canceledResult.setCanceled(true);
			return canceledResult;
		}

		// Null when the request threw on the worker thread.
		return result[0];
	}

	public HttpConnectorResult connectWithoutThread(String url, String dataToSend, int timeOut, int retryCount, boolean needCompress) {
		return super.connect(url, dataToSend, timeOut, retryCount, needCompress);
	}
}
