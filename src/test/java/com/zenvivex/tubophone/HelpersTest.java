/*
 * Tests the app's helpers one at a time, with little or no screen. These are the async
 * video-detail loader, the tracking events read back from the log, the ad helper's pause and
 * resume gating, and the network check. The rest cover unit conversion, duration parsing, resource
 * lookup, first-run preferences, the stateful list layout and the asset fonts. The tracking test
 * reads events through events(), whose indices start at 0 only because resetApp clears the log
 * before each test.
 */
package com.zenvivex.tubophone;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvivex.tubophone.api.VideoDetailsResponse;
import com.zenvivex.tubophone.utils.AdsHelper;
import com.zenvivex.tubophone.utils.FontUtil;
import com.zenvivex.tubophone.utils.PrefUtils;
import com.zenvivex.tubophone.utils.TrackingUtils;
import com.zenvivex.tubophone.utils.TypefaceSpan;
import com.zenvivex.tubophone.utils.Utils;
import com.zenvivex.tubophone.utils.VideoDataLoaderTask;
import com.zenvivex.tubophone.widgets.CustomFontTextView;
import com.zenvivex.tubophone.widgets.StatefulRecycleLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppHarness {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * These are the messages logged under the tracking tag, in the order they were sent.
     */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YandexMetrica")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void videoDetailsCarryTheDurationAndFailuresGiveNull() {
        VideoDetailsResponse[] results = new VideoDetailsResponse[2];
        boolean[] done = new boolean[2];
        // Both tasks run at once; each flag tells waitFor when its own callback has run, whatever
        // order they finish in.
        new VideoDataLoaderTask(details -> {
            results[0] = details;
            done[0] = true;
        }).execute("u89k1d5A0he");
        // a request without an id is refused by the API
        new VideoDataLoaderTask(details -> {
            results[1] = details;
            done[1] = true;
        }).execute((String) null);
        waitFor(() -> done[0] && done[1]);
        assertEquals("u89k1d5A0he", results[0].getVideo().getId());
        // The duration from the API comes back as hours, minutes and seconds, two digits each.
        assertEquals("01:02:05", results[0].getVideo().getDuration());
        // The failed request reaches its callback as null rather than as an exception.
        assertNull(results[1]);
    }

    @Test
    public void trackingSendsEachEventWithItsParameters() {
        TrackingUtils.sendAdmobEvent("Sidebar banner clicked");
        TrackingUtils.sendAdmobEvent("Sidebar banner opened", true);
        // An empty link logs nothing, which is why index 2 below is the second link.
        TrackingUtils.sendExternalLinkEvent("");
        TrackingUtils.sendExternalLinkEvent("https://example.org");
        TrackingUtils.sendShareEvent("abc", "https://example.org/app");
        // The ad helper needs a launched activity, so its events come after the four above.
        launch(false);
        AdsHelper ads = new AdsHelper(activity);
        ads.onInterstitialLoaded(true);
        ads.onInterstitialFailedToLoad();
        List<String> events = events();
        assertEquals("Admob event {event=Sidebar banner clicked}", events.get(0));
        assertEquals("Admob event {event=Sidebar banner opened, param=true}", events.get(1));
        assertEquals("External link {link=https://example.org}", events.get(2));
        assertEquals("Sharing {url=https://example.org/app, videoId=abc}", events.get(3));
        // This event's position is not fixed, so only its presence is checked; the failure event
        // is the last one logged.
        assertTrue(events.contains("Appodeal event {event=Interstitial loaded, param=true}"));
        assertEquals("Appodeal event {event=Interstitial failed to load}", events.get(events.size() - 1));
    }

    @Test
    public void adsPauseAfterOneIsShownAndNeverShowWhileTheActivityIsPaused() {
        launch(false);
        AdsHelper ads = new AdsHelper(activity);
        // Caching an interstitial makes the helper count an ad as loaded.
        com.appodeal.ads.Appodeal.cache(activity, com.appodeal.ads.Appodeal.INTERSTITIAL);
        assertTrue(ads.isAdsEnabled() && ads.isAdLoaded());
        // Until onActivityResume the helper shows nothing, even with an ad loaded.
        assertFalse(ads.showAds());
        ads.onActivityResume();
        ads.onActivityPause();
        // Paused again, the helper still does not show the loaded ad.
        assertFalse(ads.showAds());
        ads.onActivityResume();
        assertTrue(ads.showAds());
        // Once an ad is shown, the helper turns ads off and drops the loaded one.
        assertFalse(ads.isAdsEnabled());
        assertFalse(ads.isAdLoaded());
    }

    @Test
    public void utilsAndPreferences() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a network the first argument changes nothing; without one, true is what makes the
        // toast.
        assertTrue(Utils.isNetworkAvailable(true, context));
        // From here on there is no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Utils.isNetworkAvailable(false, context));
        // Passing false shows no toast.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(Utils.isNetworkAvailable(true, context));
        settle();
        // The toast appears only after the looper runs.
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // A null context with no static manager set yet gives false.
        assertFalse(Utils.isNetworkAvailable(true, null));
        // the static manager answers without a context, and no toast can be made then
        Utils.connectivityManager = connectivity;
        assertFalse(Utils.isNetworkAvailable(true, null));
        settle();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        metrics.densityDpi = 480;
        // 480 dpi is three times the 160 baseline: 10 dp becomes 30 px, and 31 px, 10.33 dp, comes
        // back as 10.
        assertEquals(30, Utils.convertDpToPixel(10, context));
        assertEquals(10, Utils.convertPixelsToDp(31, context));

        assertEquals("00:03:25", Utils.parseISO8601Time("PT3M25S"));
        // Hours are not wrapped at 24.
        assertEquals("25:00:00", Utils.parseISO8601Time("PT25H"));
        assertNull(Utils.parseISO8601Time(null));
        assertEquals(R.string.jazz, Utils.getResourceId("jazz", "string", context));
        // A missing name gives 0, and a null context gives -1.
        assertEquals(0, Utils.getResourceId("no_such_genre", "string", context));
        assertEquals(-1, Utils.getResourceId("jazz", "string", null));

        assertTrue(PrefUtils.isFirstRun(context));
        PrefUtils.setHasRun(context);
        assertFalse(PrefUtils.isFirstRun(context));
        // Without a context the helper counts it as a first run.
        assertTrue(PrefUtils.isFirstRun(null));
    }

    @Test
    public void statefulLayoutSwitchesBetweenProgressEmptyAndError() {
        // Inflated without a parent, the layout starts with its progress view shown and its empty
        // view hidden.
        StatefulRecycleLayout layout = (StatefulRecycleLayout) LayoutInflater.from(context).inflate(R.layout.fragment_playlist, null);
        View progress = layout.findViewById(R.id.progress_layout);
        View empty = layout.findViewById(R.id.empty_layout);
        View error = layout.findViewById(R.id.error_layout);
        assertNotNull(layout.getRecyclerView());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        // Each init call shows its own view and hides the others.
        layout.initEmptyView("Nothing here", R.drawable.no_cover, View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Nothing here", ((TextView) layout.findViewById(R.id.empty_label)).getText());
        assertNotNull(((android.widget.ImageView) layout.findViewById(R.id.empty_image)).getDrawable());

        layout.initErrorView(R.string.no_network_connection, 0, View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        // A drawable id of 0 leaves the image empty.
        assertNull(((android.widget.ImageView) layout.findViewById(R.id.error_image)).getDrawable());
        layout.initEmptyView("Nothing here", 0, View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void fontAttributeAndTitleSpansPickTheAssetFonts() {
        Typeface regular = FontUtil.get(context, "Circe-Regular.otf");
        Typeface bold = FontUtil.get(context, "Circe-Bold.otf");
        // FontUtil caches by asset name, so the same name gives the same instance.
        assertSame(regular, FontUtil.get(context, "Circe-Regular.otf"));
        assertFalse(regular.equals(bold));

        CustomFontTextView header = (CustomFontTextView) LayoutInflater.from(context).inflate(R.layout.item_related, null);
        // The header layout picks the bold font through its attribute; a view made in code falls
        // back to the regular font.
        assertSame(bold, header.getTypeface());
        assertSame(regular, new CustomFontTextView(context).getTypeface());

        launch(false);
        CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getTitle();
        // The toolbar title is spanned text; its TypefaceSpan sets the regular font on the paint
        // it draws with.
        TypefaceSpan span = ((Spanned) title).getSpans(0, title.length(), TypefaceSpan.class)[0];
        TextPaint paint = new TextPaint();
        span.updateDrawState(paint);
        assertSame(regular, paint.getTypeface());
    }
}
