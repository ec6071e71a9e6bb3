/*
 * Static helpers for networking and sharing. Using one shared OkHttpClient, openStream issues a
 * blocking GET, readStream drains a stream into bytes, and fetchText combines the two into UTF-8
 * text. slugify turns a title into a lowercase dash-separated slug. sendFeedbackEmail opens a mail
 * chooser with device and version details in the body.
 */
package com.milero.app.ragereader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.milero.app.dolan.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetUtils {
    /**
     * One client is shared by every request made through this class.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * For example, "Hello World!" becomes " hello world!?.\/\ ", then " hello world ? \/\ ", and
     * then the stripped form "hello world" before the dashes give "hello-world". The appended
     * suffix is removed entirely along the way.
     */
    public static String slugify(String title) {
        String slug = title + "?.\\/\\";
        slug = slug.toLowerCase();
        slug = " " + slug + " ";
        slug = slug.replaceAll("[\\.\\!]", " "); // dots and exclamation marks become spaces
        // Anything outside ASCII letters, digits, space and dash is removed, so "café" becomes
        // "caf".
        slug = slug.replaceAll("[^a-zA-Z0-9 \\-]", ""); // kill illegal, leave space & dash
        slug = slug.replaceAll("\\s+", " "); // single space
        slug = slug.trim();
        slug = slug.replaceAll("\\s+", "-"); // single dash
        // Dashes already in the title can sit next to new ones, so runs of dashes are collapsed.
        // For example, "a - b" becomes "a-b".
        slug = slug.replaceAll("[-]+", "-"); // single dash
        return slug;
    }

    public static void sendFeedbackEmail(Context ctx) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String appName = ctx.getString(R.string.app_name_short);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{ctx.getString(R.string.email_address)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                ctx.getString(R.string.email_subject, appName));
        // The body starts as blank lines. It is replaced below when package info can be read.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                "\n\n\n\n\n");

        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String info = "\n\n\n\n_____DEBUG_INFO__START_____";
            info += "\nPackage: " + ctx.getPackageName();
            info += "\nVersion Code: " + String.valueOf(pInfo.versionCode);
            info += "\nVersion Name: " + pInfo.versionName;
            info += "\nAndroid Market: " + Market.currentMarket();
            info += "\nAndroid Version: " + android.os.Build.VERSION.RELEASE;
            info += "\nAndroid SDK: " + android.os.Build.VERSION.SDK_INT;
            info += "\nDevice Name: " + android.os.Build.MANUFACTURER
                    + " / "
                    + android.os.Build.BRAND + " / " + android.os.Build.MODEL + " / "
                    + android.os.Build.PRODUCT;
            info += "\n_____DEBUG_INFO____END_____";
            // This overwrites the earlier EXTRA_TEXT, so the debug block with its leading blank
            // lines becomes the whole body.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                    info);
        } catch (PackageManager.NameNotFoundException e) {
            // squash
        }

        // A chooser is shown so the user picks which app sends the mail.
        ctx.startActivity(Intent.createChooser(emailIntent, ctx.getString(R.string.send_mail)));
    }

    /**
     * Reads 4 KB chunks until read() returns -1 and collects them in memory. The stream is left
     * open for the caller to close.
     */
    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int inputLength = -1;
        while ((inputLength = is.read(buff)) != -1) {
            bo.write(buff, 0, inputLength);
        }
        return bo.toByteArray();
    }

    public static InputStream openStream(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // execute() blocks until the response arrives, so this has to run off the UI thread. The
        // returned body stream is the caller's to close.
        Response response = httpClient.newCall(request).execute();

        InputStream stream = response.body().byteStream();
        return stream;
    }

    /**
     * Returns the decoded body, or an empty string on any failure, never null. The stream is
     * closed in the finally block on both paths.
     */
    public static String fetchText(String url) {
        InputStream is = null;

        try {
            is = NetUtils.openStream(url);

            byte[] buff = NetUtils.readStream(is);
            return new String(buff, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // squash
                }
            }
        }

        return "";
    }
}
