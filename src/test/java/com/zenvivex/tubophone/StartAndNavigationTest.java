/*
 * Checks the first screen and the drawer's navigation. The first test covers the start section and
 * its styled title, the drawer's three sections and highlight, the built-in playlists, the banner
 * failure report, and whether the drawer opens on its own. The second test walks Catalog, a genre,
 * the player and My playlists, checking the fragment back stack, the player's visibility and the
 * order in which the back key undoes each step. Small helpers read the drawer, its items, the
 * toolbar title and the fragment in the container.
 */
package com.zenvivex.tubophone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvivex.tubophone.playlists.PlaylistsFragment;
import com.zenvivex.tubophone.utils.PrefUtils;
import com.zenvivex.tubophone.utils.TypefaceSpan;
import com.zenvivex.tubophone.utils.VideosHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartAndNavigationTest extends AppHarness {

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Draws frames, which is what moves the drawer's animation on. */
    private void drawFrames() {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor's size, so the window must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Thirty rounds give the animation time to finish before the drawer's state is read.
        for (int i = 0; i < 30; i++) {
            settle();
            decor.draw(new Canvas(bitmap));
        }
    }

    /**
     * Returns the title TextView of the drawer row at the given child position.
     */
    private TextView drawerItem(int index) {
        ViewGroup items = activity.findViewById(R.id.navdrawer_items_list);
        return items.getChildAt(index).findViewById(R.id.title);
    }

    private void clickDrawerItem(int index) {
        ((View) drawerItem(index).getParent()).performClick();
        settle();
    }

    private CharSequence toolbarTitle() {
        return ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getTitle();
    }

    private Object current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsNoteworthyAndOpensTheDrawerOnTheFirstRunOnly() {
        launch(true);
        CharSequence title = toolbarTitle();
        assertEquals("Noteworthy", title.toString());
        // The title carries exactly one TypefaceSpan.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), TypefaceSpan.class).length);
        assertTrue(current() instanceof NoteworthyFragment);
        assertEquals(Arrays.asList("Noteworthy", "Catalog", "My playlists"), Arrays.asList(
                drawerItem(0).getText().toString(), drawerItem(1).getText().toString(), drawerItem(2).getText().toString()));
        assertEquals(activity.getResources().getColor(R.color.navdrawer_text_color_selected), drawerItem(0).getCurrentTextColor());
        assertNotNull(VideosHelper.getInstance().getPlaylist(VideosHelper.FAVORITES_PLAYLIST_ID));
        assertNotNull(VideosHelper.getInstance().getPlaylist(VideosHelper.HISTORY_PLAYLIST_ID));
        // The banner stub always fails with no fill, code 3, and the app is expected to log that
        // as its first metrics event.
        assertTrue(ShadowLog.getLogsForTag("YandexMetrica").get(0).msg
                .contains("Admob event {errorCode=3, event=Sidebar banner failed to load}"));
        // Frames must be drawn before the drawer's state is read; the first run also clears the
        // first-run flag.
        drawFrames();
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        assertFalse(PrefUtils.isFirstRun(activity));

        // A second launch is no longer a first run, so the drawer stays closed.
        launch(false);
        drawFrames();
        assertFalse(drawer().isDrawerOpen(Gravity.START));
    }

    @Test
    public void drawerSwitchesSectionsAndBackWalksHome() {
        launch(false);
        clickDrawerItem(1);
        assertTrue(current() instanceof CatalogFragment);
        assertEquals("Catalog", toolbarTitle().toString());
        // Selecting Catalog moves the highlight colour from item 0 to item 1.
        assertEquals(activity.getResources().getColor(R.color.navdrawer_text_color_selected), drawerItem(1).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.navdrawer_text_color), drawerItem(0).getCurrentTextColor());

        // a genre is pushed on the stack; the back arrow pops it, reselecting pops to the root
        row(list(R.id.recycler_view), 0).performClick();
        settle();
        assertTrue(current() instanceof GenreVideosFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        // The toolbar's ImageButton child is its navigation arrow, and clicking it pops the genre
        // off the back stack.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle();
        assertTrue(current() instanceof CatalogFragment);
        row(list(R.id.recycler_view), 0).performClick();
        settle();
        // Reselecting the current section pops back to its root, leaving an empty back stack.
        clickDrawerItem(1);
        assertTrue(current() instanceof CatalogFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // switching sections clears the stack and hides the player
        row(list(R.id.recycler_view), 0).performClick();
        settle();
        // The genre's videos load asynchronously, so the test waits for more than one row before
        // tapping a video.
        waitFor(() -> count(list(R.id.recycler_view)) > 1);
        row(list(R.id.recycler_view), 0).performClick();
        assertTrue(isPlayerVisible());
        clickDrawerItem(2);
        assertTrue(current() instanceof PlaylistsFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(isPlayerVisible());

        // back: drawer first, then the player, then Noteworthy, then leave
        drawer().openDrawer(Gravity.START, false);
        // Back works in a fixed order: an open drawer closes first, then a visible player hides,
        // then a non-home section returns to Noteworthy, and only then does the activity finish.
        activity.onBackPressed();
        drawFrames();
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        // Reopens the player on History's first entry, so History must already hold a video at
        // this point.
        activity.openPlayer(null, VideosHelper.getInstance().getPlaylist("history").getVideos().get(0), true);
        activity.onBackPressed();
        assertFalse(isPlayerVisible());
        assertTrue(current() instanceof PlaylistsFragment);
        activity.onBackPressed();
        settle();
        assertTrue(current() instanceof NoteworthyFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private boolean isPlayerVisible() {
        // The buttons layout's visibility is taken as whether the player is shown.
        return activity.findViewById(R.id.buttons_layout).getVisibility() == View.VISIBLE;
    }
}
