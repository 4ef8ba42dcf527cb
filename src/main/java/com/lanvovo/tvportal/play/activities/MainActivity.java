package com.lanvovo.tvportal.play.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.SearchView;

import com.lanvovo.tvportal.play.R;
import com.lanvovo.tvportal.play.fragments.MediaFragment;

/** The app's screen: the movies and the TV shows, and a search over both. */
public class MainActivity extends FragmentActivity {
    public static SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final FragmentManager fragments = getSupportFragmentManager();
        if (savedInstanceState == null) {
            fragments.beginTransaction()
                    .add(R.id.movies, MediaFragment.newInstnace(true))
                    .add(R.id.tv_shows, MediaFragment.newInstnace(false))
                    .commit();
        }
        mSearchView = (SearchView) findViewById(R.id.search);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ((MediaFragment) fragments.findFragmentById(R.id.movies)).search(true, query);
                ((MediaFragment) fragments.findFragmentById(R.id.tv_shows)).search(false, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }
}
