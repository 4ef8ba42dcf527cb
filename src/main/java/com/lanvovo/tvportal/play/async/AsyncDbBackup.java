/*
 * Copies the favourites SQLite database file, found through the context's database path, over a
 * single backup file in the app's files directory on a background thread. A failed copy is only
 * logged, and the String arguments given to execute are not read.
 */
package com.lanvovo.tvportal.play.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanvovo.tvportal.play.databases.FavoritesContentProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Copies the favourites database to a backup file of the app. */
public class AsyncDbBackup extends AsyncTask<String, Void, Void> {
    public static final String BACKUP_NAME = "favorites.db.bak";
    private final Context mContext;

    public AsyncDbBackup(Context context) {
        // Keeping the application context means a task that outlives the calling activity does not
        // hold that activity.
        mContext = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(String... params) {
        File database = mContext.getDatabasePath(FavoritesContentProvider.DATABASE_NAME);
        try {
            // REPLACE_EXISTING lets each backup overwrite the last one; without it a second backup
            // would throw FileAlreadyExistsException, which would be logged and leave the old copy
            // in place.
            Files.copy(database.toPath(), new File(mContext.getFilesDir(), BACKUP_NAME).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.w("AsyncDbBackup", e);
        }
        return null;
    }
}
