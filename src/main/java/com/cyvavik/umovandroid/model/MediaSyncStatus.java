/*
 * Holds upload progress values that are set one by one. Fields start at 0 or null, and nothing
 * here checks that packageNumber stays within totalPackagesCount or that the counts are
 * non-negative.
 */
package com.cyvavik.umovandroid.model;

/**
 * Progress of the media upload: which media and package are being sent, how many remain, the
 * package size and the network in use.
 */
public class MediaSyncStatus {

	/**
	 * Example: with currentMediaIndex 2, remainingMediasCount 3 and packageNumber 4 of
	 * totalPackagesCount 10, the object stores only these numbers. Any percentage or label is
	 * worked out by whoever reads them.
	 */
	private int currentMediaIndex;
	private int remainingMediasCount;
	private int packageNumber;
	private int totalPackagesCount;
	/**
	 * maxPackageSize is an int that starts at 0 until set; no unit or minimum is enforced here.
	 */
	private int maxPackageSize;
	private String network;

	public int getCurrentMediaIndex() {
		return currentMediaIndex;
	}

	public void setCurrentMediaIndex(int currentMediaIndex) {
		this.currentMediaIndex = currentMediaIndex;
	}

	public int getRemainingMediasCount() {
		return remainingMediasCount;
	}

	public void setRemainingMediasCount(int remainingMediasCount) {
		this.remainingMediasCount = remainingMediasCount;
	}

	public int getPackageNumber() {
		return packageNumber;
	}

	public void setPackageNumber(int packageNumber) {
		this.packageNumber = packageNumber;
	}

	public int getTotalPackagesCount() {
		return totalPackagesCount;
	}

	public void setTotalPackagesCount(int totalPackagesCount) {
		this.totalPackagesCount = totalPackagesCount;
	}

	public int getMaxPackageSize() {
		return maxPackageSize;
	}

	public void setMaxPackageSize(int maxPackageSize) {
		this.maxPackageSize = maxPackageSize;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}
}
