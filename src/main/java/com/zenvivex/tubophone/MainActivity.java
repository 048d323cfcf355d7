/*
 * Hosts the app's main screen. A navigation drawer swaps NoteworthyFragment, CatalogFragment and
 * PlaylistsFragment into the container view, the toolbar title follows whichever fragment resumes,
 * and a player is driven through PlayerWrapper. onCreate starts the crash, attribution and ads
 * SDKs, builds the drawer through setupNavDrawer, populateNavDrawer and createNavDrawerItems, and
 * listens for local "add_to_playlist" and "remove_from_playlist" broadcasts. mCurrentMenu is the
 * shared state that drawer clicks and the back button read to decide whether to pop the back
 * stack, replace the root fragment or hide the player. mDrawerToggle is set up in setupNavDrawer,
 * and onConfigurationChanged, onPostCreate, onOptionsItemSelected and onBackPressed rely on it
 * being set there.
 */
package com.zenvivex.tubophone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvivex.tubophone.api.Playlist;
import com.zenvivex.tubophone.api.Video;
import com.zenvivex.tubophone.playlists.PlaylistsFragment;
import com.zenvivex.tubophone.utils.AdsHelper;
import com.zenvivex.tubophone.utils.PlayerWrapper;
import com.zenvivex.tubophone.utils.PrefUtils;
import com.zenvivex.tubophone.utils.TitledFragment;
import com.zenvivex.tubophone.utils.TrackingUtils;
import com.zenvivex.tubophone.utils.TypefaceSpan;
import com.zenvivex.tubophone.utils.Utils;
import com.zenvivex.tubophone.utils.VideosHelper;
import com.zenvivex.tubophone.widgets.ScrimInsetsScrollView;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    /**
     * Drawer entries, each pairing an icon drawable with a title string. INVALID carries -1 for
     * both; when it is the current menu, setupNavDrawer removes the drawer panel instead of
     * building rows.
     */
    private enum NavigationMenu {
        NOTEWORTHY(R.drawable.ic_menu_noteworthy, R.string.menu_noteworthy),
        CATALOG(R.drawable.ic_menu_catalog, R.string.menu_catalog),
        MY_BOOKS(R.drawable.ic_menu_my_books, R.string.menu_my_books),
        INVALID(-1, -1);

        private final int mIconRes;
        private final int mTextRes;

        NavigationMenu(int iconRes, int textRes) {
            mIconRes = iconRes;
            mTextRes = textRes;
        }

        public int getIconRes() {
            return mIconRes;
        }

        public int getTextRes() {
            return mTextRes;
        }
    }

    // currently displayed navigation menu item
    private NavigationMenu mCurrentMenu = NavigationMenu.NOTEWORTHY;

    /**
     * Stays null when the layout has no drawer_layout, and is cleared again when the current menu
     * is INVALID; isNavDrawerOpen and closeNavDrawer check for that.
     */
    private DrawerLayout mDrawerLayout;
    // there should be the same amount of views
    // as the amount of items in this list
    private final ArrayList<NavigationMenu> mNavDrawerItems =
            new ArrayList<>();
    // these are populated at layout time
    private View mNavDrawerItemViews[];

    /**
     * Created in setupNavDrawer only when the toolbar was found. It shows either the drawer
     * indicator or an up arrow, and receives toolbar navigation clicks.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Looked up in setContentView, which runs before setupNavDrawer needs it.
     */
    private Toolbar mActionBarToolbar;
    /**
     * Both helpers get lifecycle events forwarded from onPause, onResume and onDestroy.
     */
    private PlayerWrapper mPlayerWrapper;
    private AdsHelper mAdsHelper;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts crash reporting, deep-link reporting, the ads SDK and playlist loading before any
        // view exists, then stores the connectivity service in a static field on Utils for other
        // code to read.
        Fabric.with(getApplicationContext(), new Crashlytics());
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        VideosHelper.getInstance().loadPlaylists(this);
        Utils.connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The overridden setContentView below also installs toolbar_actionbar as the support
        // action bar, so the next two lines depend on the layout containing that toolbar.
        setContentView(R.layout.activity_base);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The first root fragment is committed without a back stack entry, which matches
        // mCurrentMenu's initial NOTEWORTHY value.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, NoteworthyFragment.newInstance())
                .commit();

        setupNavDrawer();
        mDrawerLayout.setVisibility(View.VISIBLE);
        mDrawerLayout.invalidate();

        // The title is set here directly because the commit above is asynchronous, so the fragment
        // has not resumed yet. Once it resumes, the lifecycle callback below sets the same title
        // again from getTitle.
        SpannableString titleStr = new SpannableString(getString(NavigationMenu.NOTEWORTHY.getTextRes()));
        titleStr.setSpan(new TypefaceSpan(this, BuildConfig.PRIMARY_FONT),
                0, titleStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(titleStr);

        FragmentManager fm = getSupportFragmentManager();
        // Each time a fragment of this manager resumes, the toolbar takes that fragment's title if
        // it is a TitledFragment. The drawer indicator shows only when the back stack is empty;
        // otherwise the toggle shows an up arrow. The false argument leaves nested child fragments
        // out.
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);
                if (f instanceof TitledFragment) {
                    getSupportActionBar().setTitle(((TitledFragment) f).getTitle());
                }

                if (fm.getBackStackEntryCount() > 0) {
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                } else {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                }
            }
        }, false);

        // AdsHelper is built first because PlayerWrapper receives it.
        mAdsHelper = new AdsHelper(this);
        mPlayerWrapper = new PlayerWrapper(this, mAdsHelper);

        // Each load result, load failure (with its error code) and click on the drawer banner is
        // reported as a tracking event.
        AdView adView = findViewById(R.id.navdrawer_ad_view);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                TrackingUtils.sendAdmobEvent("Sidebar banner loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                TrackingUtils.sendAdmobEvent("Sidebar banner failed to load", errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                TrackingUtils.sendAdmobEvent("Sidebar banner clicked");
            }
        });
        adView.loadAd(new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build());

        // The actions are plain strings; the receiver reads the "video" and "playlist" extras.
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_to_playlist");
        filter.addAction("remove_from_playlist");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlaylistActionBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both helpers and unregisters the receiver that onCreate registered, so the
        // receiver stops calling into the destroyed activity.
        mAdsHelper.onActivityDestroy();
        mPlayerWrapper.onActivityDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlaylistActionBroadcastReceiver);
    }

    /**
     * Both actions read the same extras, but only removal uses "playlist". Adding goes through a
     * dialog so the user can choose a playlist, while removal happens at once.
     */
    private BroadcastReceiver mPlaylistActionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Video video = (Video) intent.getSerializableExtra("video");
            String playlistId = intent.getStringExtra("playlist");
            if ("add_to_playlist".equals(action)) {
                addVideoToPlaylist(video);
            } else if ("remove_from_playlist".equals(action)) {
                removeVideoFromPlaylist(video, playlistId);
            }
        }
    };

    /**
     * Shows a chooser dialog. Only after the user picks a playlist does the listener broadcast
     * ACTION_PLAYLIST_UPDATED and reload the player's list; dismissing the dialog changes nothing.
     */
    public void addVideoToPlaylist(final Video video) {
        PlaylistDialogFragment dialog = PlaylistDialogFragment.newInstance(video);
        dialog.setListener(() -> {
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent(PlayerWrapper.ACTION_PLAYLIST_UPDATED));
            mPlayerWrapper.reloadPlaylist();
        });
        dialog.show(getSupportFragmentManager(), PlaylistDialogFragment.TAG);
    }

    /**
     * Removes the video immediately, then sends the same update broadcast and reloads the player's
     * list, so open screens and the player show the same contents.
     */
    public void removeVideoFromPlaylist(final Video video, final String playlistId) {
        VideosHelper.getInstance().removeFromPlaylist(video, playlistId, MainActivity.this);
        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent(PlayerWrapper.ACTION_PLAYLIST_UPDATED));
        mPlayerWrapper.reloadPlaylist();
    }

    /**
     * Reveals the player if it is hidden. With a playlist it loads that list positioned at video;
     * otherwise it loads the single video and passes updateList through. It then sets the primary
     * layout's bottom margin to the control panel height so the panel does not cover content.
     */
    public void openPlayer(@Nullable Playlist playlist, Video video, boolean updateList) {
        if (!mPlayerWrapper.isPlayerVisible()) {
            mPlayerWrapper.togglePlayerVisibility();
        }

        if (playlist != null) {
            mPlayerWrapper.setPlaylist(playlist, video);
        } else {
            mPlayerWrapper.setVideo(video, updateList);
        }

        // change main container margin
        LinearLayout primaryLayout = findViewById(R.id.layout_primary);
        // The cast works only while layout_primary sits directly inside a FrameLayout in
        // activity_base.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) primaryLayout.getLayoutParams();
        layoutParams.bottomMargin = mPlayerWrapper.getControlPanelHeight();
        primaryLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator after restored state is applied, so a drawer left open shows the
        // matching icon.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground.
        mPlayerWrapper.pause();
        mAdsHelper.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdsHelper.onActivityResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is found only on the first call; later calls reuse it.
        if (mActionBarToolbar == null) {
            mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
        }
        // Without the toolbar the default action bar stays. setSupportActionBar throws when the
        // window already supplies an action bar; that error is swallowed and the toolbar then
        // remains a plain view.
        if (mActionBarToolbar != null) {
            try {
                setSupportActionBar(mActionBarToolbar);
            } catch (Throwable t) {
                // ignored
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true unless the item falls to the default case, which returns the superclass
        // result.
        boolean result = true;

        // The toggle handles the home/drawer button first, and only unhandled items reach the
        // switch.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();

            switch (itemId) {
                case R.id.action_search:
                    FragmentManager fm = getSupportFragmentManager();
                    String tag = "SearchFragment";
                    // When no SearchFragment exists yet, it replaces the container and is pushed
                    // onto the back stack under its tag. When one already exists, popping to that
                    // tag with flags 0 drops whatever is stacked above it and keeps the search
                    // screen.
                    if (fm.findFragmentByTag(tag) == null) {
                        fm.beginTransaction()
                                .replace(R.id.container, new SearchFragment(), tag)
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .addToBackStack(tag).commit();
                    } else {
                        fm.popBackStack(tag, 0);
                    }
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    private void setupNavDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // A layout without a drawer leaves both mDrawerLayout and mDrawerToggle unset.
        if (mDrawerLayout == null) {
            return;
        }

        // The theme-aware getColor overload exists only from API 23, so older devices use the
        // one-argument form; formatNavDrawerItem follows the same split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.theme_primary_dark, null));
        } else {
            mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.theme_primary_dark));
        }

        ScrimInsetsScrollView navDrawer = mDrawerLayout.findViewById(R.id.navdrawer);
        // With INVALID the drawer panel is detached from its parent and mDrawerLayout is cleared,
        // which turns isNavDrawerOpen and closeNavDrawer into no-ops.
        if (mCurrentMenu == NavigationMenu.INVALID) {
            if (navDrawer != null) {
                ((ViewGroup) navDrawer.getParent()).removeView(navDrawer);
            }
            mDrawerLayout = null;
            return;
        }

        if (mActionBarToolbar != null) {
            mDrawerToggle = new ActionBarDrawerToggle(
                    this,
                    mDrawerLayout,
                    mActionBarToolbar,
                    R.string.app_name,  /* "open drawer" description for accessibility */
                    R.string.app_name  /* "close drawer" description for accessibility */
            ) {
                // Opening or closing the drawer invalidates the options menu so the toolbar items
                // are rebuilt.
                @Override
                public void onDrawerClosed(View view) {
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    supportInvalidateOptionsMenu();
                }
            };

            // This listener fires while the indicator is disabled (back stack not empty), so the
            // arrow pops one entry. popBackStack throws IllegalStateException once state is saved,
            // and that exception is ignored here.
            mDrawerToggle.setToolbarNavigationClickListener(v -> {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    // ignored
                }
            });

            mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Registering the toggle as drawer listener lets it animate the icon as the drawer
            // slides.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();
        }
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        populateNavDrawer();
        // The drawer opens by itself only on the first launch; the flag is saved before opening so
        // this happens once.
        if (PrefUtils.isFirstRun(this)) {
            PrefUtils.setHasRun(this);
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * The drawer always lists these three entries in this order and never shows INVALID. Index i
     * in this list matches mNavDrawerItemViews[i].
     */
    private void populateNavDrawer() {
        mNavDrawerItems.clear();
        mNavDrawerItems.add(NavigationMenu.NOTEWORTHY);
        mNavDrawerItems.add(NavigationMenu.CATALOG);
        mNavDrawerItems.add(NavigationMenu.MY_BOOKS);
        createNavDrawerItems();
    }

    private void createNavDrawerItems() {
        ViewGroup drawerItemsListContainer = findViewById(R.id.navdrawer_items_list);
        if (drawerItemsListContainer != null) {
            // The array is sized to the list and the container is emptied first, so a rebuild does
            // not duplicate rows and both indexes stay aligned.
            mNavDrawerItemViews = new View[mNavDrawerItems.size()];
            drawerItemsListContainer.removeAllViews();
            int i = 0;
            for (NavigationMenu menuItem : mNavDrawerItems) {
                mNavDrawerItemViews[i] = makeNavDrawerItem(menuItem,
                        drawerItemsListContainer);
                drawerItemsListContainer.addView(mNavDrawerItemViews[i]);
                ++i;
            }
        }
    }

    private View makeNavDrawerItem(NavigationMenu menuItem, ViewGroup container) {
        // A row is highlighted only if it matches mCurrentMenu when it is built; later changes go
        // through setSelectedNavDrawerItem.
        boolean selected = mCurrentMenu == menuItem;
        // Inflated with attachToRoot false; createNavDrawerItems adds the row itself.
        View view = getLayoutInflater().inflate(R.layout.navdrawer_item, container, false);
        ImageView iconView = view.findViewById(R.id.icon);
        iconView.setImageResource(menuItem.getIconRes());
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(menuItem.getTextRes());
        formatNavDrawerItem(view, selected);
        view.setOnClickListener(v -> onNavDrawerItemClicked(menuItem));
        return view;
    }

    /**
     * Only colours change: the selected row gets the selected text colour and icon tint, and the
     * other rows get the normal ones.
     */
    private void formatNavDrawerItem(View view, boolean selected) {
        ImageView iconView = view.findViewById(R.id.icon);
        TextView titleView = view.findViewById(R.id.title);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleView.setTextColor(selected ? getResources().getColor(R.color.navdrawer_text_color_selected, null) : getResources().getColor(R.color.navdrawer_text_color, null));
            iconView.setColorFilter(selected ? getResources().getColor(R.color.navdrawer_icon_tint_selected, null) : getResources().getColor(R.color.navdrawer_icon_tint, null));
        } else {
            titleView.setTextColor(selected ? getResources().getColor(R.color.navdrawer_text_color_selected) : getResources().getColor(R.color.navdrawer_text_color));
            iconView.setColorFilter(selected ? getResources().getColor(R.color.navdrawer_icon_tint_selected) : getResources().getColor(R.color.navdrawer_icon_tint));
        }
    }

    public void onNavDrawerItemClicked(final NavigationMenu menuItem) {
        // Tapping the active entry returns to its root. Every back stack entry is popped
        // synchronously and the drawer closes, without recreating the fragment or touching the
        // player.
        if (menuItem == mCurrentMenu) {
            while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        }

        // A different entry first clears the whole back stack (null name plus INCLUSIVE pops every
        // entry), so the new root fragment has no history behind it.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        switch (menuItem) {
            case NOTEWORTHY:
                ViewCompat.setElevation(mActionBarToolbar, getResources().getDimensionPixelSize(R.dimen.headerbar_elevation));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, NoteworthyFragment.newInstance())
                        .commit();
                break;
            case CATALOG:
                ViewCompat.setElevation(mActionBarToolbar, getResources().getDimensionPixelSize(R.dimen.headerbar_elevation));
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, CatalogFragment.newInstance())
                        .commit();
                break;
            case MY_BOOKS:
                // Only My Books drops the toolbar elevation to zero; the other two sections
                // restore headerbar_elevation.
                ViewCompat.setElevation(mActionBarToolbar, 0f);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, PlaylistsFragment.newInstance())
                        .commit();
                break;
            default:
                break;
        }

        // Switching sections hides a visible player.
        if (mPlayerWrapper.isPlayerVisible()) {
            mPlayerWrapper.hidePlayer();
        }

        // mCurrentMenu is updated before the rows are restyled so the state and the highlighting
        // agree.
        mCurrentMenu = menuItem;
        setSelectedNavDrawerItem(menuItem);

        closeNavDrawer();
        supportInvalidateOptionsMenu();
    }

    private void setSelectedNavDrawerItem(NavigationMenu selectedItem) {
        // Null until the drawer rows are built. The size check keeps the array index inside the
        // list if the two lengths ever differ.
        if (mNavDrawerItemViews != null) {
            for (int i = 0; i < mNavDrawerItemViews.length; i++) {
                if (i < mNavDrawerItems.size()) {
                    NavigationMenu menuItem = mNavDrawerItems.get(i);
                    formatNavDrawerItem(mNavDrawerItemViews[i], selectedItem == menuItem);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else if (mPlayerWrapper.isPlayerVisible()) {
            mPlayerWrapper.hidePlayer();
        } else if (mCurrentMenu != NavigationMenu.NOTEWORTHY) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                onNavDrawerItemClicked(NavigationMenu.NOTEWORTHY);
                return;
            }
            super.onBackPressed();
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            super.onBackPressed();
        }
    }

    protected boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    protected void closeNavDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }
}
