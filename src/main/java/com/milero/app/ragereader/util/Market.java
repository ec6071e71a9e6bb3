/*
 * Chooses store-specific strings: the store URI, the version-check URL and share-text links. It
 * decides from two boolean resources read through the application instance. Every lookup goes
 * through currentMarket, and each fallback branch uses the Google strings.
 */
package com.milero.app.ragereader.util;

import android.content.res.Resources;

import com.milero.app.dolan.R;
import com.milero.app.ragereader.MainApp;

public class Market {
    /**
     * Returns the store URI string for the active market.
     */
    public static String getStoreUri() {
        String storeUri = "";
        MarketType mt = currentMarket();
        switch (mt) {
            case GOOGLE:
                storeUri = MainApp.instance.getResources().getString(R.string.google_uri);
                break;

            case AMAZON:
                storeUri = MainApp.instance.getResources().getString(R.string.amazon_uri);
                break;

            default:
                storeUri = MainApp.instance.getResources().getString(R.string.google_uri);
                break;
        }

        return storeUri;
    }

    /**
     * VersionCheckTask downloads from this URL.
     */
    public static String getVersionUrl() {
        String versionUrl = "";
        MarketType mt = currentMarket();
        switch (mt) {
            case GOOGLE:
                versionUrl = MainApp.instance.getResources().getString(R.string.google_version_url);
                break;

            case AMAZON:
                versionUrl = MainApp.instance.getResources().getString(R.string.amazon_version_url);
                break;

            default:
                versionUrl = MainApp.instance.getResources().getString(R.string.google_version_url);
                break;
        }

        return versionUrl;
    }

    /**
     * Formats the long share signature with the short app name. It then appends the market's share
     * link, separated by a space.
     */
    public static String getLongShareText() {
        String appName;
        int linkId;

        Resources res = MainApp.instance.getResources();
        appName = res.getString(R.string.app_name_short);
        String signature = res.getString(R.string.long_share_sig, appName);
        MarketType mt = currentMarket();
        switch (mt) {
            case GOOGLE:
                linkId = R.string.google_bitly;
                break;

            case AMAZON:
                linkId = R.string.amazon_bitly;
                break;

            default:
                linkId = R.string.google_bitly;
                break;
        }

        // The result starts with a space and a blank line, so it can be appended after other
        // shared text.
        return " \n\n" + signature + " " + MainApp.instance.getResources().getString(linkId);
    }

    /**
     * This matches getLongShareText except that it uses the short signature resource.
     */
    public static String getShortShareText() {
        String appName;
        int linkId;

        Resources res = MainApp.instance.getResources();
        appName = res.getString(R.string.app_name_short);
        String signature = res.getString(R.string.short_share_sig, appName);
        MarketType mt = currentMarket();
        switch (mt) {
            case GOOGLE:
                linkId = R.string.google_bitly;
                break;

            case AMAZON:
                linkId = R.string.amazon_bitly;
                break;

            default:
                linkId = R.string.google_bitly;
                break;
        }

        return " \n\n" + signature + " " + MainApp.instance.getResources().getString(linkId);
    }

    /**
     * The Amazon flag is checked first, so it wins when both flags are true. When neither is set,
     * the result is GOOGLE.
     */
    public static MarketType currentMarket() {
        Resources res = MainApp.instance.getResources();
        if(res.getBoolean(R.bool.amazon_market))
            return MarketType.AMAZON;

        if(res.getBoolean(R.bool.google_market))
            return MarketType.GOOGLE;

        return MarketType.GOOGLE;
    }
}
