/*
 * Downloads the two configurable logos when system parameters flag them, saves each accepted image
 * and clears its flag, then writes the parameters back. downloadImages loads the parameters first
 * because both logo steps read them from the field.
 */
package com.cyvavik.umovandroid.sync;

import android.content.Context;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;

public class ImageSync {

    private final Context context;
    private SystemParameters parameters;

    public ImageSync(Context context) {
        this.context = context;
    }

    private byte[] downloadImageData(SystemParameters parameters, String logoUrl) {

        byte[] logo = null;
        HttpConnectorResult result = new HttpConnector(context).connectAndGetResponseAsByteArray(logoUrl);

        if (result.isSuccess()) {

            logo = result.getReceivedDataByteArrayFormat();
            // The limit is the photo field maximum times 1000, so 500 allows up to 500000 bytes; a
            // larger image is dropped.
            int sizeAllow = parameters.getPhotoSectionFieldMaxSize() * 1000;
            if (logo.length > sizeAllow) {
                logo = null;
            }
        }

        return logo;
    }

    private void downloadLogo1() {

        if (parameters.mustDownloadLogo1()) {

            byte[] image = downloadImageData(this.parameters, parameters.getUrlLogo1());

            if (image != null) {
                new MultimediaLinksService(context).saveLogo(image, "LOGO_1");
                // The flag is cleared only after a successful save, so a failed or oversized
                // download is tried again on a later run.
                parameters.setMustDownloadLogo1(false);
            }
        }
    }

    private void downloadLogo2() {

        if (parameters.mustDownloadLogo2()) {

            byte[] image = downloadImageData(this.parameters, parameters.getUrlLogo2());

            if (image != null) {
                new MultimediaLinksService(context).saveLogo(image, "LOGO_2");
                parameters.setMustDownloadLogo2(false);
            }
        }
    }

    public void downloadImages() {

        SystemParametersService systemParametersService = new SystemParametersService(context);
        this.parameters = systemParametersService.getSystemParameters();

        downloadLogo1();
        downloadLogo2();

        // Saves the parameters even when neither logo changed.
        systemParametersService.update(this.parameters);
    }
}
