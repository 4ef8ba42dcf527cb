/*
 * Titles the screen with the Media passed as the "movie" extra, which must be present.
 */
package com.lanvovo.tvportal.play.activities;

import android.app.Activity;
import android.os.Bundle;

import com.lanvovo.tvportal.play.model.Media;

public class MovieActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(((Media) getIntent().getSerializableExtra("movie")).title);
    }
}
