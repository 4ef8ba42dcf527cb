/*
 * Answers whether a favourite with exactly the given title is stored, by querying the favourites
 * provider and counting the matching rows; the cursor is closed whether counting succeeds or
 * throws.
 */
package com.lanvovo.tvportal.play.utils;

import android.content.Context;
import android.database.Cursor;

import com.lanvovo.tvportal.play.databases.FavoritesContentProvider;

public class AppUtils {

    public static boolean isFavorite(Context context, String title) {
        Cursor cursor = context.getContentResolver().query(FavoritesContentProvider.CONTENT_URI,
                null, "title = ?", new String[]{title}, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
