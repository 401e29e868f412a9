/*
 * Sends raw XML content to the printer app as an ACTION_SEND intent of type text/umovme, tagged
 * with the "nfe" print type. If that app is not installed, it runs the download-printer action
 * instead. Exceptions are printed and swallowed.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.util.UMovUtils;

public class ActionGetAndShareMultimediaXML extends LinkedAction {


	private static final String IS_PRINT_MULTIMEDIA_XML = "isPrintMultimediaXML";
	/**
	 * Public print-type value, sent under the XML_PRINT_TYPE extra key.
	 */
	public static final String NFE_PRINT = "nfe";
	private static final String XML_PRINT_TYPE = "xmlImpressType";
	private static final String XML_CONTENT = "xmlContent";
	private final String xmlContent;

	public ActionGetAndShareMultimediaXML(Activity activity, String xmlContent) {
		super(activity, true);
		this.xmlContent = xmlContent;
	}

	@Override
	public void doAction() {
		try {
			if (UMovUtils.isAppInstalled(getActivity(), "me.zenromex.umovprinterandroid")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				// The value of this flag is its own key string, not a Boolean, so a receiver has
				// to read it as a String extra.
				intent.putExtra(IS_PRINT_MULTIMEDIA_XML, IS_PRINT_MULTIMEDIA_XML);
				intent.putExtra(XML_PRINT_TYPE, NFE_PRINT);
				intent.putExtra(XML_CONTENT, xmlContent);
				intent.setType("text/umovme");
				getActivity().startActivity(intent);
			} else {
				ActionDownloadUmovPrinter actionDownloadUmovPrinter = new ActionDownloadUmovPrinter(getActivity());
				actionDownloadUmovPrinter.executeOnCurrentThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

}
