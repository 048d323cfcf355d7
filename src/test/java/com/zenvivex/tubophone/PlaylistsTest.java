/*
 * Exercises user playlists through the running activity and through VideosHelper directly. It
 * covers row-menu adds and removals, the My playlists screen, saving and reloading, migration of a
 * legacy favourites file, and the size cap on History. Helpers build a user playlist, read a
 * dialog's list items and find an input field. The tests then drive clicks and dialogs and check
 * both the visible rows and the playlists VideosHelper holds. Every test relies on Favourites and
 * History sitting at positions 0 and 1, with user playlists after them.
 */
package com.zenvivex.tubophone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.utils.Utils;
import com.zenvivex.tubophone.utils.VideosHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaylistsTest extends AppHarness {

    /**
     * Creates a playlist and fills it in the given order. It reads position 2 because Favourites
     * and History take 0 and 1, so it must run before any other user playlist exists, or it
     * returns the older one.
     */
    private Playlist ownPlaylist(String title, List<Video> videos) {
        VideosHelper helper = VideosHelper.getInstance();
        helper.addPlaylist(title, activity);
        Playlist playlist = helper.getPlaylists().get(2);
        for (Video video : videos) {
            helper.addToPlaylist(video, playlist.getId(), activity);
        }
        return playlist;
    }

    /**
     * Collects each adapter item's toString(), which for the add-to-playlist dialog is the title
     * the user sees.
     */
    private List<String> dialogItems(ListView items) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(items.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none; a view that is neither an EditText nor a ViewGroup ends the loop at once.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rowMenuAddsToAnyPlaylistButHistoryAndThePlayerReloadsIt() throws Exception {
        launch(false);
        Playlist roadTrip = ownPlaylist("Road trip", popular(1));
        // Opening the player on the playlist's only video is what fills the related queue checked
        // below.
        Utils.routeTo(roadTrip, roadTrip.getVideos().get(0), false, activity);
        RecyclerView queue = list(R.id.related_recycler_view);
        assertEquals(2, count(queue));

        RecyclerView list = list(R.id.recycler_view);
        // The main list fills asynchronously, so the test polls until all twelve rows exist before
        // using row 1.
        waitFor(() -> count(list) == 12);
        View row = row(list, 1);
        PopupMenu menu = rowMenu(row);
        // This list is not a playlist, so the row menu offers no removal.
        assertFalse(menu.getMenu().findItem(R.id.action_remove_from_playlist).isVisible());
        pick(menu, R.id.action_add_to_playlist);
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // History is left out of the choices, so position 1 in the next click is "Road trip".
        assertEquals(Arrays.asList("Favourites", "Road trip"), dialogItems(items));
        items.performItemClick(null, 1, 1);
        settle();

        // The picked video lands second, after the one the playlist was created with, and the open
        // player's queue grows from 2 to 3 without the playlist being reopened.
        assertEquals(title(row), roadTrip.getVideos().get(1).getTitle());
        assertEquals(3, count(queue));
    }

    @Test
    public void rowMenuRemovesFromAPlaylistButNeverFromHistory() throws Exception {
        launch(false);
        List<Video> videos = popular(2);
        Playlist chill = ownPlaylist("Chill", videos);
        Utils.routeTo(chill, activity);
        settle();
        RecyclerView list = list(R.id.recycler_view);
        PopupMenu menu = rowMenu(row(list, 0));
        assertTrue(menu.getMenu().findItem(R.id.action_remove_from_playlist).isVisible());
        // Removing row 0 drops the first video, leaving only the second one in both the list and
        // the model.
        pick(menu, R.id.action_remove_from_playlist);
        assertEquals(1, count(list));
        assertEquals(videos.subList(1, 2), chill.getVideos());

        // History gets a video directly so its list has a row whose menu can be checked.
        VideosHelper.getInstance().addToPlaylist(videos.get(0), VideosHelper.HISTORY_PLAYLIST_ID, activity);
        Utils.routeTo(VideosHelper.getInstance().getPlaylist(VideosHelper.HISTORY_PLAYLIST_ID), activity);
        settle();
        assertFalse(rowMenu(row(list(R.id.recycler_view), 0)).getMenu().findItem(R.id.action_remove_from_playlist).isVisible());
    }

    @Test
    public void myPlaylistsListsCreatesOpensAndDeletesOwnPlaylistsOnly() throws Exception {
        launch(false);
        VideosHelper.getInstance().addToPlaylist(popular(1).get(0), VideosHelper.FAVORITES_PLAYLIST_ID, activity);
        ((ViewGroup) activity.findViewById(R.id.navdrawer_items_list)).getChildAt(2).performClick();
        settle();
        RecyclerView list = list(R.id.recycler_view);
        assertEquals("Favourites", title(row(list, 0)));
        // Favourites counts the one video added above; History counts none.
        assertEquals("1", ((TextView) row(list, 0).findViewById(R.id.number_of_videos)).getText());
        assertEquals("History", title(row(list, 1)));
        assertEquals("0", ((TextView) row(list, 1).findViewById(R.id.number_of_videos)).getText());

        activity.findViewById(R.id.button_new_playlist).performClick();
        android.support.v7.app.AlertDialog create = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The create dialog's field is found by searching its whole window.
        findEditText(create.getWindow().getDecorView()).setText("Chill");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The new playlist follows the two built-in ones, so it becomes row 2.
        assertEquals(3, count(list));
        assertEquals("Chill", title(row(list, 2)));

        row(list, 1).performLongClick();
        row(list, 0).performLongClick();
        // Long-clicking History or Favourites raises no dialog; only the user playlist offers
        // Delete.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        row(list, 2).performLongClick();
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", shadowOf(delete).getItems()[0]);
        shadowOf(delete).clickOnItem(0);
        settle();
        assertEquals(2, count(list));

        // Row 0 is Favourites, holding the single video added at the start.
        row(list, 0).performClick();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.zenvivex.tubophone.playlists.PlaylistFragment);
        assertEquals(1, count(list(R.id.recycler_view)));
        activity.onBackPressed();
        settle();
        // Row 1 is History, still empty here, so the empty layout and its label show instead of
        // rows.
        row(list(R.id.recycler_view), 1).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(activity.getString(R.string.playlist_empty), ((TextView) activity.findViewById(R.id.empty_label)).getText());
    }

    @Test
    public void playlistsAreKeptAndLegacyFavouritesBecomeFavourites() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VideosHelper helper = VideosHelper.getInstance();
        helper.loadPlaylists(context);
        List<Video> videos = popular(2);
        helper.addPlaylist("Chill", context);
        helper.addToPlaylist(videos.get(0), helper.getPlaylists().get(2).getId(), context);
        File saved = new File(context.getFilesDir(), "playlists.json");
        // Saving may finish after addToPlaylist returns, so the test polls the file until it holds
        // the video's id; otherwise the reload could read an older file.
        waitFor(() -> {
            try {
                return saved.exists() && new String(Files.readAllBytes(saved.toPath())).contains(videos.get(0).getId());
            } catch (Exception e) {
                return false;
            }
        });

        // Dropping the in-memory playlists makes loadPlaylists read everything back from the file.
        forgetPlaylists();
        VideosHelper.getInstance().loadPlaylists(context);
        List<Playlist> playlists = VideosHelper.getInstance().getPlaylists();
        assertEquals(Arrays.asList("Favourites", "History", "Chill"),
                Arrays.asList(playlists.get(0).getTitle(), playlists.get(1).getTitle(), playlists.get(2).getTitle()));
        assertEquals(videos.get(0).getTitle(), playlists.get(2).getVideos().get(0).getTitle());
        assertTrue(playlists.get(2).contains(videos.get(0)));

        assertTrue(saved.delete());
        // With playlists.json gone, a favs.json holding a plain Gson list of videos is read as
        // legacy favourites.
        try (FileOutputStream out = context.openFileOutput("favs.json", Context.MODE_PRIVATE)) {
            out.write(new Gson().toJson(videos).getBytes());
        }
        forgetPlaylists();
        VideosHelper.getInstance().loadPlaylists(context);
        Playlist favourites = VideosHelper.getInstance().getPlaylists().get(0);
        assertEquals(VideosHelper.FAVORITES_PLAYLIST_ID, favourites.getId());
        // The legacy videos keep their order in Favourites, History is still created at position
        // 1, and favs.json is deleted once read.
        assertEquals(videos, favourites.getVideos());
        assertEquals(VideosHelper.HISTORY_PLAYLIST_ID, VideosHelper.getInstance().getPlaylists().get(1).getId());
        assertFalse(new File(context.getFilesDir(), "favs.json").exists());
    }

    @Test
    public void historyKeepsTheLatestHundredVideosOnceEachNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        VideosHelper helper = VideosHelper.getInstance();
        helper.loadPlaylists(context);
        List<Video> added = new ArrayList<>();
        // Worked case: after 120 adds, History keeps 100, video119 down to video20, newest first.
        for (int i = 0; i < 120; i++) {
            Video video = new Video();
            video.setId("video" + i);
            added.add(video);
            helper.addToPlaylist(video, VideosHelper.HISTORY_PLAYLIST_ID, context);
        }
        // Re-adding video50 moves it to the front instead of adding a copy, so the size stays 100
        // and video119 slides to position 1; video19 already dropped out during the first 120
        // adds.
        helper.addToPlaylist(added.get(50), VideosHelper.HISTORY_PLAYLIST_ID, context);
        List<Video> history = helper.getPlaylist(VideosHelper.HISTORY_PLAYLIST_ID).getVideos();
        assertEquals(100, history.size());
        assertEquals(added.get(50), history.get(0));
        assertEquals(added.get(119), history.get(1));
        assertFalse(history.contains(added.get(19)));
    }
}
