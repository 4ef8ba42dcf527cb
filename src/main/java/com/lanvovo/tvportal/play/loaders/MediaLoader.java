/*
 * Fetches one listing page of a website, either directly or through one of four proxy bases, and
 * scrapes each div.index_item into a Media holding title, link, poster and rating. The proxy is
 * chosen by MediaFragment's shared attempt counter. A search endpoint first fetches the front page
 * to read the key its search form carries. The loaded list is kept in the loader, so a restart
 * delivers it again instead of reloading.
 */
package com.lanvovo.tvportal.play.loaders;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.lanvovo.tvportal.play.fragments.MediaFragment;
import com.lanvovo.tvportal.play.model.Media;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/** Loads one page of the site's list that the bundle's endpoint names. */
public class MediaLoader extends AsyncTaskLoader<List<Media>> {
    public static final String SITE = "http://www.primewire.ag";
    /**
     * Indexed by MediaFragment.mTriedAttempts, so that counter must stay between 0 and 3 while
     * use_proxy is on.
     */
    private static final String[] PROXIES = {MediaFragment.PROXY_BASE_ENDPOINT0,
            MediaFragment.PROXY_BASE_ENDPOINT1, MediaFragment.PROXY_BASE_ENDPOINT2,
            MediaFragment.PROXY_BASE_ENDPOINT3};

    private final Bundle mArgs;
    private List<Media> mData;

    public MediaLoader(Context context, Bundle args) {
        super(context);
        mArgs = args;
    }

    /** The page's address: the site, or the proxy of the current attempt, and the endpoint. */
    private String url() throws IOException {
        String base = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("use_proxy", false) ? PROXIES[MediaFragment.mTriedAttempts] : SITE;
        String endpoint = mArgs.getString("medialoader:endpoint");
        // The offset is the page number and defaults to 1.
        int offset = mArgs.getInt("medialoader:offset", 1);
        if (!endpoint.contains("%s")) {
            // For a plain listing the offset is appended as is, so "index.php?sort=featured&page="
            // with offset 2 gives SITE + "/index.php?sort=featured&page=2".
            return base + "/" + endpoint + offset;
        }
        // a search goes with the key that the site's search form carries
        String key = Jsoup.connect(base + "/").timeout(10 * 1000).get()
                .select("form input[name=key]").val();
        // The placeholders take, in order, the URL-encoded query, the form key and the offset.
        return base + "/" + String.format(endpoint,
                URLEncoder.encode(mArgs.getString("query"), StandardCharsets.UTF_8), key, offset);
    }

    @Override
    public List<Media> loadInBackground() {
        List<Media> result = new ArrayList<>();
        try {
            for (Element item : Jsoup.connect(url()).timeout(10 * 1000).get().select("div.index_item")) {
                Media media = new Media();
                // Elements.attr reads the first matching element that has the attribute, and gives
                // an empty string when none does.
                media.title = item.select("a").attr("title");
                media.link = item.select("a").attr("href");
                media.poster = item.select("img").attr("src");
                media.rating = item.select(".rating").text();
                result.add(media);
            }
        } catch (IOException e) {
            // an unreachable site gives an empty list
            Log.w("MediaLoader", e);
        }
        return result;
    }

    @Override
    public void deliverResult(List<Media> data) {
        mData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // A list already delivered is handed back straight away, so returning to the screen does
        // not fetch the page again.
        if (mData != null) {
            deliverResult(mData);
        } else {
            forceLoad();
        }
    }
}
