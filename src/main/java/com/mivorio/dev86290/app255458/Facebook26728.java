/*
 * An activity hosting a WebView that opens a bundled asset page named by an intent extra, or else
 * the saved history, or else a page named in a string resource. JavaScript, DOM storage, databases
 * and zoom are turned on before anything loads. The action bar's refresh item reloads the page,
 * and showProgress and hideProgress swap that item's view for an indeterminate spinner and back.
 * The Back key walks the page history before leaving the activity. The WebView's pause and resume
 * calls and cookie syncing follow the activity lifecycle.
 */
package com.mivorio.dev86290.app255458;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Facebook26728  extends SherlockActivity {
    private static HomeAsUpPolicy helper = new HomeAsUpPolicy();
    WebView webView;
    /**
     * -1 until onCreate reads the theme id; onStart re-applies the same value each time the
     * activity starts.
     */
    int actionBarMode = -1;
    private int cachedTheme = -1;
    boolean pageLoading = false;
    boolean progressPending = false;
    /**
     * Read once in onCreate, before any page loads.
     */
    boolean geolocationEnabled = false;
    /**
     * Drives four zoom-related settings together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Null until onCreateOptionsMenu runs, so showProgress and hideProgress do nothing before the
     * menu exists.
     */
    private MenuItem refreshItem;
    // Calls a no-argument WebView method by reflection, ignoring failures
    private void invokeWebViewMethod(String methodName) {
        if (null != webView) {
            Method m;
            try {
                // The method is looked up by name at run time, so on a platform whose WebView
                // lacks it the call does nothing.
                m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    protected final void showProgress() {
        if (null != refreshItem)
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
    protected final void hideProgress() {
        if (null != refreshItem)
            refreshItem.setActionView(null);
    }
    @Override
    public void onBackPressed(){
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook26728);
        Analytics.init(this);

        if (actionBarMode == -1)
            actionBarMode = ActionBarHelper.getThemeId(this);
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            ActionBarHelper.setDisplayOptions(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarMode);
        }

        // Must run before the CookieSyncManager.getInstance calls in onPause and onResume.
        CookieSyncManager.createInstance(this);
        // Used without null checks from here on, so the layout must contain webView1.
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebChromeHandler(this));
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is the app's private data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // PluginState exists only from API 8, which is the first level above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        webView.setDownloadListener(new DownloadListenerImpl(this));

        // getStringExtra returns null when the extra is missing, so both null and "" fall through
        // to the other two sources.
        String assetPath = "";
        final Intent intent = getIntent();
        if (null != intent)
            assetPath = intent.getStringExtra("com.mivorio.dev86290.app255458.NAVIGATION_PAGE");

        if (null != assetPath && !assetPath.equals("")) {
            String loadUrl = "file:///android_asset/Facebook26728" + assetPath;
            webView.loadUrl(loadUrl);
        }
        else if (null != savedInstanceState) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Facebook26728_webview_content));
        }
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.setupLayout(this, adLayout, AdContainer.NONE, false);
        
        ActivityInitializer.init(this);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.addMenuItems(inflater, menu);
        // Looked up after inflation, since the refresh item comes from webview_options_menu.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (progressPending)
            showProgress();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back goes to the previous page while there is one, and only then falls through to
            // the default handling that leaves the activity.
            if (webView.canGoBack()) {
                webView.goBack();
                handled = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.refresh:
        	if (null != webView) {
        		webView.reload();
        	}
        	// The refresh item counts as handled even when there is no web view to reload.
        	handled = true;
        	break;
        default:
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
    	super.onPause();
        // The order is super, then the WebView, then cookie sync, and onResume runs the same steps
        // in reverse.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 0:
            DialogFactory.prepareDialog(dialog);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();        
        ActivityHooks.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The web view history is written here too, and onCreate restores it when no asset page
        // is requested.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        // Runs on every start with the mode resolved in onCreate.
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarMode);
        Analytics.startSession(this, "Website");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHooks.onStop(this);
        Analytics.endSession(this);
    }
}
