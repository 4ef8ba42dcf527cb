/*
 * Sends one GET request off the main thread that reports the stored user id and a media id to an
 * address built from the bundle's "endpoint" format string. The response code is only logged, an
 * I/O failure is logged as a warning, and the caller receives no result either way.
 */
package com.lanvovo.tvportal.play.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lanvovo.tvportal.play.utils.ApiUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Reports the user and the media to the app's API endpoint that the bundle carries. */
public class ShowIdentifier extends AsyncTask<Void, Void, Void> {
    private final Context mContext;
    private final Bundle mArgs;

    public ShowIdentifier(Context context, Bundle args) {
        mContext = context;
        mArgs = args;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The endpoint's first two placeholders take the URL-encoded user id and then the media
        // id. For example, "...?userid=%s&id=%s" with user "u1" and id "5" gives
        // "...?userid=u1&id=5". With no saved user id the first slot is filled with an empty
        // string.
        String url = String.format(mArgs.getString("endpoint"),
                URLEncoder.encode(ApiUtils.getUserId(mContext), StandardCharsets.UTF_8),
                URLEncoder.encode(mArgs.getString("id"), StandardCharsets.UTF_8));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Reading the response code is what actually sends the request, because openConnection
            // alone does not connect.
            Log.i("ShowIdentifier", url + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            Log.w("ShowIdentifier", e);
        }
        return null;
    }
}
