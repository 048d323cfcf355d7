/*
 * Static helpers used across the app's screens: a connectivity check with an optional toast, dp
 * and pixel conversion, finding the activity that hosts a view, navigation to the genre, playlist
 * and player screens, ISO 8601 duration formatting, resource lookup by name, and sharing a video.
 * parseISO8601Time passes its total seconds to the private formatSeconds. Each routing helper
 * needs an AppCompatActivity, which getActivity can supply from a View. The static
 * connectivityManager is only a fallback for isNetworkAvailable when no context is passed.
 */
package com.zenvivex.tubophone.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.zenvivex.tubophone.GenreVideosFragment;
import com.zenvivex.tubophone.MainActivity;
import com.zenvivex.tubophone.R;
import com.zenvivex.tubophone.api.Genre;
import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.playlists.PlaylistFragment;

import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.Seconds;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;

public class Utils {

    /**
     * Splits a second count into hours, minutes and seconds, for example 3725 gives "01:02:05".
     * Hours are not wrapped at 24, so 90000 gives "25:00:00". Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private static String formatSeconds(long seconds) {
        int s, m, h;
        s = (int) (seconds % 60);
        m = (int) ((seconds / 60) % 60);
        h = (int) (seconds / 3600);

        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }

    /**
     * Fallback for isNetworkAvailable when it is called with a null context. It stays null until
     * some caller assigns it, and while null such a call returns false.
     */
    public static ConnectivityManager connectivityManager = null;

    /**
     * Uses the context's own service when one is given, otherwise the static connectivityManager;
     * with neither it returns false and shows nothing. The toast needs the context and is posted
     * to the main looper, so this may be called from a background thread.
     */
    public static boolean isNetworkAvailable(boolean show, Context context){
        boolean result = false;
        final NetworkInfo info;
        if (context != null) {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } else if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
        } else {
            return false;
        }
        // A network that is still connecting counts as available.
        if (info != null && info.isConnectedOrConnecting()) {
            result = true;
        }
        if (!result && show && context != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(context, R.string.no_network_connection, Toast.LENGTH_SHORT).show());
        }
        return result;
    }

    /**
     * DENSITY_DEFAULT is 160 dpi, so on a 480 dpi screen the factor is 3 and 10 dp becomes 30 px.
     * The int cast truncates any fraction.
     */
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp, again truncated toward zero.
     */
    public static int convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static AppCompatActivity getActivity(View view) {
        if (view == null) {
            return null;
        }

        // A view's context may be a wrapper, such as a themed one, around the activity. The loop
        // peels off base contexts until it meets an AppCompatActivity, or a context that is not a
        // ContextWrapper, which yields null.
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static void routeTo(Genre genre, AppCompatActivity activity) {
        GenreVideosFragment fragment = GenreVideosFragment.newInstance(genre);
        // Replacing the container and adding the transaction to the back stack lets Back return to
        // the previous screen.
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    public static void routeTo(@Nullable Playlist playlist, Video video, boolean related,
                               AppCompatActivity activity) {
        // A null playlist passes through unchanged. Only the history playlist is swapped for no
        // playlist with related forced to true, so the player never receives the history list.
        if (playlist != null && VideosHelper.HISTORY_PLAYLIST_ID.equals(playlist.getId())) {
            // don't open history as playlist in player
            playlist = null;
            related = true;
        }

        ((MainActivity) activity).openPlayer(playlist, video, related);
    }

    public static void routeTo(Playlist playlist, AppCompatActivity activity) {
        PlaylistFragment fragment = PlaylistFragment.newInstance(playlist.getId());
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    public static String parseISO8601Time(String time) {
        String result = null;

        if (time != null) {
            // "PT1H2M5S" parses to 3725 seconds and formats as "01:02:05". A malformed string
            // makes parsePeriod throw, and a period with years or months makes toStandardSeconds
            // throw, since those have no fixed length in seconds.
            PeriodFormatter format = ISOPeriodFormat.standard();
            Period p = format.parsePeriod(time);
            Seconds s = p.toStandardSeconds();
            result = formatSeconds(s.getSeconds());
        }

        return result;
    }

    public static int getResourceId(String variableName, String resourceName, Context c) {
        try {
            Resources res = c.getResources();

            // getIdentifier returns 0 when no such resource exists, so -1 comes only from an
            // exception, such as a null context.
            return res.getIdentifier(variableName, resourceName, c.getPackageName());
        } catch (Exception e) {
            return -1;
        }
    }

    public static void share(Video video, AppCompatActivity activity) {
        // The app link is built from the package name and embedded in the shared text. After the
        // chooser is started, the same link is also passed to the tracking event.
        String appUrl = activity.getString(R.string.share_app_link_format, activity.getApplicationContext().getPackageName());

        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_format, video.getTitle(), appUrl));
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.share_to)));
        TrackingUtils.sendShareEvent(video.getId(), appUrl);
    }

}
