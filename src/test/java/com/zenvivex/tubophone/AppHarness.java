/*
 * Base class for the app's Robolectric tests. Before each test it makes sure the local YouTube API
 * server is running and ApiManager points at it. It also forgets the VideosHelper singleton,
 * clears the log and wipes the default preferences. Tests then call launch, which builds
 * MainActivity through its lifecycle and lets it load. They read the screen through the list, row
 * and title helpers. Every helper that lets time pass goes through step, which sleeps briefly so
 * network threads can answer, then advances the main looper's clock so callbacks posted with
 * delays also run.
 */
package com.zenvivex.tubophone;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenvivex.tubophone.api.ApiManager;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.utils.PrefUtils;
import com.zenvivex.tubophone.utils.VideosHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.youtube.YoutubeApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity against the YouTube Data API stand-in, with a fresh VideosHelper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /**
     * Started by the first test and kept for the later ones, so the endpoint property is set only
     * once; nothing here stops it.
     */
    private static YoutubeApiServer sServer;

    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void resetApp() throws Exception {
        if (sServer == null) {
            sServer = YoutubeApiServer.start();
            System.setProperty(ApiManager.ENDPOINT_PROPERTY, sServer.baseUrl());
        }
        // Without this, a playlist added in one test would still be in the singleton for the next.
        forgetPlaylists();
        ShadowLog.clear();
        // preferences outlive a test in the same sandbox: every test starts as a first run
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /** Drops the VideosHelper singleton, as a new start of the app would. */
    protected static void forgetPlaylists() throws Exception {
        Field instance = VideosHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected MainActivity launch(boolean firstRun) {
        if (!firstRun) {
            // Marked before the activity is built, so MainActivity already reads the app as having
            // run before.
            PrefUtils.setHasRun(RuntimeEnvironment.getApplication());
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Lets the main looper and the network run on an advancing clock. */
    protected static void settle() {
        // 15 steps give at least 150 ms of real time and 300 ms of looper time.
        for (int i = 0; i < 15; i++) {
            step();
        }
    }

    private static void step() {
        try {
            // A real sleep is needed because answers come from other threads, which the looper
            // clock does not move.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Up to 500 steps, about 10 s of looper time, before the assertion fails; the settle after
        // it lets work that follows the condition finish.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("timed out", condition.getAsBoolean());
        settle();
    }

    protected RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Scrolls the row into view and returns it. */
    protected static View row(RecyclerView list, int position) {
        // Scrolling and settling lays the row out; a position off screen would otherwise have no
        // view holder, and the next line would throw.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    protected static List<String> shownTitles(RecyclerView list, int from, int to) {
        List<String> titles = new ArrayList<>();
        // from is inclusive and to exclusive, so (list, 1, 4) reads rows 1, 2 and 3.
        for (int i = from; i < to; i++) {
            titles.add(title(row(list, i)));
        }
        return titles;
    }

    /** Scrolls to the end until the list stops growing, as a user paging through it. */
    protected static void scrollToEnd(RecyclerView list) {
        int before;
        int pages = 0;
        // Each pass scrolls to the last row, which asks for the next page, and settles twice for
        // the answer; the loop stops when a pass adds no rows, or after 10 passes.
        do {
            before = count(list);
            list.scrollToPosition(before - 1);
            settle();
            settle();
        } while (count(list) != before && ++pages < 10);
    }

    protected static List<String> titles(List<Video> videos) {
        List<String> titles = new ArrayList<>();
        for (Video video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    /** Opens the row's menu; the caller picks an item from it. */
    protected static PopupMenu rowMenu(View row) {
        row.findViewById(R.id.actions_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    protected static void pick(PopupMenu menu, int itemId) {
        // The listener is called directly, so the popup never has to be shown.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        settle();
    }

    protected static List<Video> popular(int count) throws Exception {
        // A synchronous call to the same server gives the order the screens are compared with.
        return ApiManager.getInstance().getPopularVideos(count, null).execute().body().getItems();
    }
}
