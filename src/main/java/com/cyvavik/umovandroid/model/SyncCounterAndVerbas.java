package com.cyvavik.umovandroid.model;

/**
 * The sync counter, stamped on every record sent, and the verbas value received from the server.
 */
public class SyncCounterAndVerbas {

	/**
	 * Plain holder; nothing here advances the counter.
	 */
	private long syncCounter;
	/**
	 * Kept as received; this class does not interpret it.
	 */
	private long verbas;

	public long getSyncCounter() {
		return syncCounter;
	}

	public void setSyncCounter(long syncCounter) {
		this.syncCounter = syncCounter;
	}

	public long getVerbas() {
		return verbas;
	}

	public void setVerbas(long verbas) {
		this.verbas = verbas;
	}
}
