/*
 * Robolectric tests of MainActivity's two MediaFragment pages, movies at position 0 and TV shows
 * at 1, against one stub server per class. The tests inspect the server's requests and favourites.
 * They cover paged loading, proxy use, search, genre and year filters, opening an item, favourites
 * with backup and reporting, and the info dialog. waitFor, also used by other test classes,
 * advances the main looper in steps until a condition holds.
 */
package com.lanvovo.tvportal.play.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvovo.tvportal.play.R;
import com.lanvovo.tvportal.play.activities.MainActivity;
import com.lanvovo.tvportal.play.activities.MovieActivity;
import com.lanvovo.tvportal.play.activities.TVShowActivity;
import com.lanvovo.tvportal.play.async.AsyncDbBackup;
import com.lanvovo.tvportal.play.databases.FavoritesContentProvider;
import com.lanvovo.tvportal.play.model.Media;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {
    static StubServer server;
    MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs up to 300 rounds of 50 ms looper time plus 10 ms real sleep, so background loaders get
     * about 3 s of real time and 15 s of looper time before the final assert fails.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the app's screen and waits for the movies to show. */
    GridView launch() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = grid(MOVIES);
        // A child count above zero means the items are laid out as views, not just held by the
        // adapter.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    static final int MOVIES = 0, SHOWS = 1;

    /**
     * Fragments are found by the tag FragmentPagerAdapter gives each page, with the page as the
     * position.
     */
    MediaFragment fragment(int page) {
        return (MediaFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    GridView grid(int page) {
        return fragment(page).getView().findViewById(android.R.id.list);
    }

    static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((com.lanvovo.tvportal.play.model.Media) grid.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    /** Chooses an item of the context menu of the entry at the position. */
    void contextMenu(GridView grid, int position, int item) {
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from the adapter position.
        grid.showContextMenuForChild(grid.getChildAt(position - grid.getFirstVisiblePosition()));
        // Item 0 of the menu adds a favourite and item 1 shows the info, as the tests below use
        // them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void browseLoadsBothListsPageByPage() throws Exception {
        GridView movies = launch();
        GridView shows = grid(SHOWS);
        // The stub serves 6 movies and 5 TV shows, which together take more than the first page.
        waitFor(() -> movies.getAdapter().getCount() == 6 && shows.getAdapter().getCount() == 5);
        assertEquals("The Long Road", titles(movies).get(0));
        assertEquals("Station Nine", titles(shows).get(0));
        assertEquals(android.view.View.GONE,
                fragment(MOVIES).getView().findViewById(R.id.progressBar).getVisibility());
        // This request proves a second page was fetched, with offset 2 appended to the featured
        // endpoint.
        assertTrue(server.requests.contains("http://www.primewire.ag/index.php?sort=featured&page=2"));

        ((android.view.View) grid(MOVIES).getParent()).performClick(); // a tap reloads
        assertEquals(android.view.View.VISIBLE,
                fragment(MOVIES).getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void unreachableSiteIsRetriedThroughTheNextProxy() throws Exception {
        // commit writes synchronously, so the setting is stored before the loader reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("use_proxy", true).commit();
        MediaFragment.mTriedAttempts = 3; // the last proxy, an https one, is out of reach
        GridView movies = launch();
        waitFor(() -> movies.getAdapter().getCount() == 6);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("http://primewire")));
    }

    @Test
    public void searchGoesToBothLists() throws Exception {
        GridView movies = launch();
        GridView shows = grid(SHOWS);
        // Expanding the first menu item's action view creates the search view that the static
        // MainActivity.mSearchView then holds.
        shadowOf(activity).getOptionsMenu().getItem(0).expandActionView();
        // Submitting true runs the search at once on both pages.
        MainActivity.mSearchView.setQuery("harbour", true);
        waitFor(() -> titles(movies).equals(List.of("Night Harbour"))
                && titles(shows).equals(List.of("Harbour Lights")));

        MainActivity.mSearchView.setQuery("no such title", true);
        // With no results, the movies page shows an empty list, the empty_tv_shows text and an
        // unchecked proxy box.
        waitFor(() -> movies.getAdapter().getCount() == 0
                && fragment(MOVIES).getView().findViewById(R.id.checkBox1) != null);
        TextView text = fragment(MOVIES).getView().findViewById(R.id.text1);
        assertEquals(activity.getString(R.string.empty_tv_shows), text.getText().toString());
        CheckBox useProxy = fragment(MOVIES).getView().findViewById(R.id.checkBox1);
        assertFalse(useProxy.isChecked());
        // Ticking the box stores use_proxy as true in the default preferences.
        useProxy.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("use_proxy", false));
    }

    @Test
    public void genreAndYearFilterTheLists() throws Exception {
        GridView movies = launch();
        GridView shows = grid(SHOWS);
        fragment(MOVIES).searchgenre(true, "Comedy");
        fragment(SHOWS).searchyear(false, "2015");
        waitFor(() -> titles(movies).equals(List.of("Paper Moons", "Glass Garden"))
                && titles(shows).equals(List.of("Harbour Lights")));

        MediaFragment notAdded = MediaFragment.newInstance(false);
        // A fragment not yet added still writes the filter into its arguments' endpoint.
        notAdded.searchyear(false, "2015"); // kept for when it is added
        assertTrue(notAdded.getArguments().getString("medialoader:endpoint").contains("year=2015"));
    }

    @Test
    public void tapOpensMovieOrShowScreen() throws Exception {
        GridView movies = launch();
        GridView shows = grid(SHOWS);
        movies.performItemClick(movies.getChildAt(0), 0, 0);
        // peek waits without consuming the intent, so getNextStartedActivity can still read it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent movie = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("The Long Road",
                Robolectric.buildActivity(MovieActivity.class, movie).setup().get().getTitle());

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> shows.getChildCount() > 0);
        shows.performItemClick(shows.getChildAt(0), 0, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(TVShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("Station Nine",
                Robolectric.buildActivity(TVShowActivity.class, show).setup().get().getTitle());
    }

    int favouriteCount() {
        // try-with-resources closes the cursor even when counting throws.
        try (Cursor cursor = activity.getContentResolver()
                .query(FavoritesContentProvider.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void favouriteIsStoredOnceBackedUpAndReported() throws Exception {
        GridView movies = launch();
        // The user id is saved after launch but before the favourite is added, and it is committed
        // synchronously so the report can use it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("user_id", "u1").commit();
        // the TV shows' list, asked too, is shorter than the chosen position
        waitFor(() -> movies.getAdapter().getCount() == 6 && grid(SHOWS).getAdapter().getCount() == 5);
        // Position 5 is the sixth movie, "Glass Garden".
        contextMenu(movies, 5, 0);
        // A completed favourite shows a toast, writes the backup file and reports to the server
        // under the user id.
        waitFor(() -> "Glass Garden was added to favourites".equals(ShadowToast.getTextOfLatestToast())
                && new File(activity.getFilesDir(), AsyncDbBackup.BACKUP_NAME).exists()
                && server.favourites.containsKey("u1"));
        // The reported id "5" is the last path segment of the movie's link.
        assertEquals(List.of("5"), server.favourites.get("u1"));

        // Adding the same title again is rejected, because the check matches on title, so the
        // table keeps one row.
        contextMenu(movies, 5, 0);
        waitFor(() -> "Glass Garden is already in favourites".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, favouriteCount());
    }

    @Test
    public void favouriteWithoutUserIdOrItsPageIsStoredUnreported() throws Exception {
        GridView movies = launch();
        // With no user id saved, the favourite is stored but no AddFav request with an empty user
        // id may be sent.
        contextMenu(movies, 0, 0);
        waitFor(() -> favouriteCount() == 1);
        assertFalse(server.requests.stream().anyMatch(r -> r.contains("cmd=AddFav&userid=&")));

        ((Media) movies.getAdapter().getItem(1)).link = "/item/gone"; // its page fails to load
        contextMenu(movies, 1, 0);
        // A favourite whose page fails to load is still stored.
        waitFor(() -> favouriteCount() == 2);
    }

    @Test
    public void infoShowsTheDescriptionUntilClosed() throws Exception {
        GridView movies = launch();
        // Item 1 opens the description dialog, which shows the text fetched for the first movie.
        contextMenu(movies, 0, 1);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "Description".equals(shadowOf((AlertDialog) d).getTitle())
                && "Two brothers cross a country.".equals(shadowOf((AlertDialog) d).getMessage())));

        shadowOf(Looper.getMainLooper()).idle(); // the loading dialog is shown by now
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if ("Description".equals(shadowOf((AlertDialog) d).getTitle())) {
                d.cancel(); // back, not its button
            }
        }
        // After the description is cancelled, the loading dialog must close as well.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        waitFor(() -> !loading.isShowing());
    }
}
