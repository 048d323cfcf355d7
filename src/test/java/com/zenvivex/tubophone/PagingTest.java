/*
 * Checks where paging stops when the server's answers are changed through RewritingApi, which each
 * test opens around its launch in try-with-resources. The rewriting function receives the request
 * query and the parsed JSON answer, and returns the answer to use. The tests use it three ways: to
 * promise more results than there are, to end the feed with the banners, and to return null for
 * any request carrying a page token. The private helpers open the genre list, a search and the
 * related list in the same way as BrowseTest and PlayerTest.
 */
package com.zenvivex.tubophone;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zenvivex.tubophone.api.ApiManager;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.utils.VideosHelper;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Where the lists' paging ends, against answers the stand-in alone never gives. */
public class PagingTest extends AppHarness {

    private RecyclerView genre() {
        ((ViewGroup) activity.findViewById(R.id.navdrawer_items_list)).getChildAt(1).performClick();
        settle();
        row(list(R.id.recycler_view), 5).performClick();
        settle();
        return list(R.id.recycler_view);
    }

    private RecyclerView search(String... queries) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        settle();
        EditText query = activity.findViewById(R.id.query_edit_text);
        for (String text : queries) {
            query.setText(text);
            // The queries go out back to back with no settle between them, so a later one starts
            // while the earlier one still loads.
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        settle();
        return list(R.id.recycler_view);
    }

    /** Plays the first row of the shown list, whose related videos fill more than a page. */
    private RecyclerView related() {
        row(list(R.id.recycler_view), 0).performClick();
        settle();
        return list(R.id.related_recycler_view);
    }

    private static void assertEndsAt(int rows, RecyclerView list) {
        scrollToEnd(list);
        assertEquals(rows, count(list));
    }

    @Test
    public void listsEndAtTheLastPageWhenTheTotalPromisesMore() throws Exception {
        try (RewritingApi api = new RewritingApi(RewritingApi::inflatedTotal)) {
            launch(false);
            RecyclerView noteworthy = list(R.id.recycler_view);
            waitFor(() -> count(noteworthy) == 12);
            // The ends match BrowseTest's 28, 13 and 14 rows: the lists stop where the items run
            // out, not at the promised total.
            assertEndsAt(28, noteworthy);
            assertEquals(5, ((ViewPager) row(noteworthy, 0).findViewById(R.id.pager_banners)).getAdapter().getCount());

            assertEndsAt(13, genre());
            assertEndsAt(14, search("love"));

            RecyclerView related = related();
            scrollToEnd(related);
            Video playing = VideosHelper.getInstance().getPlaylist(VideosHelper.HISTORY_PLAYLIST_ID).getVideos().get(0);
            // The count is one more than the related answer, for the header row.
            assertEquals(ApiManager.getInstance().getRelatedVideos(playing.getId(), 50, null).execute().body().getItems().size() + 1,
                    count(related));
        }
    }

    @Test
    public void bannersThatReachTheTotalEndTheNoteworthyList() throws Exception {
        try (RewritingApi api = new RewritingApi((query, answer) -> {
            // With no next page token and a total equal to the item count, the first answer is the
            // whole feed.
            answer.remove("nextPageToken");
            answer.getAsJsonObject("pageInfo").addProperty("totalResults", answer.getAsJsonArray("items").size());
            return answer;
        })) {
            launch(false);
            RecyclerView noteworthy = list(R.id.recycler_view);
            // Only the banner row is left, since every video went to the banners, and no second
            // request is made.
            assertEquals(1, count(noteworthy));
            assertEquals(5, ((ViewPager) row(noteworthy, 0).findViewById(R.id.pager_banners)).getAdapter().getCount());
            assertEquals(1, api.requests.get());
        }
    }

    @Test
    public void aFailedPageEndsTheListInsteadOfRequestingItAgain() throws Exception {
        // Only requests without a page token get their answer.
        try (RewritingApi api = new RewritingApi((query, answer) -> query.contains("pageToken") ? null : answer)) {
            launch(false);
            assertEquals(1, count(list(R.id.recycler_view)));
            // 10 video rows and no progress row once the next page fails; the related list keeps
            // its header too, giving 11.
            assertEndsAt(10, genre());
            assertEndsAt(10, search("love"));
            assertEndsAt(11, related());
            int requests = api.requests.get();
            // More time passes without a new request, so a failed page is not asked for again.
            settle();
            assertEquals(requests, api.requests.get());
        }
    }

    @Test
    public void aNewSearchReplacesTheOneStillLoading() throws Exception {
        launch(false);
        // The piano search is sent right after love, before love's answer is shown.
        RecyclerView list = search("love", "piano");
        List<Video> piano = ApiManager.getInstance().search("piano", 10, null).execute().body().getItems();
        // Only piano's first 10 videos are shown, with nothing from the love search mixed in.
        assertEquals(piano.size(), count(list));
        assertEquals(titles(piano), shownTitles(list, 0, piano.size()));
    }

    @Test
    public void refreshEmptiesTheShownListAtOnce() {
        launch(false);
        RecyclerView genre = genre();
        scrollToEnd(genre);
        ((GenreVideosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        // the user scrolls back before the first page comes again
        genre.scrollBy(0, -400);
        genre.scrollBy(0, -400);
        // After the user scrolls during the refresh, the list must still fill to its first page of
        // 11 rows.
        waitFor(() -> count(genre) == 11);
    }
}
