package com.cyvavik.umovandroid.util

import android.os.Build
import android.text.TextUtils
import android.util.Patterns
import com.cyvavik.umovandroid.model.Location
import com.cyvavik.umovandroid.service.PhoneParametersService
import java.util.Locale
import java.util.regex.Pattern

object ValidateUtils {

    @JvmField
    val instance = this
    private val youtubeScheme = "vnd.youtube"

    /**
     * Accepts "12345-678" or eight plain digits, with nothing else around them.
     */
    private val zipCodePattern = Pattern.compile("^([0-9]{5}[-][0-9]{3})$|^([0-9]{8})$")

    /**
     * Whether the consumer's {@param value} is a valid email.
     *
     * @param value The value to check.
     * @return Whether the consumer's {@param value} is a valid email.
     */
    fun checkIfEmailValid(value: String): Boolean {
        return if (TextUtils.isEmpty(value.trim())) false else Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches()
    }

    /**
     * Only the form "lat,lon" is checked, and numbers of any size pass, so "200,-999" matches.
     */
    private val geocoordinatePattern = Pattern.compile("^(\\-?\\d+(\\.\\d+)?),\\s*(\\-?\\d+(\\.\\d+)?)$")

    /**
     * Whether the consumer's {@param value} is a valid Geocoordinate.
     *
     * @param value The value to check.
     * @return Whether the consumer's {@param value} is a valid Geocoordinate.
     */
    fun checkIfGeocoordinate(value: String): Boolean {
        // trim with it <= ' ' removes control characters as well as spaces.
        return geocoordinatePattern.matcher(value.trim { it <= ' ' }).find()
    }

    fun checkLocationIfHasStreetAndCity(location: Location): Boolean {
        return !TextUtils.isEmpty(location.street) && !TextUtils.isEmpty(location.city)
    }

    /**
     * True when every digit in the value is the same digit; other characters are skipped and a
     * value without digits passes.
     */
    fun isOnlyOneDigit(value: String): Boolean {
        // NUL marks that no digit has been seen yet.
        var lastValue = 0.toChar()
        for (c in value.toCharArray()) {
            if (Character.isDigit(c)) {
                if (lastValue.toInt() != 0 && lastValue != c) {
                    return false
                }
                lastValue = c
            }
        }
        return true
    }

    fun isUsingMockLocation(location: android.location.Location?, phoneParametersService: PhoneParametersService?): Boolean {
        // Se a localização for NULL ou não vier de um provedor mock, retorna a configuração se está ativada
        // ou desativada de erro de GPS como MOCK.
        synchronized(this) {
            // isFromMockProvider exists only from API 18. A null service counts as no mock.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location != null && location.isFromMockProvider) true else phoneParametersService?.mockGpsIsEnable(true) ?: false
        }
    }

    fun isYoutubeUrlOpenInApp(url: String): Boolean {
        // Matches the scheme prefix without regard to case, for example "VND.YOUTUBE:abc".
        return url.startsWith(youtubeScheme, true)
    }

    /**
     * Verifica se os provedores de GPS estão desativados.
     * @return boolean    true se todos os provedores estiverem desativados.
     */
    fun isAllGpsProvidersDisabled(phoneParametersService: PhoneParametersService) = !phoneParametersService.isGPSEnabled && !phoneParametersService.isNetworkEnabled

    fun isEnUsLocale(locale: String): Boolean {
        // Compares against "en_US" without regard to case; "en-US" with a hyphen does not match.
        return "${Locale.US.language}_${Locale.US.country}".equals(locale, true)
    }

    fun inPtBrLocale(locale: String): Boolean {
        return "pt_BR".equals(locale, true)
    }

}
