/*
 * Shows a paged grid of movies or TV shows fed by a loader, and lets the user open an item, add it
 * to favourites or read its description. newInstance stores the movie flag and a listing endpoint
 * in the arguments bundle. onActivityCreated starts the loader with that bundle, and
 * onCreateLoader adds the current page offset to it. onLoadFinished either hands the page to the
 * adapter or, on an empty result, moves the shared proxy index mTriedAttempts on and reloads.
 * Scrolling raises the offset and restarts the loader, and the search methods rewrite the endpoint
 * in the same bundle before restarting it. Item clicks and the context menu fetch the item's page
 * with Jsoup on a background thread, using the direct host or one of four proxy hosts as the
 * "use_proxy" preference and mTriedAttempts select.
 */
package com.lanvovo.tvportal.play.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.robototextview.widget.RobotoCheckBox;
import com.lanvovo.tvportal.play.R;
import com.lanvovo.tvportal.play.activities.MainActivity;
import com.lanvovo.tvportal.play.activities.MovieActivity;
import com.lanvovo.tvportal.play.activities.TVShowActivity;
import com.lanvovo.tvportal.play.adapters.MediaAdapter;
import com.lanvovo.tvportal.play.api.ShowIdentifier;
import com.lanvovo.tvportal.play.async.AsyncDbBackup;
import com.lanvovo.tvportal.play.databases.FavoritesContentProvider;
import com.lanvovo.tvportal.play.loaders.MediaLoader;
import com.lanvovo.tvportal.play.model.Media;
import com.lanvovo.tvportal.play.utils.ApiUtils;
import com.lanvovo.tvportal.play.utils.AppUtils;

import java.io.IOException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The fragment is its own loader callback, scroll listener, item click listener, empty-stub
 * inflate listener and root click listener, so all of these callbacks share the fields below.
 */
public class MediaFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<Media>>,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        ViewStub.OnInflateListener, View.OnClickListener {

    /**
     * Every init, restart and destroy uses this one id, so each restart replaces the previous
     * query instead of running beside it.
     */
    private static final int LOADER_ID = 0;
    private GridView mList;
    private MediaAdapter mAdapter;
    private View mFooter;
    public View mRootView;
    public int width;
    private ViewStub mEmpty;
    private ProgressBar mProgressBar;
    /**
     * Static, so every instance shares it; onCreate and onItemClick both reassign it from the
     * activity's default preferences.
     */
    public static SharedPreferences mPrefs;
    public static SharedPreferences.Editor edit;
    /**
     * Set by the favourites thread from the fetched page, and written as the "type" column of the
     * favourite row.
     */
    boolean movie = true;
    ProgressDialog pd;
    /**
     * Text for the info dialog: the first table cell of the item page, or the exception message
     * when the fetch fails.
     */
    String mFullDescription = null;

    /**
     * Proxy hosts used only when "use_proxy" is on; the fetch code picks one by mTriedAttempts,
     * where 0 selects this host and 3 selects the last.
     */
    public final static String PROXY_BASE_ENDPOINT0 = "http://primewire-proxy.unblocknetb.com";
    public final static String PROXY_BASE_ENDPOINT1 = "http://primewire.unblocknetb.com";
    public final static String PROXY_BASE_ENDPOINT2 = "https://primewire.unblocked.pw/?country=UK";
    public final static String PROXY_BASE_ENDPOINT3 = "https://primewire.unblocked.sx";
    /**
     * Static and shared by all instances; onLoadFinished advances it 0, 1, 2, 3 and then back to 0
     * after each empty result.
     */
    public static int mTriedAttempts = 0;

    /**
     * Both default endpoints end in "page=", and the page number travels separately as
     * "medialoader:offset", added in onCreateLoader.
     */
    public static MediaFragment newInstance(boolean isMovie) {
        Bundle args = new Bundle();
        args.putBoolean("movie", isMovie);
        args.putString("medialoader:endpoint", isMovie ? "index.php?sort=featured&page=" : "?tv=&sort=featured&page=");
        MediaFragment instance = new MediaFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Each message posted here starts a database backup for the current activity; the handler runs
     * on the looper of the thread that constructs the fragment.
     */
    Handler Finished = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new AsyncDbBackup(getActivity()).execute("");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in the static field so the worker threads and onInflate read the same "use_proxy"
        // setting.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mAdapter = new MediaAdapter(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain progressBar, android.R.id.list and android.R.id.empty, which are
        // looked up just below.
        mRootView = inflater.inflate(R.layout.fragment_movies_tv, container, false);

        mProgressBar = mRootView.findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        mFooter = inflater.inflate(R.layout.progress_footer, null);

        mList = mRootView.findViewById(android.R.id.list);
        mList.setAdapter(mAdapter);
        // Recomputes the column count on every layout pass, giving one column per 100dp of screen
        // width. For example, a 1080-pixel screen at density 3 gives 1080 / 300 = 3 columns.
        // Screens narrower than 200dp would give 0 or 1 columns and are raised to 2.
        mList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        float scalefactor = getResources().getDisplayMetrics().density * 100;
                        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                        int w = metrics.widthPixels;
                        int numColumns = (int) (w / scalefactor);

                        if (numColumns == 0 || numColumns == 1) {
                            numColumns = 2;
                        }
                        mList.setNumColumns(numColumns);
                    }
                }
        );
        mList.setOnScrollListener(this);
        mList.setOnItemClickListener(this);


        // The empty stub is inflated only once it becomes the list's empty view and the list has
        // no items, and onInflate sets it up at that point.
        mEmpty = mRootView.findViewById(android.R.id.empty);
        mEmpty.setOnInflateListener(this);

        // Tapping the bare root view reloads the current page through onClick.
        mRootView.setOnClickListener(this);
        // A long press on a grid item opens the menu built in onCreateContextMenu.
        registerForContextMenu(mList);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reuses a live loader with this id if one exists; otherwise onCreateLoader is called with
        // the arguments bundle.
        getLoaderManager().initLoader(LOADER_ID, getArguments(), this);
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    /**
     * Starts true so onScroll cannot restart the loader before the first page arrives;
     * onLoadFinished clears it.
     */
    private boolean mIsLoading = true;
    /**
     * Page number sent to the loader. It starts at 1, onScroll increments it and onLoaderReset
     * sets it back to 1.
     */
    private int mOffset = 1;

    //long click on item popup menu
    @SuppressWarnings("deprecation")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item id 0 is "add to favourites" and id 1 is "info"; onContextItemSelected branches
        // on exactly these ids.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle(mAdapter.getItem(info.position).title);
        menu.add(0, 0, 0, R.string.add_to_favourites);
        menu.add(0, 1, 1, R.string.info);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // every fragment of the activity is asked; only the one on screen holds the item
        final Media media = getUserVisibleHint() ? mAdapter.getItem(info.position) : null;

        // Favourite path: a worker fetches the item page, treats it as a TV show when the HTML
        // contains "Click for episodes" and otherwise as a movie, then records the favourite
        // remotely and locally.
        if (menuItem.getItemId() == 0 && getUserVisibleHint()) {
            Thread ParseFromURLThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Prepares a message queue on this worker, which Toast.makeText needs
                            // when it is called off the main thread.
                            Looper.prepare();
                            Document doc = null;
                            try {
                                // With the proxy off the direct host is used. Otherwise
                                // mTriedAttempts 0 to 3 selects one of the four proxy hosts, and
                                // any other value leaves doc null.
                                if (!mPrefs.getBoolean("use_proxy", false)) {
                                    doc = Jsoup.connect("http://www.primewire.ag" + media.link).timeout(10 * 1000).get();
                                } else {
                                    if (mTriedAttempts == 0)
                                        doc = Jsoup.connect(PROXY_BASE_ENDPOINT0 + media.link).timeout(10 * 1000).get();
                                    if (mTriedAttempts == 1)
                                        doc = Jsoup.connect(PROXY_BASE_ENDPOINT1 + media.link).timeout(10 * 1000).get();
                                    if (mTriedAttempts == 2)
                                        doc = Jsoup.connect(PROXY_BASE_ENDPOINT2 + media.link).timeout(10 * 1000).get();
                                    if (mTriedAttempts == 3)
                                        doc = Jsoup.connect(PROXY_BASE_ENDPOINT3 + media.link).timeout(10 * 1000).get();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A failed fetch leaves doc null, so the item falls to the movie case.
                            if (doc != null && doc.toString().contains("Click for episodes")) {
                                movie = false;
                            } else {
                                movie = true;
                            }

                            // The favourite check is by title, so two items with the same title
                            // count as one favourite.
                            boolean favorite = AppUtils.isFavorite(getActivity(), media.title);

                            // The remote favourite call is made only when a user id is stored; the
                            // local insert below does not depend on it.
                            if (!TextUtils.isEmpty(ApiUtils.getUserId(getActivity()))) {
                                Bundle b = ApiUtils.bundleFromMedia(media);
                                b.putString("endpoint",
                                        "http://203.0.113.10/api/v11?cmd=AddFav&userid=%s&tvid=%s");
                                new ShowIdentifier(getActivity(), b).execute((Void[]) null);
                            }
                            // The toast is shown either way, with one message for a new favourite
                            // and another for one already saved.
                            int message = !favorite ? R.string.favourites_added : R.string.favourites_already_added;


                            Toast.makeText(getActivity(), media.title + getString(message), Toast.LENGTH_SHORT).show();

                            // Only new favourites are inserted, which keeps a title from being
                            // added twice through this path.
                            if (!favorite) {
                                ContentValues values = new ContentValues();
                                values.put("title", media.title);
                                values.put("link", media.link);
                                values.put("type", movie ? "movie" : "tvshow");
                                values.put("image", media.poster);
                                values.put("rating", media.rating);
                                getActivity().getContentResolver()
                                        .insert(FavoritesContentProvider.CONTENT_URI, values);
                                // Asks the handler to run a database backup after the insert.
                                Finished.sendEmptyMessage(0);
                            }
                            new AsyncDbBackup(getActivity()).execute("");
                            Finished.sendEmptyMessage(0);
                            Looper.loop();
                            Finished.sendEmptyMessage(0);
                        }
                    });
            ParseFromURLThread.start();
        }
        // Info path: a worker shows a progress dialog on the UI thread, fetches the item page,
        // takes the text of its first td cell as the description and shows it in an alert.
        if (menuItem.getItemId() == 1 && getUserVisibleHint()) {
            Thread ParseFromURLThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd = ProgressDialog.show(getActivity(),
                                            "Loading...",
                                            "Please wait...");
                                }
                            });
                            // Lifts the StrictMode thread policy for this worker before it does
                            // network I/O.
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                                    .permitAll().build();
                            StrictMode.setThreadPolicy(policy);

                            try {
                                Document doc = null;
                                if (!mPrefs.getBoolean("use_proxy", false)) {
                                    doc = Jsoup.connect("http://www.primewire.ag" + media.link).timeout(10 * 1000).get();
                                } else {
                                    if (mTriedAttempts == 0)
                                        doc = Jsoup.connect(PROXY_BASE_ENDPOINT0 + media.link).timeout(10 * 1000).get();
                                    if (mTriedAttempts == 1)
                                        doc = Jsoup.connect(PROXY_BASE_ENDPOINT1 + media.link).timeout(10 * 1000).get();
                                    if (mTriedAttempts == 2)
                                        doc = Jsoup.connect(PROXY_BASE_ENDPOINT2 + media.link).timeout(10 * 1000).get();
                                    if (mTriedAttempts == 3)
                                        doc = Jsoup.connect(PROXY_BASE_ENDPOINT3 + media.link).timeout(10 * 1000).get();
                                }
                                // The first td element on the page is taken as the full
                                // description.
                                mFullDescription = doc.select("td").get(0).text();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On a network failure the dialog shows the exception message
                                // instead of a description.
                                mFullDescription = e.getMessage();
                            }
                            // The alert is built on this worker, so its events are dispatched by
                            // the looper prepared at the start of run.
                            new AlertDialog.Builder(getActivity()).
                                    setTitle("Description").
                                    setMessage(mFullDescription).
                                    setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pd.dismiss();
                                                }
                                            });
                                        }
                                    }).setIcon(R.drawable.ic_launcher).show().setOnDismissListener(
                                            new DialogInterface.OnDismissListener() {
                                                public void onDismiss(DialogInterface dialog) {
                                                    // Quitting this thread's looper ends the Looper.loop
                                                    // call below, letting the thread dismiss the
                                                    // progress dialog and finish.
                                                    Looper.myLooper().quit();
                                                }
                                            });
                            // Blocks here, handling the alert's messages, until the alert is
                            // dismissed.
                            Looper.loop();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                }
                            });
                        }
                    });
            ParseFromURLThread.start();
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public Loader<List<Media>> onCreateLoader(int id, Bundle args) {
        // Writes the current page into the arguments bundle itself, so the loader sees the latest
        // mOffset. For example, after three scroll loads it receives offset 4.
        args.putInt("medialoader:offset", mOffset);
        return new MediaLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<List<Media>> loader, List<Media> data) {
        // The spinner is hidden on every finished load, including empty ones.
        mProgressBar.setVisibility(View.GONE);
        // On an empty or null result the empty stub is shown and, unless the search view takes
        // focus, the proxy index is rotated and the same query reloads. The index goes 0→1→2→3→0,
        // and any value above 3 is reset to 0 with no reload.
        if (data == null || data.isEmpty()) {
            mList.setEmptyView(mEmpty);
            // requestFocus returns true when the search view takes focus, and in that case no
            // retry is made.
            if (!MainActivity.mSearchView.requestFocus()) {
                if (mTriedAttempts <= 3) {
                    if (mTriedAttempts == 3) {
                        mTriedAttempts = 0;
                    } else {
                        mTriedAttempts++;
                    }
                    getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
                } else {
                    mTriedAttempts = 0;
                }
            }
        } else {
            // A non-empty page goes to the adapter, and mTriedAttempts is left unchanged.
            mAdapter.buildData(data);
        }
        // Clearing the flag lets onScroll ask for the next page.
        mIsLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<List<Media>> loader) {
        // After a reset the adapter is empty and paging starts again from page 1.
        mAdapter.clear();
        mOffset = 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // This dialog is cancelable and stays up while the worker fetches the page; it is
        // dismissed once the worker ends.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...",
                "Loading ...", true);
        ringProgressDialog.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    // Reloads the preferences so this fetch uses the current "use_proxy" value.
                    mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    Media data = mAdapter.getItem(position);
                    //a click past the last item is ignored
                    if (position == mAdapter.getCount()) {
                        return;
                    }

                    Document doc = null;
                    try {
                        if (!mPrefs.getBoolean("use_proxy", false)) {
                            doc = Jsoup.connect("http://www.primewire.ag" + data.link).timeout(10 * 1000).get();
                        } else {
                            if (mTriedAttempts == 0)
                                doc = Jsoup.connect(PROXY_BASE_ENDPOINT0 + data.link).timeout(10 * 1000).get();
                            if (mTriedAttempts == 1)
                                doc = Jsoup.connect(PROXY_BASE_ENDPOINT1 + data.link).timeout(10 * 1000).get();
                            if (mTriedAttempts == 2)
                                doc = Jsoup.connect(PROXY_BASE_ENDPOINT2 + data.link).timeout(10 * 1000).get();
                            if (mTriedAttempts == 3)
                                doc = Jsoup.connect(PROXY_BASE_ENDPOINT3 + data.link).timeout(10 * 1000).get();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // A page containing "Click for episodes" opens TVShowActivity with the item
                    // under "tvshow"; any other page opens MovieActivity with it under "movie".
                    if (doc.toString().contains("Click for episodes")) {
                        startActivity(new Intent(getActivity(), TVShowActivity.class).putExtra("tvshow", data));
                    }
                    if (!doc.toString().contains("Click for episodes")) {
                        startActivity(new Intent(getActivity(), MovieActivity.class).putExtra("movie", data));
                    }
                } catch (Exception ignored) {
                }
                ringProgressDialog.dismiss();
            }
        }).start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Looks four items past the last visible one. For example, with first 10, 8 visible and 22
        // in total, 10 + 8 + 4 = 22 ≥ 22, so the next page is requested.
        int lastInScreen = firstVisibleItem + visibleItemCount + 4;
        // While mOffset is 20 or less, any scroll callback after a finished load asks for the next
        // page, wherever the grid is scrolled.
        boolean loadMore = (totalItemCount > 0 && (lastInScreen >= totalItemCount))
                || mOffset <= 20;
        // mIsLoading keeps to one page request at a time; it stays set until onLoadFinished.
        if (!mIsLoading && loadMore) {
            mOffset++;
            mIsLoading = true;
            // The restart calls onCreateLoader again, which picks up the new mOffset.
            getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The old loader is destroyed only while the fragment is attached, because getLoaderManager
     * needs an attached fragment.
     */
    public void search(boolean movies, String q) {
        if (isAdded()) {
            getLoaderManager().destroyLoader(LOADER_ID);
        }

        String searchSection = movies ? "1" : "2";
        // A non-empty query gives the keyword search endpoint, with section "1" for movies and "2"
        // for TV, and its format placeholders are kept as they are. An empty query gives the
        // featured movie or TV listing.
        String endPoint = !TextUtils.isEmpty(q) || !movies ? !TextUtils.isEmpty(q) || movies ?
                "?search_keywords=%s&key=%s&search_section={s}&desc_search=1&page=%d&sort=featured"
                        .replace("{s}", searchSection) : "?tv=&sort=featured&page=" :
                "index.php?sort=featured&page=";

        // The arguments bundle is changed in place, so later scroll loads, retries and root-click
        // reloads keep using this endpoint.
        Bundle b = getArguments();
        b.putString("medialoader:endpoint", endPoint);
        // An empty query is stored as null, not as an empty string.
        b.putString("query", TextUtils.isEmpty(q) ? null : q);

        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, b, this);
        }
    }

    public void searchgenre(boolean movies, String g) {
        if (isAdded()) {
            getLoaderManager().destroyLoader(LOADER_ID);
        }
        Bundle b = getArguments();

        // Section 1 is used for movies and section 2 for TV; the genre text is inserted as given,
        // even when it is empty.
        String endPoint = movies ? "index.php?search_section=1&genre={g}&sort=featured&page=".replace("{g}", g) :
                "index.php?search_section=2&genre={g}&sort=featured&page=".replace("{g}", g);
        b.putString("medialoader:endpoint", endPoint);
        b.putString("query", TextUtils.isEmpty(g) ? null : g);

        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, b, this);
        }
    }

    public void searchyear(boolean movies, String y) {
        if (isAdded()) {
            getLoaderManager().destroyLoader(LOADER_ID);
        }
        Bundle b = getArguments();

        // Same as the genre search but by year and without a sort parameter; the year text is
        // inserted as given.
        String endPoint = movies ? "index.php?search_section=1&year={y}&page=".replace("{y}", y) :
                "index.php?search_section=2&year={y}&page=".replace("{y}", y);
        b.putString("medialoader:endpoint", endPoint);
        b.putString("query", TextUtils.isEmpty(y) ? null : y);

        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, b, this);
        } else if (getActivity() != null) {
            restartActivity(getActivity());
        }
    }

    /**
     * Finishes the activity and starts a new instance of the same class with an empty intent.
     */
    public static void restartActivity(Activity act) {
        Intent intent = new Intent();
        intent.setClass(act, act.getClass());
        act.finish();
        act.startActivity(intent);
    }

    @Override
    public void onInflate(ViewStub stub, View view) {
        ((TextView) view.findViewById(R.id.text1)).setText(R.string.empty_tv_shows);
        // The checkbox mirrors the "use_proxy" preference, and each change is saved with apply.
        // The fetch paths in this class read it the next time they run.
        RobotoCheckBox proxyCheckBox = view.findViewById(R.id.checkBox1);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        proxyCheckBox.setChecked(sp.getBoolean("use_proxy", false));
        proxyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.edit().putBoolean("use_proxy", isChecked).apply();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Reloads with the current arguments, so the endpoint and mOffset stay as they were.
        mProgressBar.setVisibility(View.VISIBLE);
        getLoaderManager().restartLoader(LOADER_ID, getArguments(), this);
    }
}
