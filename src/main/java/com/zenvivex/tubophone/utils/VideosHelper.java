/*
 * Keeps the app's playlists in memory in a process-wide singleton and saves them as JSON in the
 * app's private playlists.json. mPlaylists holds the display order, and mPlaylistsMapping indexes
 * the same Playlist objects by id. Every mutating method updates both and then calls
 * savePlaylists, which serializes on the caller's thread and writes on a single background thread.
 * loadPlaylists must run first: it restores the file, migrates an old favorites file, and puts
 * favorites at index 0 and history at index 1, which addPlaylist relies on when it inserts at
 * index 2.
 */
package com.zenvivex.tubophone.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class VideosHelper {

    public static final String FAVORITES_PLAYLIST_ID = "favs";
    public static final String HISTORY_PLAYLIST_ID = "history";

    /**
     * One worker thread runs saves one at a time in submission order, so the last snapshot queued
     * is the one left on disk.
     */
    private final ExecutorService mPoolExecutor = Executors.newSingleThreadExecutor();
    private static final String PLAYLISTS_FILE_NAME = "playlists.json";
    private final List<Playlist> mPlaylists = new ArrayList<>();
    private final Map<String, Playlist> mPlaylistsMapping = new HashMap<>();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance. The local copy avoids a second volatile read on the fast path.
     */
    private static volatile VideosHelper instance = null;

    public static VideosHelper getInstance() {
        VideosHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (VideosHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new VideosHelper();
                }
            }
        }
        return localInstance;
    }

    private VideosHelper() {
    }

    /**
     * Adds new playlist
     *
     * @param title   title of new playlist
     * @param context context
     */
    public void addPlaylist(@NonNull String title, @NonNull Context context) {
        // A random UUID keeps user playlist ids apart from the fixed "favs" and "history" ids.
        String id = UUID.randomUUID().toString();
        Playlist playlist = new Playlist();
        playlist.setId(id);
        playlist.setTitle(title);
        // Index 2 places the new playlist right after favorites and history, ahead of older user
        // playlists. The list needs at least two entries, as loadPlaylists ensures, or add throws
        // IndexOutOfBoundsException.
        mPlaylists.add(2, playlist);
        mPlaylistsMapping.put(id, playlist);

        savePlaylists(context);
    }

    /**
     * Removes playlist by id
     *
     * @param playlistID playlist id
     * @param context    context
     */
    public void removePlaylist(@NonNull String playlistID, @NonNull Context context) {
        // An unknown id yields null, and removing null changes neither collection, but the file is
        // still saved and the broadcast still sent.
        Playlist playlist = mPlaylistsMapping.get(playlistID);
        mPlaylists.remove(playlist);
        mPlaylistsMapping.remove(playlistID);

        savePlaylists(context);

        // Sent after the in-memory removal, so receivers that reread the playlists no longer find
        // the removed one.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(PlayerWrapper.ACTION_PLAYLIST_UPDATED));
    }

    /**
     * @return list of all playlists, including system ones
     */
    public List<Playlist> getPlaylists() {
        // Returns the live list rather than a copy, so changes made through it skip the mapping
        // and are not saved.
        return mPlaylists;
    }

    /**
     * @return list of all playlists except history
     */
    public List<Playlist> getEditablePlaylists() {
        // Works on a copy so the shared list keeps its history entry. When no history playlist
        // exists, remove(null) leaves the copy unchanged.
        List<Playlist> editable = new ArrayList<>(mPlaylists);
        editable.remove(mPlaylistsMapping.get(HISTORY_PLAYLIST_ID));
        return editable;
    }

    /**
     * @param playlistId playlist id
     * @return playlist by id or null, if not exists
     */
    public Playlist getPlaylist(String playlistId) {
        return mPlaylistsMapping.get(playlistId);
    }

    /**
     * Loads playlists from storage and creates missing system playlists
     *
     * @param context context
     */
    public void loadPlaylists(@NonNull Context context) {
        List<Playlist> playlists = null;
        Gson gson;
        Type listType;
        InputStreamReader inputStreamReader = null;
        try {
            FileInputStream fis = context.openFileInput(PLAYLISTS_FILE_NAME);
            inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            listType = new TypeToken<List<Playlist>>() {
            }.getType();
            gson = new Gson();
            // Any failure, from a missing file to malformed JSON, leaves playlists null, and the
            // in-memory list is then kept as it was.
            playlists = gson.fromJson(bufferedReader, listType);
        } catch (Throwable e) {
            // ignore, playlists file may not exist
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        if (playlists != null) {
            mPlaylists.clear();
            mPlaylists.addAll(playlists);
        }

        // The mapping is filled from the list, so after a load the list decides what exists. If
        // two playlists share an id, the later one wins in the mapping.
        for (Playlist playlist : mPlaylists) {
            mPlaylistsMapping.put(playlist.getId(), playlist);
        }

        // migrate favorites if needed
        List<Video> oldFavorites = loadFavoriteVideos(context);
        // Migration runs only when the old file has videos and playlists.json gave no favorites
        // playlist. Once a migration has been saved, later loads find "favs" in the mapping and
        // skip this block.
        if (oldFavorites != null && oldFavorites.size() > 0 && mPlaylistsMapping.get(FAVORITES_PLAYLIST_ID) == null) {
            Playlist favoritesPlaylist = new Playlist();
            favoritesPlaylist.setId(FAVORITES_PLAYLIST_ID);
            favoritesPlaylist.setTitle(context.getString(R.string.favorites));
            favoritesPlaylist.setVideos(oldFavorites);
            mPlaylists.add(0, favoritesPlaylist);
            mPlaylistsMapping.put(FAVORITES_PLAYLIST_ID, favoritesPlaylist);

            savePlaylists(context);

            // Deletes only the first file in the files directory whose name contains "favs", then
            // stops.
            for (File f : context.getFilesDir().listFiles()) {
                if (f.getName().contains(FAVORITES_PLAYLIST_ID)) {
                    boolean deleted = f.delete();
                    Logger.infoLog(this,"Old favorites file removed: " + deleted);
                    break;
                }
            }
        }

        // Both system playlists are created here when absent. Favorites is handled first, so
        // history's insert at index 1 always has an element before it.
        Playlist favoritesPlaylist = mPlaylistsMapping.get(FAVORITES_PLAYLIST_ID);
        if (favoritesPlaylist == null) {
            // no favorites playlist, create it
            createFavoritesPlaylist(context);
        }

        Playlist historyPlaylist = mPlaylistsMapping.get(HISTORY_PLAYLIST_ID);
        if (historyPlaylist == null) {
            // no history playlist, create it
            createHistoryPlaylist(context);
        }
    }

    private void createFavoritesPlaylist(Context context) {
        Playlist favoritesPlaylist = new Playlist();
        favoritesPlaylist.setId(FAVORITES_PLAYLIST_ID);
        favoritesPlaylist.setTitle(context.getString(R.string.favorites));
        mPlaylists.add(0, favoritesPlaylist);
        mPlaylistsMapping.put(FAVORITES_PLAYLIST_ID, favoritesPlaylist);

        savePlaylists(context);
    }

    private void createHistoryPlaylist(Context context) {
        Playlist historyPlaylist = new Playlist();
        historyPlaylist.setId(HISTORY_PLAYLIST_ID);
        historyPlaylist.setTitle(context.getString(R.string.history));
        mPlaylists.add(1, historyPlaylist);
        mPlaylistsMapping.put(HISTORY_PLAYLIST_ID, historyPlaylist);

        savePlaylists(context);
    }

    public void addToPlaylist(@NonNull Video video, @NonNull String playlistId, @NonNull Context context) {
        Playlist playlist = mPlaylistsMapping.get(playlistId);
        // The id must exist in the mapping, otherwise playlist is null and this line throws
        // NullPointerException.
        if (HISTORY_PLAYLIST_ID.equals(playlist.getId())) {
            // Store last 100 items in history
            playlist.add(video, 0);
            List<Video> videos = playlist.getVideos();
            if (videos.size() > 100) {
                while (videos.size() > 100) {
                    videos.remove(videos.size() - 1);
                }
            }
        } else {
            playlist.add(video);
        }

        savePlaylists(context);
    }

    public void removeFromPlaylist(@NonNull Video video, @NonNull String playlistId, @NonNull Context context) {
        // As in addToPlaylist, an unknown id makes playlist null and the next line throws.
        Playlist playlist = mPlaylistsMapping.get(playlistId);
        playlist.remove(video);
        savePlaylists(context);
    }

    @Deprecated
    private List<Video> loadFavoriteVideos(Context context) {
        // Reads the favorites file used before playlists.json, which loadPlaylists checks on each
        // load for migration.
        return loadVideos("favs.json", context);
    }

    @Deprecated
    private List<Video> loadVideos(String filename, Context context) {
        // Never returns null: a missing or unreadable file gives an empty list, which
        // loadPlaylists treats as nothing to migrate.
        List<Video> videos = null;
        Gson gson;
        Type listType;

        InputStreamReader inputStreamReader = null;
        try {
            FileInputStream fis = context.openFileInput(filename);
            inputStreamReader = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            listType = new TypeToken<ArrayList<Video>>() {
            }.getType();
            gson = new Gson();
            videos = gson.fromJson(bufferedReader, listType);
        } catch (Throwable e) {
            // ignore, old playlist may not exist
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        if (videos == null) {
            videos = new ArrayList<>();
        }

        return videos;
    }

    /**
     * The list is serialized here, on the caller's thread, so the runnable writes a snapshot while
     * the live list may change. A rejected task is dropped without saving.
     */
    private void savePlaylists(Context context) {
        SavePlaylistsRunnable r = new SavePlaylistsRunnable(new Gson().toJson(mPlaylists), PLAYLISTS_FILE_NAME, context);
        try {
            mPoolExecutor.execute(r);
        } catch (RejectedExecutionException e) {
            // ignore
        }
    }

    /**
     * Captures the text, file name and context at construction, and holds the context until the
     * queued write has run.
     */
    private final class SavePlaylistsRunnable implements Runnable {

        private final String text;
        private final String filename;
        private final Context context;

        SavePlaylistsRunnable(String text, String filename, Context context) {
            this.text = text;
            this.filename = filename;
            this.context = context;
        }

        @Override
        public void run() {
            // Lowers the worker thread's priority so file writes compete less with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            if (text != null) {
                try {
                    // MODE_PRIVATE replaces the whole file. getBytes() and the reader in
                    // loadPlaylists both use the platform default charset, so they match. Write
                    // failures are dropped silently, and the stream is closed either way.
                    FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                    try {
                        fos.write(text.getBytes());
                    } finally {
                        fos.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

}
