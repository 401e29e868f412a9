package com.cyvavik.umovandroid.type;

/**
 * Outside applications the app offers to download and install; the name is the file name the
 * apk is saved under.
 */
public enum ApplicationDownloadType {
	/**
	 * Ids are not looked up in this enum. Keep each file name unique, since it names the saved
	 * apk.
	 */
	BARCODE_SCANNER(1, "BarcodeScanner.apk"),
	QRDROIDZAPPER(2, "QRDroidZapper.apk"),
	SCAN(3, "Scan.apk"),
	UMOV_PRINTER(4, "UMovPrinter.apk"),
	SEND_SMS_SERVICE(5, "SendSMSService.apk"),
	UMOV_LABEL_PRINTER(6, "UMovLabelPrinter.apk");

	private final int id;
	private final String name;

	ApplicationDownloadType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
