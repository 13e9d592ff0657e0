/*
 * Gives every screen that extends it a shared navigation frame: a toolbar with a custom title
 * view, a left drawer, a right drawer, a bottom navigation bar and an optional sliding layer. It
 * keeps static state shared by all instances: the enabled features, the pending data updates, the
 * unread news count, the day-change flag and the cache flag. The update service, subclasses and
 * static callers change this state. Update broadcasts and a delayed run after each resume turn
 * that state into menu visibility, counters and calls to the overridable update hooks. Subclasses
 * must call setupNavigation in onCreate, because the lifecycle callbacks below use the views it
 * assigns.
 */
package com.evvitix.ixonosott.temp1.drawer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.TvGuideActivity;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.PermissionUtils;
import com.evvitix.ixonosott.temp1.news.NewsListActivity;
import com.evvitix.ixonosott.temp1.recording.MyRecordingsActivity;
import com.evvitix.ixonosott.temp1.securemedia.SecureClientUtils;
import com.evvitix.ixonosott.temp1.settings.SettingsActivity;
import com.evvitix.ixonosott.temp1.shop.ShopActivity;
import com.evvitix.ixonosott.temp1.vod.VodLandingActivity;
import com.evvitix.ixonosott.temp1.vod.VodMenuActivity;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;
import com.evvitix.ixonosottlibrary.utils.UrlBuilder;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.util.EnumSet;
import java.util.List;

/**
 * Base class for all Activities that need the navigation drawer.
 */
public class DrawerActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, NavigationView.OnNavigationItemSelectedListener, SecureClientUtils.OnSecureClientListener {

    public static final String TAG = DrawerActivity.class.getSimpleName();

    /**
     * Intent extra key read in onCreate; when the extra is true, start() registers the secure
     * client using the DRM system URL from LoginData.
     */
    public static final String INIT_SECURE_CLINT = "init_secure_clint";
    
    /**
     * Milliseconds openSlidingLayer waits, posted on the layer itself, before it opens the layer;
     * closing is not delayed.
     */
    private static final int SLIDING_LAYER_OPEN_DELAY = 200;

    // Delay before the first data update after resume
    private static final int DATA_UPDATE_DELAY = 2000;

    /**
     * Read once when the class loads and shared by every instance; when true, the left drawer is
     * locked closed and the bottom bar is used, otherwise the bottom bar is hidden.
     */
    protected static boolean sBottomNavigationEnabled;
    
    static {
        // Static initializer running at class load, so MainApplication.getContext() must already
        // return a usable context by the time any drawer screen class is touched.
        sBottomNavigationEnabled = MainApplication.getContext()
                .getResources().getBoolean(R.bool.bottom_navigation);
    }

    /**
     * Chooses VodLandingActivity over VodMenuActivity as the on-demand target, both for menu taps
     * and for getMainActivityIntent.
     */
    protected static boolean sVodLandingPageEnabled;

    static {
        sVodLandingPageEnabled = MainApplication.getContext()
                .getResources().getBoolean(R.bool.vod_landing_page);
    }

    // Enable flags are used to set which features are enabled
    private static EnumSet<UpdateService.EnableOptions> sEnabledFlags =
            EnumSet.noneOf(UpdateService.EnableOptions.class);
    // Update flags are used to store what data must be fetched for application
    private static EnumSet<UpdateService.UpdateOptions> sUpdateFlags =
            EnumSet.noneOf(UpdateService.UpdateOptions.class);
    // Feature flags are collected from the configured menu items
    private static EnumSet<UpdateService.FeatureOptions> sFeatureFlags =
            EnumSet.noneOf(UpdateService.FeatureOptions.class);

    /**
     * -1 until a count arrives; counters are shown only for values above zero, so -1 and 0 both
     * hide the badge.
     */
    private static int sUnreadNewsCount = -1;

    /**
     * Sticky: the update receiver ORs new values into it, so a day change stays pending until
     * clearUpdateFlag(CHANNELS) resets it, and updateChannels receives it meanwhile.
     */
    private static boolean sDayChanged = false;

    private static boolean sSessionExpired = false;

    /**
     * Set by updateFlags and reset at the end of the next updateData, so only one round of update
     * hooks is told to use the cache.
     */
    private static boolean sUseCache = false;

    protected LocalBroadcastManager mLocalBroadcastManager;

    protected DrawerLayout mDrawerLayout;

    protected Toolbar mToolbar;

    protected NavigationView mNavigationViewLeft;

    protected NavigationView mNavigationViewRight;

    protected BottomNavigationView mBottomNavigationView;

    /**
     * Menu item id of the screen shown by this instance, set in setupNavigation; tapping this id
     * again starts nothing, and onPostResume marks it checked.
     */
    protected int mMenuItemId = -1;
    
    /** Result of the last secure client registration */
    protected boolean mSecureClientRegistered = false;

    /**
     * Copied from the INIT_SECURE_CLINT extra in onCreate before start() reads it.
     */
    private boolean mInitSecureClient = false;

    protected SlidingLayer mSlidingLayer;

    /**
     * Stored from the check in onCreate; when false, the app is restarted instead of running
     * start().
     */
    private boolean mAllPermissionsGranted = false;

    /**
     * Created during construction on the main thread, so the delayed update runnable posted in
     * onResume runs on the UI thread; onPause clears it.
     */
    private final Handler mDataUpdateHandler = new Handler();

    /**
     * Registered in onResume and unregistered in onPause, so location broadcasts are only handled
     * while this screen is in the foreground.
     */
    private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, so a broadcast without it also shows the
            // location-disabled error.
            boolean locationEnabled = intent.getBooleanExtra("INTENT_EXTRA_LOCATION_ENABLED", false);

            if (!locationEnabled) {
                ErrorUtil.showError(MainApplication.getContext(),
                        com.evvitix.ixonosottlibrary.R.string.login_location_service_are_disabled);
            }
        }
    };

    /**
     * Reacts to service update broadcasts while this screen is resumed: it stores the new flags
     * and count in the shared static fields, then either sends the user to login or refreshes
     * menus, the news badge and data.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces both static sets wholesale with the broadcast's sets, so every other drawer
            // screen sees the new flags on its next resume too.
            sEnabledFlags = (EnumSet<UpdateService.EnableOptions>) intent.getSerializableExtra(
                                "INTENT_EXTRA_ENABLE_FLAGS");
            sUpdateFlags = (EnumSet<UpdateService.UpdateOptions>) intent.getSerializableExtra(
                                "INTENT_EXTRA_UPDATE_FLAGS");
            sUnreadNewsCount = intent.getIntExtra("INTENT_EXTRA_UNREAD_NEWS_COUNT", -1);
            // Example: the stored value is true and the broadcast carries false, so it stays true
            // until CHANNELS is cleared.
            sDayChanged = intent.getBooleanExtra("INTENT_EXTRA_DAY_CHANGED", false) || sDayChanged;
            sSessionExpired = intent.getBooleanExtra("INTENT_EXTRA_SESSION_EXPIRED", false);

            // On an expired session only the login screen is started; menus and data are left
            // untouched.
            if (sSessionExpired) {
                ErrorUtil.startLoginActivity(DrawerActivity.this);
            } else {
                updateMenuItems();
                updateCounter(R.id.menu_news);
                updateData();
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; other screen types keep their normal orientation.
        if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mInitSecureClient = getIntent().getBooleanExtra(INIT_SECURE_CLINT, false);

        // Permissions are checked before start(), so the secure client is never registered while
        // permissions are missing.
        mAllPermissionsGranted = PermissionUtils.getInstance(MainApplication.getContext()).allPermissionsGranted(this);

        // Assigned before any branch, because onPause and onResume use it even when the app is
        // being restarted.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(MainApplication.getContext());

        if (!mAllPermissionsGranted) {

            // Restart the application when permissions are missing
            ErrorUtil.restartApplication(this);

        } else {
            start();
        }

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the title set here needs the drawer layout and the custom
        // toolbar view from setupNavigation.
        super.onPostCreate(savedInstanceState);
        
        setActionBarTitle(getActionBarTitle());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Navigation starts screens with FLAG_ACTIVITY_REORDER_TO_FRONT, so a screen that already
        // exists gets its intent here; removing the transition keeps that switch instant.
        super.onNewIntent(intent);
        // Disables animation when there is new intent to activity already on top
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        // The order matters: pending delayed updates and both receivers are removed so nothing
        // touches this screen's views after it pauses, then the background timer starts.
        super.onPause();

        // Cancel pending delayed data update
        mDataUpdateHandler.removeCallbacksAndMessages(null);

        // Unregister update receiver
        mLocalBroadcastManager.unregisterReceiver(mLocationReceiver);
        mLocalBroadcastManager.unregisterReceiver(mUpdateReceiver);

        // start count-down timer to detect, when app goes to background
        MainApplication.startActivityTransitionTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register update receiver
        IntentFilter updateIntentFilter = new IntentFilter("com.evvitix.ixonosottlibrary.services.ACTION_SERVICE_UPDATE");
        // Receivers are registered on every resume, matching the unregistering in onPause.
        mLocalBroadcastManager.registerReceiver(mUpdateReceiver, updateIntentFilter);
        IntentFilter locationIntentFilter = new IntentFilter("com.evvitix.ixonosottlibrary.ACTION_LOCATION_UPDATE");
        mLocalBroadcastManager.registerReceiver(mLocationReceiver, locationIntentFilter);

        // reset count-down timer, if you come back from background
        MainApplication.stopActivityTransitionTimer();

        // The menu is updated at once from the current static flags, and again after
        // DATA_UPDATE_DELAY (2000 ms) together with updateData, unless onPause cancels the second
        // run first.
        updateMenuItems();

        // Update data with delay
        mDataUpdateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMenuItems();
                updateData();
            }
        }, DATA_UPDATE_DELAY);
    }

    /**
     * Re-checks this screen's entry after resume, because another screen may have checked a
     * different item in its own menus.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Select menu entry...
        mNavigationViewLeft.getMenu().findItem(mMenuItemId).setChecked(true);
        // The bottom bar may not contain this id, so only the bottom item is checked for null.
        MenuItem bottomMenuItem = mBottomNavigationView.getMenu().findItem(mMenuItemId);
        if (bottomMenuItem != null) {
            bottomMenuItem.setChecked(true);
        }
    }

    /**
     * Must be called by subclasses after their layout is set, with the menu id that stands for
     * this screen; it assigns every view field that onResume, onPostResume and the menu updates
     * use.
     */
    public void setupNavigation(int menuItemId) {
        mMenuItemId = menuItemId;

        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        // Use custom view as action bar title
        if (getSupportActionBar() != null) {
            // DISPLAY_SHOW_CUSTOM replaces the default title with custom_tool_bar, and
            // setActionBarTitle writes into that view's title_text.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.custom_tool_bar);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationViewLeft = (NavigationView) findViewById(R.id.navigation_left);
        mNavigationViewRight = (NavigationView) findViewById(R.id.navigation_right);
        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation_bottom);

        // Populate menu items
        for (int i = 0; i < mNavigationViewLeft.getMenu().size(); i++) {
            // Titles come from TranslationUtils rather than the menu resource, and the bottom bar
            // is matched by id because its items are a subset of the left menu's.
            MenuItem menuItemLeft = mNavigationViewLeft.getMenu().getItem(i);
            MenuItem menuItemBottom = mBottomNavigationView.getMenu().findItem(menuItemLeft.getItemId());

            menuItemLeft.setTitle(getMenuTitle(menuItemLeft.getItemId()));
            if (menuItemBottom != null) {
                menuItemBottom.setTitle(getMenuTitle(menuItemBottom.getItemId()));
            }
        }

        // The left drawer is locked closed rather than removed, so its menu still exists for
        // updateMenuItems and onPostResume.
        if (sBottomNavigationEnabled) {
            // Lock left menu closed
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mNavigationViewLeft);
            // Set listener
            mBottomNavigationView.setOnNavigationItemSelectedListener(this);
        } else {
            mBottomNavigationView.setVisibility(View.GONE);
        }

        // Add listeners
        if (mDrawerLayout != null) {
            // The toggle wires the toolbar button to the drawer; its open and close callbacks
            // refresh the title, because getActionBarTitle depends on the drawer state.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                    mDrawerLayout, mToolbar, com.evvitix.ixonosottlibrary.R.string.menu,
                    com.evvitix.ixonosottlibrary.R.string.menu) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    setActionBarTitle(getActionBarTitle());
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    setActionBarTitle(getActionBarTitle());
                }

            };
            mDrawerLayout.addDrawerListener(drawerToggle);

            // Disable drawer indicator when bottom navigation is used
            drawerToggle.setDrawerIndicatorEnabled(!sBottomNavigationEnabled);
            // syncState aligns the indicator with the drawer's current state after the listener is
            // added.
            drawerToggle.syncState();
        }

        if (mNavigationViewLeft != null) {
            mNavigationViewLeft.setNavigationItemSelectedListener(this);
            // Hide scroll bar in menu
            NavigationMenuView navigationMenuLeft = (NavigationMenuView) mNavigationViewLeft.getChildAt(0);
            // The first child of a NavigationView is its menu list, so turning off its vertical
            // scrollbar hides the menu's scrollbar.
            if (navigationMenuLeft != null) {
                navigationMenuLeft.setVerticalScrollBarEnabled(false);
            }
        }
        if (mNavigationViewRight != null) {
            mNavigationViewRight.setNavigationItemSelectedListener(this);
            // Hide scroll bar in menu
            NavigationMenuView navigationMenuRight = (NavigationMenuView) mNavigationViewRight.getChildAt(0);
            if (navigationMenuRight != null) {
                navigationMenuRight.setVerticalScrollBarEnabled(false);
            }
        }

        // May be null when the layout has no sliding layer; the open, close and back handling all
        // check for that.
        mSlidingLayer = (SlidingLayer) findViewById(R.id.sliding_layer);
    }

    /**
     * Returns the translated title for the six known menu ids and an empty string for any other
     * id.
     */
    private String getMenuTitle(int menuItemId) {
        String menuTitle = "";
        if (menuItemId == R.id.menu_tv_guide) {
            menuTitle = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.tv_guide_menu);
        } else if (menuItemId == R.id.menu_on_demand) {
            menuTitle = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.on_demand_menu);
        } else if (menuItemId== R.id.menu_recordings) {
            menuTitle = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.recordings_menu);
        } else if (menuItemId == R.id.menu_settings) {
            menuTitle = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.settings_menu);
        } else if (menuItemId == R.id.menu_news) {
            menuTitle = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.news_menu);
        } else if (menuItemId == R.id.menu_shop) {
            menuTitle = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.shop_menu);
        }
        return menuTitle;
    }

    /**
     * Shared by the left drawer, right drawer and bottom bar: a tap on a known id other than this
     * screen's starts that screen and closes the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        boolean menuItemSelected = false;
        // A null item or this screen's own id returns true without starting anything, so the item
        // stays checked; an unknown id returns false.
        if (menuItem != null && menuItem.getItemId() != mMenuItemId) {
            Intent intent = null;
            int itemId = menuItem.getItemId();
            
            if (itemId == R.id.menu_tv_guide) {
                intent = new Intent(MainApplication.getContext(), TvGuideActivity.class);
            } else if (itemId == R.id.menu_on_demand) {
                // Example: with vod_landing_page true, tapping on-demand starts
                // VodLandingActivity, otherwise VodMenuActivity.
                Class onDemandActivityClass = sVodLandingPageEnabled ? VodLandingActivity.class : VodMenuActivity.class;
                intent = new Intent(MainApplication.getContext(), onDemandActivityClass);
            } else if (itemId == R.id.menu_recordings) {
                intent = new Intent(MainApplication.getContext(), MyRecordingsActivity.class);
            } else if (itemId == R.id.menu_settings) {
                intent = new Intent(MainApplication.getContext(), SettingsActivity.class);
            } else if (itemId == R.id.menu_news) {
                intent = new Intent(MainApplication.getContext(), NewsListActivity.class);
            } else if (itemId == R.id.menu_shop) {
                intent = new Intent(MainApplication.getContext(), ShopActivity.class);
            }

            if (intent != null) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // REORDER_TO_FRONT brings an existing instance of the target forward instead of
                // stacking a new one, and NO_ANIMATION suppresses the start transition.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                menuItemSelected = true;
            }
        } else {
            menuItemSelected = true;
        }
        return menuItemSelected;
    }

    /**
     * Back closes the left drawer first, then the sliding layer; only when both are closed is the
     * task moved to the background, so the activity is kept rather than finished.
     */
    @Override
    public void onBackPressed() {
        // Prevents exit from application
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mSlidingLayer != null && mSlidingLayer.isOpened()) {
            closeSlidingLayer(true);
        } else {
            // Replacement for super.onBackPressed();
            moveTaskToBack(true);
        }
    }
    
    /**
     * Retrieves title for action bar which depends on drawer status
     *
     * @return title that should be set to action bar
     */
    public String getActionBarTitle() {
        // While the left drawer is open the toolbar shows the translated "menu" text; otherwise it
        // shows the activity title.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            return TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.menu);
        } else {
            return getTitle().toString();
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            // The action bar's custom view must be the one set in setupNavigation, since
            // title_text is looked up inside it.
            TextView titleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_text);
            titleTextView.setText(title);
        }
    }

    /**
     * Opens content(sliding) layer.
     */
    public void openSlidingLayer(final boolean smooth) {
        if (mSlidingLayer != null) {
            // Opening is posted on the layer after SLIDING_LAYER_OPEN_DELAY, so the open happens
            // 200 ms later on the UI thread.
            mSlidingLayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSlidingLayer.openLayer(smooth);
                }
            }, SLIDING_LAYER_OPEN_DELAY);
        }
    }

    /**
     * Closes content(sliding) layer.
     */
    public void closeSlidingLayer(boolean smooth) {
        if (mSlidingLayer != null) {
            mSlidingLayer.closeLayer(smooth);
        }
    }

    /**
     * Callback from SecureClientUtils once the registration started in start() finishes; it stores
     * the result.
     */
    @Override
    public void onRegistrationFinished(boolean success) {
        mSecureClientRegistered = success;
    }

    /**
     * Registers the secure client only when the launching intent asked for it; the result arrives
     * in onRegistrationFinished.
     */
    private void start() {
        if (mInitSecureClient) {
            SecureClientUtils.registerSecureClient(
                    LoginData.getInstance(MainApplication.getContext()).getDrmSystemUrl(), this);
        }
    }

    /**
     * Shows or hides each menu_ids entry in both menus from sEnabledFlags, and for shop from the
     * web portal URL. If a hidden item was the checked one, it checks and triggers the first item
     * that is still enabled and visible.
     */
    private void updateMenuItems() {
        Menu leftMenu = mNavigationViewLeft.getMenu();
        Menu bottomMenu = mBottomNavigationView.getMenu();

        boolean menuItemLostTarget = false;
        boolean bottomMenuItemLostTarget = false;

        // menu_ids lists the menu item ids to manage; the array is recycled before the
        // re-selection loops, which use the menus directly.
        TypedArray menuItemsIds = this.getResources().obtainTypedArray(R.array.menu_ids);
        int id;
        // Declared outside the loop, so an id that matches no branch keeps the value from the
        // previous id.
        boolean itemVisible = false;
        
        for (int i = 0; i < menuItemsIds.length(); i++) {
            // Entries that are not resource ids yield -1 and are skipped.
            id = menuItemsIds.getResourceId(i, -1);
            if (id != -1) {
                MenuItem leftMenuItem = leftMenu.findItem(id);
                MenuItem bottomMenuItem = bottomMenu.findItem(id);

                if (id == R.id.menu_tv_guide) {
                    itemVisible = sEnabledFlags.contains(UpdateService.EnableOptions.CHANNELS);
                } else if (id == R.id.menu_on_demand) {
                    itemVisible = sEnabledFlags.contains(UpdateService.EnableOptions.VOD);
                } else if (id == R.id.menu_recordings) {
                    itemVisible = sEnabledFlags.contains(UpdateService.EnableOptions.RECORDINGS);
                } else if (id == R.id.menu_news) {
                    itemVisible = sEnabledFlags.contains(UpdateService.EnableOptions.NEWS);
                } else if (id == R.id.menu_shop) {
                    // Shop has no enable flag; it is visible whenever the web portal URL is
                    // non-empty.
                    itemVisible = !TextUtils.isEmpty(UrlBuilder.getWebPortalUrl());
                } else if (id == R.id.menu_settings) {
                    itemVisible = true;
                }

                // Every id in menu_ids must exist in the left menu; the bottom bar holds at most
                // five items (BottomNavigationView's limit), so it may lack some.
                leftMenuItem.setVisible(itemVisible);
                if (bottomMenuItem != null) {
                    bottomMenuItem.setVisible(itemVisible);
                }

                //If the current active menuItem lost its target we do look for a item with target
                if (!itemVisible && leftMenuItem.isChecked()) {
                    // Checked state is read after setVisible; the loss is only recorded here and
                    // handled after the loop.
                    menuItemLostTarget = true;
                }
                if (!itemVisible && bottomMenuItem != null && bottomMenuItem.isChecked()) {
                    bottomMenuItemLostTarget = true;
                }
            }
        }

        // Recycle the TypedArray.
        // Warning: do not use the TypedArray below recycle.
        menuItemsIds.recycle();

        // Example: VOD becomes disabled while on-demand is checked, so the first enabled and
        // visible left item, for instance the TV guide, is checked and its action runs as a tap
        // would.
        if (menuItemLostTarget) {
            // select next item that has target
            for (int i = 0; i < leftMenu.size(); i++) {
                MenuItem leftMenuItem = leftMenu.getItem(i);
                if (leftMenuItem.isEnabled() && leftMenuItem.isVisible()) {
                    leftMenuItem.setChecked(true);
                    // performIdentifierAction with flags 0 runs the item's menu action, so the
                    // chosen entry is opened and not just highlighted.
                    leftMenu.performIdentifierAction(leftMenuItem.getItemId(), 0);
                    break;
                }
            }
        }

        // The bottom menu is handled separately, because its checked item and its subset of items
        // can differ from the left menu.
        if (bottomMenuItemLostTarget) {
            // select next item that has target
            for (int i = 0; i < bottomMenu.size(); i++) {
                MenuItem bottomMenuItem = bottomMenu.getItem(i);
                if (bottomMenuItem.isEnabled() && bottomMenuItem.isVisible()) {
                    bottomMenuItem.setChecked(true);
                    bottomMenu.performIdentifierAction(bottomMenuItem.getItemId(), 0);
                    break;
                }
            }
        }
    }

    /**
     * Shows the shared unread news count on the given item in both menus; the count is the same
     * whichever id is passed.
     */
    public void updateCounter(int menuItemId) {
        MenuItem leftMenuItem = mNavigationViewLeft.getMenu().findItem(menuItemId);
        MenuItem bottomMenuItem = mBottomNavigationView.getMenu().findItem(menuItemId);

        if (leftMenuItem != null) {
            // Each counted item needs an action view holding action_item_counter; an item that is
            // not in the menu is skipped.
            TextView counterLeftMenuItem = (TextView) leftMenuItem.getActionView().findViewById(R.id.action_item_counter);
            if (counterLeftMenuItem != null) {
                // Example: a count of 3 shows "3"; 0 or -1 hides the badge, though its text is
                // still set.
                counterLeftMenuItem.setVisibility(sUnreadNewsCount > 0 ? View.VISIBLE : View.GONE);
                counterLeftMenuItem.setText(String.valueOf(sUnreadNewsCount));
            }
        }

        if (bottomMenuItem != null) {
            TextView counterBottomMenuItem = (TextView) bottomMenuItem.getActionView().findViewById(R.id.action_item_counter);
            if (counterBottomMenuItem != null) {
                counterBottomMenuItem.setVisibility(sUnreadNewsCount > 0 ? View.VISIBLE : View.GONE);
                counterBottomMenuItem.setText(String.valueOf(sUnreadNewsCount));
            }
        }
    }

    /**
     * Runs one overridable hook for each pending update flag; flags stay set until clearUpdateFlag
     * removes them, so later calls repeat the hooks for flags still present.
     */
    private void updateData() {
        // Update data if needed, but not empty
        if (!sUpdateFlags.isEmpty()) {
            if (sUpdateFlags.contains(UpdateService.UpdateOptions.CHANNELS)) {
                // Passes the sticky day-change flag and the one-shot cache flag taken from the
                // static state.
                updateChannels(sDayChanged, sUseCache);
            }

            if (sUpdateFlags.contains(UpdateService.UpdateOptions.VOD)) {
                updateVodProviders();
            }

            if (sUpdateFlags.contains(UpdateService.UpdateOptions.RECORDINGS)) {
                updateRecordings();
            }
            
            if (sUpdateFlags.contains(UpdateService.UpdateOptions.NEWS)) {
                updateNews();
            }
        }
        
        // Reset cache flag after every data update
        sUseCache = false;
    }

    /**
     * Lets callers outside an activity set both flag sets at once, and marks the next updateData
     * to use cached data.
     */
    public static void updateFlags(EnumSet<UpdateService.EnableOptions> enabledFlags,
                                       EnumSet<UpdateService.UpdateOptions> updateFlags) {
        sEnabledFlags = enabledFlags;
        sUpdateFlags = updateFlags;
        // Use cache during next data update
        sUseCache = true;
    }

    /**
     * Rebuilds the enable flags from feature name strings; "NPVR" maps to RECORDINGS and unknown
     * names are ignored. Example: ["VOD", "NPVR"] gives {VOD, RECORDINGS}.
     */
    public static void setEnabledFlags(List<String> features) {
        sEnabledFlags = EnumSet.noneOf(UpdateService.EnableOptions.class);

        if (features.contains("CHANNELS")) {
            sEnabledFlags.add(UpdateService.EnableOptions.CHANNELS);
        }
        if (features.contains("VOD")) {
            sEnabledFlags.add(UpdateService.EnableOptions.VOD);
        }
        if (features.contains("NPVR")) {
            sEnabledFlags.add(UpdateService.EnableOptions.RECORDINGS);
        }
        if (features.contains("NEWS")) {
            sEnabledFlags.add(UpdateService.EnableOptions.NEWS);
        }
    }

    /**
     * Derives the available features from the configured menu_ids entries; the shop and settings
     * ids add no flag.
     */
    public static EnumSet<UpdateService.FeatureOptions> getFeatureFlags(Context context) {
        sFeatureFlags = EnumSet.noneOf(UpdateService.FeatureOptions.class);

        TypedArray menuItemsIds = context.getResources().obtainTypedArray(R.array.menu_ids);
        int id;

        // Check which features are available
        for (int i = 0; i < menuItemsIds.length(); i++) {
            id = menuItemsIds.getResourceId(i, -1);
            if (id != -1) {
                if (id == R.id.menu_tv_guide) {
                    sFeatureFlags.add(UpdateService.FeatureOptions.CHANNELS);
                } else if (id == R.id.menu_on_demand) {
                    sFeatureFlags.add(UpdateService.FeatureOptions.VOD);
                } else if (id == R.id.menu_recordings) {
                    sFeatureFlags.add(UpdateService.FeatureOptions.RECORDINGS);
                } else if (id == R.id.menu_news) {
                    sFeatureFlags.add(UpdateService.FeatureOptions.NEWS);
                }
            }
        }

        // Recycle the TypedArray.
        // Warning: do not use the TypedArray below recycle.
        menuItemsIds.recycle();
        // Returns the stored static set itself, so later calls replace what earlier callers
        // received.
        return sFeatureFlags;
    }

    public static void setUnreadNewsCount(int count) {
        sUnreadNewsCount = count;
    }

    /**
     * Removes one pending update; clearing CHANNELS also ends a pending day change, so the next
     * channel update gets dayChanged false.
     */
    public static void clearUpdateFlag(UpdateService.UpdateOptions flag) {
        sUpdateFlags.remove(flag);
        if (flag == UpdateService.UpdateOptions.CHANNELS) {
            sDayChanged = false;
        }
    }

    /**
     * Picks the first available screen in a fixed order: TV guide, on demand, recordings, news,
     * shop when a portal URL exists, then settings. Example: flags {VOD, NEWS} pick the on-demand
     * screen.
     */
    public static Intent getMainActivityIntent() {
        Intent mainActivityIntent;
        if (sEnabledFlags.contains(UpdateService.EnableOptions.CHANNELS)) {
            mainActivityIntent = new Intent(MainApplication.getContext(), TvGuideActivity.class);
        } else if (sEnabledFlags.contains(UpdateService.EnableOptions.VOD)) {
            Class onDemandActivityClass = sVodLandingPageEnabled ? VodLandingActivity.class : VodMenuActivity.class;
            mainActivityIntent = new Intent(MainApplication.getContext(), onDemandActivityClass);
        } else if (sEnabledFlags.contains(UpdateService.EnableOptions.RECORDINGS)) {
            mainActivityIntent = new Intent(MainApplication.getContext(), MyRecordingsActivity.class);
        } else if (sEnabledFlags.contains(UpdateService.EnableOptions.NEWS)) {
            mainActivityIntent = new Intent(MainApplication.getContext(), NewsListActivity.class);
        // Shop has no enable flag, it is used when the web portal url is set
        } else if (!TextUtils.isEmpty(UrlBuilder.getWebPortalUrl())) {
            // Reached only when none of the four enable flags is set.
            mainActivityIntent = new Intent(MainApplication.getContext(), ShopActivity.class);
        } else {
            // Settings is default activity if all others are disabled
            mainActivityIntent = new Intent(MainApplication.getContext(), SettingsActivity.class);
        }
        return mainActivityIntent;
    }

    /**
     * OVERRIDE ME
     * Should be overridden in all child activities where is needed to update channels
     */
    public void updateChannels(boolean dayChanged, boolean useCache) {
    }

    /**
     * OVERRIDE ME
     * Should be overridden in all child activities where is needed to update vod providers
     */
    public void updateVodProviders() {
    }

    /**
     * OVERRIDE ME
     * Should be overridden in all child activities where is needed to update recordings
     */
    public void updateRecordings() {
    }

    /**
     * OVERRIDE ME
     * Should be overridden in all child activities where is needed to update news
     */
    public void updateNews() {
    }

    /**
     * Empty handler for the secure client's playback callback; the drawer screens take no action
     * on it.
     */
    @Override
    public void onPlayPrepared(String licenseUrl) {
    }
}
