package com.lanvovo.tvportal.play.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.lanvovo.tvportal.play.R;
import com.lanvovo.tvportal.play.fragments.MediaFragment;

/** The app's screen: the movies and the TV shows, a page each, and a search over both. */
public class MainActivity extends FragmentActivity {
    /**
     * Static, so each onCreate replaces it with a new view.
     */
    public static SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final MediaFragment movies = MediaFragment.newInstance(true);
        final MediaFragment tvShows = MediaFragment.newInstance(false);
        // the pager tells the fragment on screen that it is the one the user sees
        ((ViewPager) findViewById(R.id.pager)).setAdapter(
                new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // Position 0 is movies, 1 is TV shows.
                        return position == 0 ? movies : tvShows;
                    }

                    @Override
                    public int getCount() {
                        return 2;
                    }
                });
        // the search sits in the action bar, collapsed until the user opens it
        mSearchView = new SearchView(this);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting searches both pages with the same query. Returning true marks the
                // submit as handled.
                movies.search(true, query);
                tvShows.search(false, query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves typing to the SearchView's default handling, so nothing is searched
                // until submit.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onCreate runs before this, so mSearchView exists. COLLAPSE_ACTION_VIEW shows only the
        // icon until it is tapped.
        menu.add(R.string.search).setIcon(android.R.drawable.ic_menu_search)
                .setActionView(mSearchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return super.onCreateOptionsMenu(menu);
    }
}
