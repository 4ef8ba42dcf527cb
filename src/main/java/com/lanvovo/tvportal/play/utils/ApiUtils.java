package com.lanvovo.tvportal.play.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lanvovo.tvportal.play.model.Media;

public class ApiUtils {

    /** The user id saved in the preferences, empty when none is. */
    public static String getUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", "");
    }

    /** The media's id, the last part of its link, for the app's API. */
    public static Bundle bundleFromMedia(Media media) {
        Bundle bundle = new Bundle();
        // For the link "/item/gone" the id is "gone". A link with no path segments gives null.
        bundle.putString("id", Uri.parse(media.link).getLastPathSegment());
        return bundle;
    }
}
