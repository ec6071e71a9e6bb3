/*
 * Main screen: a list of comics from one of several sources, chosen from a dropdown in the action
 * bar. A retained fragment carries the selected source index, its parser, the last header info and
 * a rating flag across activity recreation. The list itself lives in the application-wide adapter.
 * Results arrive as bus events while the activity is between onResume and onPause.
 * EmptyPlaceholder shows progress, ComicItemList appends rows, and PageItem fills the list header.
 * Item clicks open each item's own intent. A banner ad is requested after the first batch arrives
 * and retried on failure until one loads.
 */
package com.milero.app.ragereader;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.milero.app.dolan.R;
import com.milero.app.ragereader.adapter.ListItem;
import com.milero.app.ragereader.fragment.RetainFragment;
import com.milero.app.ragereader.util.RedditParser;

/**
 * Also serves as the dropdown callback, the list click handler and the banner ad listener.
 */
public class RageReader extends ActionBarActivity implements ActionBar.OnNavigationListener, AdapterView.OnItemClickListener, MoPubView.BannerAdListener {

    public GoogleAnalyticsTracker tracker;

    /**
     * The application's shared bus, taken in onCreate. It is registered in onResume and
     * unregistered in onPause.
     */
    Bus bus;

    /**
     * Obtained through find on recreation or create on first open. Only the create path resets the
     * adapter and builds a parser, so a rotation keeps the loaded list.
     */
    RetainFragment dataFragment;

    private AppLaunchCounter prefs;

    private String[] urls, displayNames;

    boolean resumed;

    private ListView listView;

    private View headerView, footerView;

    private MultiSelectController controller;

    MoPubView adView;
    
    AdView admobView;

    final Handler handler = new Handler();

    /**
     * Posted one second after a banner failure, and removed in onStop so it cannot fire after the
     * activity leaves the screen.
     */
    final Runnable retryAdRunnable = new AdRequestTask(this);

    /**
     * Set by the first successful banner load. After that, failures no longer schedule retries.
     */
    boolean adLoaded = false;
    
    /**
     * Guards the single loadAd call per activity instance, made when the first batch of items
     * arrives.
     */
    private boolean listLoaded = false;

    /**
     * A new listener object replaces any earlier one, so no state from the previous listener
     * carries over. This runs on every resume and on every source change.
     */
    private void setupScrollListener() {
        listView.setOnScrollListener(new ListEndListener(this, 5, 0));
    }

    private final int rateLaunchThreshold = 30;

    private final int rateLaunchStep = 1;

    /**
     * The prompt shows once the launch count reaches the stored threshold. For example, 36
     * launches against a threshold of 36 shows it, and 35 does not. RateActivity's buttons move
     * that threshold.
     */
    private void showRateActivity() {
        if (prefs.getTimesAppLoaded() >= prefs.getTimesBeforeRating()) {
            tracker.trackPageView("/home/rate/load_" + prefs.getTimesAppLoaded());
            startActivity(new Intent(this, RateActivity.class));
            Log.d("RageReader", "showRateActivity()");
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        Log.d("RageReader", "Main ad LOADED");
        adLoaded = true;
        tracker.trackEvent("Home", "ad", "load-mopub", 1);
    }

    /**
     * Auto-refresh is turned off on failure. Removing any pending retry before posting keeps at
     * most one retry queued. Once a banner has loaded, failures are only tracked.
     */
    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode reason) {
        Log.d("RageReader", "Main ad error: " + reason);
        adView.setAutorefreshEnabled(false);
        if (!adLoaded) {
            handler.removeCallbacks(retryAdRunnable);
            handler.postDelayed(retryAdRunnable, 1000);
        }
        tracker.trackEvent("Home", "ad", "fail-mopub", 1);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    /**
     * Does not call super, so back never closes the activity directly. The outcome is left to the
     * dialog's two listeners.
     */
    @Override
    public void onBackPressed() {
        tracker.trackEvent("Main", "Exit Dialog", "Displayed", 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exist_dialog).setCancelable(true)
                .setPositiveButton(R.string.option_yes, new ExitConfirmListener(this))
                .setNegativeButton(R.string.option_no, new ExitCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the platform and the support window features are requested, and both must be
        // requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.main);

        prefs = AppLaunchCounter.getInstance(this);

        tracker = GoogleAnalyticsTracker.getInstance();
        bus = MainApp.instance.getBus();

        tracker.startNewSession(getString(R.string.google_analytics_id), 20, this);

        admobView = (AdView) findViewById(R.id.ad_view);
        admobView.setAdListener(new AdLoadListener(this));
        
        adView = (MoPubView) findViewById(R.id.mopub_ad_view);
        adView.setAdUnitId(getString(R.string.mopub_ad_unit_id));
        
        adView.setBannerAdListener(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        listView = (ListView) findViewById(R.id.items_list);

        // The header is added before setAdapter and is not selectable. The field is then pointed
        // at the inner holder, which stays hidden until a PageItem supplies its content.
        headerView = inflater.inflate(R.layout.list_header, null);
        listView.addHeaderView(headerView, null, false);
        headerView = headerView.findViewById(R.id.header_holder);
        headerView.setVisibility(View.GONE);

        // Hidden until taskStartedEvent reports a load in progress. taskFinished hides it again.
        footerView = inflater.inflate(R.layout.list_footer, null);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView, null, false);

        // The adapter belongs to the application, not the activity, so its rows outlive this
        // instance and are what ZoomPagerActivity pages through.
        listView.setAdapter(MainApp.instance.getAdapter());

        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.items_list_empty));

        // These values go to the multi-select download callback created at the end of onCreate.
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        String savingText = getString(R.string.saving_comic);
        String errorText = getString(R.string.error_saving);
        String ourTag = getString(R.string.app_name);

        urls = getResources().getStringArray(R.array.url_list);
        displayNames = getResources().getStringArray(R.array.url_display_list);

        ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(this,
                R.array.url_display_list, android.R.layout.simple_spinner_dropdown_item);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(list, this);
        actionBar.setDisplayShowTitleEnabled(false);

        FragmentManager mgr = getSupportFragmentManager();
        // A null result means a fresh open rather than a recreation.
        dataFragment = RetainFragment.find(mgr);
        if (dataFragment == null) {
            dataFragment = RetainFragment.create(mgr);

            // Defaults on new open
            dataFragment.sourceIndex = 0;
            // urls and displayNames are parallel arrays indexed by sourceIndex, in the same order as
            // the dropdown.
            String baseUrl = urls[dataFragment.sourceIndex];
            String displayName = displayNames[dataFragment.sourceIndex];
            dataFragment.parser = new RedditParser(baseUrl, displayName, bus, tracker);

            // Clear data
            MainApp.instance.getAdapter().clear();
            // Counters are loaded only on a fresh open. A recreation reuses what is already
            // loaded.
            prefs.loadCounters();
        } else {
            // The recreation path changes no state; it only logs that earlier data was reused.
            tracker.trackEvent("Home", "hasPrevious", "reload", 1);
        }

        // Replays the stored header info so the header reappears after recreation. A null value is
        // ignored by the handler.
        updateInfoAvailableEvent(dataFragment.pendingUpdate);
        // Selecting sourceIndex here matches the stored value, so onNavigationItemSelected keeps the
        // current list.
        actionBar.setSelectedNavigationItem(dataFragment.sourceIndex);
        // Built after the list view is fully set up, because the controller attaches to that list.
        // Its saved selection state is then restored from the bundle.
        DownloadActionModeCallback downloadCallback = new DownloadActionModeCallback(
                listView, savingText, errorText, ourTag, manager, tracker);
        controller = MultiSelectFactory.createController(listView, this, downloadCallback);
        controller.restoreState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        // Tracking failures are swallowed so the menu is still inflated.
        try {
            tracker.trackEvent("Menu", "MainMenu", "show", 1);
        } catch (Exception e) {

        }
        inflater.inflate(R.menu.rage_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counts a launch only when the activity is really closing, not when it is destroyed for a
        // configuration change.
        if (isFinishing()) {
            prefs.incrementTimesAppLoaded();
        }
        // Ends any open action mode before dropping the controller. onSaveInstanceState checks for
        // the resulting null.
        if (controller != null) {
            controller.finishActionMode();
        }
        controller = null;
        adView.destroy();
        tracker.stopSession();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions exclude header views. With the single header added in onCreate, a
        // click at list position 1 maps to adapter item 0.
        int correction = listView.getHeaderViewsCount();
        // Correct for header view
        position -= correction;
        ListItem item = MainApp.instance.getAdapter().getItem(position);
        if (!item.isSticky()) {
            tracker.trackPageView("/home/view/pos_" + position);
        } else {
            tracker.trackPageView("/home/view/pos_advert_" + position);
        }
        // Records the URL with the current time before the item's own intent is started.
        MainApp.instance.getDatabase().addViewedUrl(item.getUrl(), System.currentTimeMillis());
        startActivity(item.createIntent(this, position));
        // Sticky items close this screen after their intent starts. Other items leave it on the
        // back stack.
        if (item.isSticky()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the platform has no onBackPressed callback, so the first press of the
        // back key is routed to it here. The key still goes on to super.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // Reselecting the current source, as onCreate does when it restores the index, leaves the
        // list and parser untouched.
        if (itemPosition != dataFragment.sourceIndex) {
            // The scroll listener is removed before the adapter is cleared, and a new one is
            // installed only after the new parser is in place.
            listView.setOnScrollListener(null);
            MainApp.instance.getAdapter().clear();
            // Set source index to selection position
            dataFragment.sourceIndex = itemPosition;

            String baseUrl = urls[dataFragment.sourceIndex];
            String displayName = displayNames[dataFragment.sourceIndex];
            dataFragment.parser = new RedditParser(baseUrl, displayName, bus, tracker);
            setupScrollListener();
            tracker.trackEvent("Home", "url", displayNames[dataFragment.sourceIndex], 1);
        }

        // The dropdown selection is always reported as handled, whether or not the source changed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.you_gusta:
            Intent rateIntent = new Intent(this, RateActivity.class);
            // Opened from the menu, the rating screen hides its "later" and "dismiss" buttons.
            rateIntent.putExtra("DO_NOT_SHOW_LATER_BUTTONS", true);
            startActivity(rateIntent);
            tracker.trackPageView("/home/rate/self");
            return true;
        }
        // Other menu items are reported as not handled here, without calling super.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, bus events are not delivered to this activity, including load results.
        bus.unregister(this);
        resumed = false;
        Log.d("RageReader", "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the shared adapter's rows so that any change made while another activity was in
        // front shows up.
        MainApp.instance.getAdapter().notifyDataSetChanged();
        bus.register(this);
        resumed = true;
        setupScrollListener();
        Log.d("RageReader", "onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The controller is null after onDestroy, so its state is saved only while it exists.
        if (controller != null) {
            controller.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(retryAdRunnable);
    }

    /**
     * Handles one loaded batch. It hides progress, appends the items in order, starts the first ad
     * request once, and may show the rating prompt.
     */
    @Subscribe
    public void taskFinished(ComicItemList comicItems) {
        setProgressBarIndeterminateVisibility(false);
        footerView.setVisibility(View.GONE);
        for (ListItem comicItem : comicItems.comicItems) {
            MainApp.instance.getAdapter().add(comicItem);
        }
        if (!listLoaded) {
            adView.loadAd();
            listLoaded = true;
        }
        // rateChecked lives on the retained fragment. The rating check therefore runs once per
        // session, not once per batch or per rotation.
        if (!dataFragment.rateChecked) {
            showRateActivity();
            dataFragment.rateChecked = true;
        }
    }

    @Subscribe
    public void taskStartedEvent(EmptyPlaceholder event) {
        setProgressBarIndeterminateVisibility(true);
        footerView.setVisibility(View.VISIBLE);
    }

    /**
     * Called both as a bus subscriber and directly from onCreate. The value is stored on the
     * fragment before the views change. The icon appears only when a file path is given, and the
     * header only when both title and image URL are present.
     */
    @Subscribe
    public void updateInfoAvailableEvent(PageItem pi) {
        if (pi != null) {
            dataFragment.pendingUpdate = pi;
            if (pi.filePath != null) {
                ImageView favIcon = (ImageView) headerView.findViewById(R.id.icon);
                favIcon.setVisibility(View.VISIBLE);
                Picasso.with(this).load(pi.filePath).into(favIcon);
            }
            if (pi.title != null && pi.imageUrl != null) {
                ((TextView) headerView.findViewById(R.id.toptext)).setText(Html.fromHtml(pi.title));

                headerView.setOnClickListener(new InfoClickListener(this, pi.imageUrl));
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
