package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;

/**
 * Builds the URLs of the central sync server from the system parameters: one of the three
 * configured addresses (url, port and complement), http or https as the secure connection flag
 * says. A sync request carries the header parameters, the process type ("tipo") and, last, the
 * package number ("pacote"), so a request for package 1 ends in "=1".
 */
public class SyncUrlBuilder {
	private final Context context;

	public SyncUrlBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Address of the url slot 1, 2 or 3, e.g. "https://sync.example:443/app". A port of 0 or less
	 * and an empty complement are left out.
	 */
	public String getBaseUrl(int urlIndex) {
		SystemParameters parameters = getSystemParameters();
		String url;
		int port;
		String complement;

		// Any index other than 2 or 3 falls back to slot 1.
		switch (urlIndex) {
			case 2:
				url = parameters.getUrl2();
				port = parameters.getPort2();
				complement = parameters.getComplement2();
				break;
			case 3:
				url = parameters.getUrl3();
				port = parameters.getPort3();
				complement = parameters.getComplement3();
				break;
			default:
				url = parameters.getUrl1();
				port = parameters.getPort1();
				complement = parameters.getComplement1();
				break;
		}

		StringBuilder baseUrl = new StringBuilder();
		// One flag decides the scheme for all three slots.
		baseUrl.append(parameters.isSecureConnection() ? "https://" : "http://");
		baseUrl.append(url);
		// With no port written, the default port of the scheme is used.
		if (port > 0) {
			baseUrl.append(':').append(port);
		}
		// Null or empty complement adds no trailing slash.
		if (!TextUtils.isEmpty(complement)) {
			baseUrl.append('/').append(complement);
		}
		return baseUrl.toString();
	}

	/**
	 * URL of one package of a sync on the current url slot (slot 1 when none was chosen).
	 */
	public String buildUrl(int packageNumber, int processType, SyncHeader header) {
		int urlIndex = getSystemParameters().getCurrentUrlIndex();
		// An unset or out-of-range index, such as 0 or 4, uses slot 1.
		if (urlIndex < 1 || urlIndex > 3) {
			urlIndex = 1;
		}

		return getBaseUrl(urlIndex)
				+ "?" + header.toUrlParametersString()
				+ "&tipo=" + processType
				+ "&pacote=" + packageNumber;
	}

	/**
	 * URL of a request without header on the given url slot, such as the communication test (99).
	 */
	public String buildUrl(int processType, int urlIndex) {
		return getBaseUrl(urlIndex) + "?tipo=" + processType;
	}

	private SystemParameters getSystemParameters() {
		return new SystemParametersService(context).getSystemParameters();
	}
}
