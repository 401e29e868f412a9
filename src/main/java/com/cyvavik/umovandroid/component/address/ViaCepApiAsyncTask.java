package com.cyvavik.umovandroid.component.address;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Looks up a Brazilian postal code (CEP) in the postal code service whose address the settings
 * give (postalCodeUrl): GET {postalCodeUrl}/{8 digits}/json/, answered with the ViaCEP JSON
 * (logradouro, complemento, bairro, localidade, uf, or "erro" for an unknown code).
 */
public class ViaCepApiAsyncTask {

    /**
     * The service returns no country, and every code it knows is Brazilian.
     */
    private static final String BRAZIL = "Brasil";

    private static class ViaCepResponse {
        @SerializedName("cep")
        String zipCode;
        @SerializedName("logradouro")
        String street;
        @SerializedName("complemento")
        String complement;
        @SerializedName("bairro")
        String neighborhood;
        @SerializedName("localidade")
        String city;
        @SerializedName("uf")
        String state;
        /**
         * Typed as Object so any JSON value is accepted; a non-null value alone marks an unknown
         * code.
         */
        @SerializedName("erro")
        Object error;
    }

    private String buildUrl(String zipCode) {
        String baseUrl = new SettingsPropertiesService(UMovApplication.getInstance()).getSettingsProperties().getPostalCodeUrl();
        // A trailing slash is dropped so the path never gets "//".
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        // Every non-digit is removed: "90000-000" gives ".../90000000/json/". A code with no
        // digits gives an empty segment.
        return baseUrl + "/" + zipCode.replaceAll("\\D", "") + "/json/";
    }

    /**
     * The request runs on its own thread, as the network may not be used from the main thread,
     * and the caller waits for it. Null when the code is unknown or the service cannot be reached.
     */
    public UMovAddress getAddress(final String zipCode) {
        FutureTask<UMovAddress> lookup = new FutureTask<UMovAddress>(new Callable<UMovAddress>() {
            @Override
            public UMovAddress call() {
                return lookUp(zipCode);
            }
        });
        // A new thread for each call; get() blocks the caller until the request ends, with no
        // timeout of its own.
        new Thread(lookup).start();
        try {
            return lookup.get();
        } catch (InterruptedException | ExecutionException e) {
            // An interrupt or an exception thrown in lookUp, such as malformed JSON, gives null
            // like an unknown code.
            return null;
        }
    }

    private UMovAddress lookUp(String zipCode) {
        HttpConnectorResult result = new HttpConnector(UMovApplication.getInstance()).connectAndGetResponseAsByteArray(buildUrl(zipCode));
        // A failed request or a missing body counts as an unreachable service.
        if (!result.isSuccess() || result.getReceivedDataByteArrayFormat() == null) {
            return null;
        }
        // Decoded as UTF-8 so accented street and city names survive.
        String json = new String(result.getReceivedDataByteArrayFormat(), Charset.forName("UTF-8"));
        ViaCepResponse response = new Gson().fromJson(json, ViaCepResponse.class);
        // An empty body makes Gson return null.
        if (response == null || response.error != null) {
            return null;
        }
        UMovAddress address = new UMovAddress();
        address.setZipCode(response.zipCode);
        address.setStreet(response.street);
        address.setComplement(response.complement);
        address.setNeighborhood(response.neighborhood);
        address.setCity(response.city);
        address.setState(response.state);
        address.setCountry(BRAZIL);
        return address;
    }
}
