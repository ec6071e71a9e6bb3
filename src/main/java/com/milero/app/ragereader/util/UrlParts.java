/*
 * Splits a listing URL of the form "<url>.json?t=<time>" into its endpoint and time value.
 */
package com.milero.app.ragereader.util;

class UrlParts {
    String time;
    String url;

    private UrlParts() {

    }

    // splits "<url>.json?t=<time>" into the url and the time value
    public static UrlParts parse(String listingUrl) {
        String time = null;
        String url = listingUrl.replaceAll(".json", "");
        // For example, "r/pics/top.json?t=week" gives url "r/pics/top" and time "week". Without
        // "?t=", the time stays null and the whole string is the url.
        String[] parts = url.split("\\?t=");
        if (parts.length == 2) {
            time = parts[1];
            url = parts[0];
        }
        UrlParts r = new UrlParts();
        r.url = url;
        r.time = time;
        return r;
    }
}
