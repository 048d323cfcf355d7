/*
 * Drives the three browsing screens against the local server: the noteworthy list with its banner
 * pager, the genre catalog with one genre's list, and search. Each test launches as a returning
 * user and waits for the first page, then pages to the end with scrollToEnd. It compares the shown
 * titles with what ApiManager fetches directly for the same query. It then checks that a refresh
 * goes back to the first page.
 */
package com.zenvivex.tubophone;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvivex.tubophone.api.ApiManager;
import com.zenvivex.tubophone.api.Video;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppHarness {

    private String playerTitle() {
        return ((TextView) activity.findViewById(R.id.label_title)).getText().toString();
    }

    @Test
    public void noteworthyShowsBannersThenPagesOfPopularVideosToTheTotal() throws Exception {
        launch(false);
        // The first 5 popular videos are the banners; list row i from 1 on shows popular video i +
        // 4, so rows 1 to 3 hold popular 5 to 7.
        List<Video> popular = popular(50);
        RecyclerView list = list(R.id.recycler_view);
        // The first page arrives from another thread, so the test waits on the row count rather
        // than a fixed time.
        waitFor(() -> count(list) == 12);

        ViewPager banners = row(list, 0).findViewById(R.id.pager_banners);
        assertEquals(5, banners.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((View) banners.getParent()).findViewById(R.id.pager_banners_indicator).getVisibility());
        TextView bannerTitle = banners.getChildAt(0).findViewById(R.id.title_label);
        assertEquals(popular.get(0).getTitle(), bannerTitle.getText().toString());
        assertEquals(titles(popular.subList(5, 8)), shownTitles(list, 1, 4));

        // 5 banners and 27 rows make the 32 videos; the progress row is gone at the end
        scrollToEnd(list);
        assertEquals(28, count(list));
        // Row 27 holds popular video 27 + 4 = 31, the 32nd and last.
        assertEquals(popular.get(31).getTitle(), title(row(list, 27)));

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        // The spinner is set by hand and onRefresh is called directly, as a swipe would do; the
        // refresh is done once the fragment turns the spinner off.
        swipe.setRefreshing(true);
        ((NoteworthyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // Only the first page's 12 rows are left; the 16 rows paged in earlier are dropped.
        assertEquals(12, count(list));

        banners = row(list, 0).findViewById(R.id.pager_banners);
        // Tapping the first banner plays popular video 0.
        banners.getChildAt(0).performClick();
        assertEquals(popular.get(0).getTitle(), playerTitle());
    }

    @Test
    public void catalogListsGenresByTitleAndOpensOneWithItsNewestVideosFirst() throws Exception {
        launch(false);
        ViewGroup drawerItems = activity.findViewById(R.id.navdrawer_items_list);
        // The second drawer item opens the genre catalog.
        drawerItems.getChildAt(1).performClick();
        settle();
        RecyclerView grid = list(R.id.recycler_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(8, count(grid));
        List<String> genres = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            genres.add(((TextView) row(grid, i).findViewById(R.id.title_view)).getText().toString());
        }
        // The genres are shown sorted by title, in two columns of square cards.
        assertEquals(Arrays.asList("Classical", "Country", "Electronic", "Hip hop", "Jazz", "Pop", "R&B", "Rock"), genres);
        View card = row(grid, 5);
        assertEquals(card.getWidth(), card.getHeight());

        // By the order above, card 5 is Pop.
        card.performClick();
        settle();
        assertEquals("Pop", ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getTitle().toString());
        RecyclerView list = list(R.id.recycler_view);
        // The list shows 11 rows at first and 13 once paged out, matching the first 13 videos the
        // API gives for the genre id queried below.
        waitFor(() -> count(list) == 11);
        scrollToEnd(list);
        assertEquals(13, count(list));
        List<Video> newest = ApiManager.getInstance().getVideosByGenre("/m/064t9", 13, null).execute().body().getItems();
        assertEquals(titles(newest), shownTitles(list, 0, 13));

        row(list, 0);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        ((GenreVideosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // A refresh takes the genre list back to its first page of 11 rows.
        assertEquals(11, count(list));
    }

    @Test
    public void searchOpensOnceAndPagesThroughTheMatches() throws Exception {
        launch(false);
        // Tapping search twice leaves a single back-stack entry, so an open search screen is not
        // stacked again.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        settle();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        settle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Search", ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getTitle().toString());

        EditText query = activity.findViewById(R.id.query_edit_text);
        RecyclerView list = list(R.id.recycler_view);
        // A query of blank spaces leaves the list empty.
        query.setText("  ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(0, count(list));

        // The upper-case query shows the same rows the API gives for "love".
        query.setText("LOVE");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> count(list) == 11);
        scrollToEnd(list);
        // The list holds 11 rows after the first page and 14 after paging.
        assertEquals(14, count(list));
        List<Video> matches = ApiManager.getInstance().search("love", 14, null).execute().body().getItems();
        assertEquals(titles(matches), shownTitles(list, 0, 14));
        // search answers carry the id as an object; the rows are keyed by the plain id
        assertEquals(matches.get(13).getId().hashCode(), list.getAdapter().getItemId(13));
    }
}
