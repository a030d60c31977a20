/*
 * Shows bundled web content in a WebView inside an action-bar activity and turns specially marked
 * in-page links into app navigation. onCreate sets up the WebView and attaches two clients. The
 * chrome client reports progress and asks about location; the view client intercepts every link.
 * onCreate then picks the start page from an intent extra, saved state or a string resource. Both
 * clients drive one progress state through showProgress and hideProgress, which put a spinner on
 * the refresh menu item once onCreateOptionsMenu has stored it. Lifecycle methods forward to
 * ActivityHooks and Analytics and pause or resume the WebView and cookie sync, which needs the
 * CookieSyncManager instance created in onCreate.
 */
package com.mivorio.dev86290.app255458;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Website129438 extends SherlockActivity {
	/**
	 * Set once in onCreate; handlers below assume it is set, though the refresh action and
	 * invokeWebViewMethod also guard against null.
	 */
	WebView webView;
	/**
	 * -1 means no theme has been chosen yet; onCreate replaces it with ActionBarHelper.getThemeId.
	 * The value is then sent as THEME_ID to every activity a link opens and to updateActionBar in
	 * onStart.
	 */
	int themeId = -1;
	private int lastIndex= -1;
	boolean busy = false;
	/**
	 * Set by showProgress and cleared by hideProgress, so a load that started before the menu
	 * existed can still get its spinner when onCreateOptionsMenu runs.
	 */
	boolean progressOnMenu = false;
	/**
	 * Read only in onCreate; when true, geolocation is switched on in the WebView settings,
	 * otherwise that setting keeps its default.
	 */
	boolean geolocationEnabled = true;
	/**
	 * One switch for four settings in onCreate: built-in zoom controls, zoom support, overview
	 * mode and wide viewport all follow it.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Static, so one policy object is shared by every instance of this activity; onCreate asks it,
	 * with the key "list", whether the up affordance is shown.
	 */
	private static HomeAsUpPolicy listHelper = new HomeAsUpPolicy();
	/**
	 * Null until onCreateOptionsMenu runs; until then showProgress and hideProgress only record
	 * the state in progressOnMenu.
	 */
	private MenuItem refreshItem;

	/** Called when the activity is first created. */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website129438);

		// Analytics is initialised here so the session opened in onStart has it ready.
		Analytics.init(this);
		
		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);

		final ActionBar ab = getSupportActionBar();
        // With no action bar, display options and theme are skipped and the rest of setup still
        // runs.
        if (ab != null) {
        	boolean useHomeAsUp = listHelper.shouldUseHomeAsUp(this, "list");
    		ActionBarHelper.setDisplayOptions(ab, false, useHomeAsUp);

        	ActionBarHelper.applyTheme(this, ab, themeId);
        }

		
		// Created before any page loads; onPause and onResume call CookieSyncManager.getInstance
		// and rely on this instance existing.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		WebChromeClient client = new Chrome129438Client();
		webView.setWebChromeClient(client);
		if( geolocationEnabled ) webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new WebClient129438());
		// Scripts may run and may open windows without a user gesture.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database path is built from the package name, e.g. package a.b gives
		// /data/data/a.b/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Plugins are turned on only when the SDK level is above ECLAIR_MR1; older releases skip
		// the call.
		if( (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) ) 
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListenerImpl(this));
		
		// getStringExtra returns null when the extra is absent, so the check below tests for both
		// null and empty.
		String page = "";
		Intent intent = getIntent();
		if( intent != null ) page = intent.getStringExtra("com.mivorio.dev86290.app255458.NAVIGATION_PAGE");


		// A non-empty NAVIGATION_PAGE extra wins even over saved state, so recreating the activity
		// with that extra reloads the page instead of restoring history. Saved state is used next,
		// and a fresh start loads the URL held in the string resource.
		if( page != null && !page.equals("") ) {
			final String uri = "file:///android_asset/Website129438" + page;
			webView.loadUrl(uri);
		} else if( savedInstanceState != null ) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(this.getString(R.string.Website129438_webview_content));
		}
		
		LinearLayout contentContainer = (LinearLayout)findViewById(R.id.contentLayout);
		// Layout hooks and the initializer run only after the first load has been started.
		ActivityHooks.setupLayout(this, contentContainer, AdContainer.NONE, false); 
		ActivityInitializer.init(this);
	}

	private class Chrome129438Client extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			 // Only exactly 100 hides the progress; every lower value, 0 included, shows both the
			 // window progress bar and the menu spinner.
			 if( newProgress == 100 ) {
				 setSupportProgressBarVisibility(false);
				 hideProgress();
			 }
			 else {
				 setSupportProgressBarVisibility(true);
				 showProgress();
			 }
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		    // The dialog cannot be cancelled, so the user has to choose one of the two buttons to
		    // close it.
		    new AlertDialog.Builder(Website129438.this)
		        .setMessage(origin + " wants to use your location.")
		        .setCancelable(false)
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                // The last argument false means the answer is not retained, so the origin
		                // is asked again on its next request.
		                callback.invoke(origin, true, false);
		            }
		        })
		        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                callback.invoke(origin, false, false);
		            }
		        })
		        .show();
		}
	}
	
	private class WebClient129438 extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// Page start and finish toggle the same progress state as onProgressChanged; whichever
			// event arrives last decides what is shown.
			super.onPageFinished(view, url);
			setSupportProgressBarVisibility(false);
			hideProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setSupportProgressBarVisibility(true);
			showProgress();
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			final Context context = Website129438.this;
			
			if( url.startsWith("file://") ) {
		    	if( url.contains("CONTENT") ) {
		    		try {
		    			String s = url.replace("file://", "");
						int resId = Integer.valueOf(s.substring(s.indexOf("CONTENT") + 7));
		    			// The number is used as a string resource id; an unknown id makes
		    			// getString throw, and the same catch absorbs that.
		    			String text = context.getString(resId);
		    			Intent intent = new Intent(context, Content.class);
		    			// The same text goes out as both CONTENT and MESSAGE, whereas the MESSAGE
		    			// branch sends an empty CONTENT.
		    			intent.putExtra("com.mivorio.dev86290.app255458.CONTENT", text);
		    			intent.putExtra("com.mivorio.dev86290.app255458.MESSAGE", text);
		    			intent.putExtra("com.mivorio.dev86290.app255458.THEME_ID", themeId);
		    			
		    			startActivity(intent);
		    		} catch( Exception e ) {
		    			//Not a resource, ignore.
		    		}
		    	} else if( url.contains("LISTVIEW_ID") ) {
		    		try {
		    			String s = url.replace("file://", "");
						// 11 is the length of "LISTVIEW_ID". The resource string plus "ListView"
						// names a class in the app package, e.g. text "Menu" gives
						// <package>.MenuListView; Class.forName throws when no such class exists.
						int resId = Integer.valueOf(s.substring(s.indexOf("LISTVIEW_ID") + 11));
		    			String text = context.getString(resId);
		    			@SuppressWarnings("rawtypes")
		    			Class clazz = Class.forName(context.getPackageName() + "." + text + "ListView");
		    			Intent intent = new Intent(context, clazz);
		    			// List and activity targets always get INDEX -1; only the slider branch
		    			// passes a parsed index.
		    			intent.putExtra("com.mivorio.dev86290.app255458.INDEX", -1);
		    			intent.putExtra("com.mivorio.dev86290.app255458.THEME_ID", themeId);
		    			startActivity(intent);
		    		} catch( Exception e ) {
		    			//Not a resource, ignore.
		    		}
		    	} else if( url.contains("ACTIVITY_ID") ) {
		    		try {
		    			String s = url.replace("file://", "");
						// "ACTIVITY_ID" is also 11 characters, but here the resource string is the
						// whole simple class name with no suffix.
						int resId = Integer.valueOf(s.substring(s.indexOf("ACTIVITY_ID") + 11));
		    			String text = context.getString(resId);
		    			@SuppressWarnings("rawtypes")
		    			Class clazz = Class.forName(context.getPackageName() + "." + text);
		    			Intent intent = new Intent(context, clazz);
		    			intent.putExtra("com.mivorio.dev86290.app255458.INDEX", -1);
		    			intent.putExtra("com.mivorio.dev86290.app255458.THEME_ID", themeId);
		    			startActivity(intent);
		    		} catch( Exception e ) {
		    			//Not a resource, ignore.
		    		}
		    	} else if (url.contains("MESSAGE")) {
		    		try {
		    			String s = url.replace("file://", "");
						// Reached only when the URL has none of CONTENT, LISTVIEW_ID or
						// ACTIVITY_ID; 7 is the length of "MESSAGE".
						int resId = Integer.valueOf(s.substring(s.indexOf("MESSAGE") + 7));
		    			String text = context.getString(resId);
		    			Intent intent = new Intent(context, Content.class);
		    			intent.putExtra("com.mivorio.dev86290.app255458.CONTENT", "");
		    			intent.putExtra("com.mivorio.dev86290.app255458.MESSAGE", text);
		    			intent.putExtra("com.mivorio.dev86290.app255458.THEME_ID", themeId);
		    			
		    			startActivity(intent);
		    		} catch( Exception e ) {
		    			//Not a resource, ignore.
		    		}
		    	} else if (url.contains("SLIDER_ID")) {
		    		try {
		    			String s = url.replace("file://", "");
						// "SLIDER_ID" is 9 characters; the class is the resource string plus
						// "Slider". Each number ends at the first character that is no digit.
						int id = Integer.valueOf(s.substring(s.indexOf("SLIDER_ID") + 9).replaceFirst("\\D.*", ""));
		    			String sliderName = context.getString(id);
		    			// INDEX is searched in the full URL, and the digits after its 5 letters
		    			// end at the first non-digit. For example, ...SLIDER_ID12INDEX3 yields id
		    			// 12 and index 3; without INDEX the index is -1. INDEX followed by no
		    			// digit leaves an empty string, which Integer.valueOf rejects, so the link
		    			// is dropped.
		    			int index = url.contains("INDEX") ? Integer.valueOf(url.substring(url.indexOf("INDEX") + 5).replaceFirst("\\D.*", "")) : -1;
		    			@SuppressWarnings("rawtypes")
		    			Class clazz = Class.forName(context.getPackageName() + "." + sliderName + "Slider");
						Intent intent = new Intent(context, clazz);
						intent.putExtra("com.mivorio.dev86290.app255458.INDEX", index);
						intent.putExtra("com.mivorio.dev86290.app255458.THEME_ID", themeId);
		    			startActivity(intent);
		    		} catch( Exception e ) {
		    			//Not a resource, ignore.
		    		}
		    	}
			} else if( url.startsWith("mailto:") ) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
		        // Everything after "mailto:", any query part included, becomes the single
		        // recipient of a text/html send intent shown through a chooser with an empty
		        // title.
		        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replace("mailto:", "")});
		        context.startActivity(Intent.createChooser(intent, ""));
		    }
			else if( url.startsWith("sms:") ) {
				// sms: and market: links go unchanged to any app that views them; when none is
				// installed the exception is swallowed and the tap does nothing.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					context.startActivity(intent);
				} catch( ActivityNotFoundException e ) {
					//No app takes the link, ignore.
				}
			} else if( url.startsWith("market:") ) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					context.startActivity(intent);
				} catch( ActivityNotFoundException e ) {
					//No app takes the link, ignore.
				}
			} else {
				// Every other scheme, http and https included, is loaded into this same WebView
				// instead of an outside app.
				view.loadUrl(url);
			}
			return true;

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater =  getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.addMenuItems(inflater, menu);
        
	    // If a load began before the menu existed, the spinner is applied now, because the earlier
	    // showProgress found refreshItem null.
	    refreshItem = menu.findItem(R.id.refresh);
	    if(progressOnMenu) showProgress();
	    
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through WebView history; only with no history left does it reach
		// default key handling, which leads to onBackPressed and ActivityHooks.onBackPressed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
        switch (item.getItemId()) {
            // Refresh is consumed even when webView is null; other items go to ActionBarHelper
            // first and then to the superclass.
            case R.id.refresh: {
            	if( webView != null ) {
            		webView.reload();
            	}
                return true;
            }
        }
        
    	boolean handled = ActionBarHelper.handleMenuItem(this, item);
    	if( handled ) return true;
    	
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Only dialog id 0 is built here, by DialogFactory; other ids fall to the default
		// handling.
		case 0:
			return DialogFactory.createDialog(this);
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0:
			// Runs before every showing of dialog 0, while onCreateDialog builds it only once, so
			// per-show updates belong in prepareDialog.
			DialogFactory.prepareDialog( dialog);
			break;
		}
	}
	
	/**
	 * Looks up a public no-argument WebView method by name at run time and calls it. When the
	 * method is missing or the call fails with one of the caught exceptions, nothing happens and
	 * the calling lifecycle method continues.
	 */
	private void invokeWebViewMethod(String name) {
		if( webView != null ) {
			try {
				java.lang.reflect.Method m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			}
		}
	}
	
	@Override
	protected void onPause() {
		// ActivityHooks pauses before super; the WebView and cookie sync are paused afterwards,
		// and onResume runs the same steps in reverse order.
		ActivityHooks.onPause(this);
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		// Matches stopSync in onPause on the instance created in onCreate.
		CookieSyncManager.getInstance().startSync();
		ActivityHooks.onResume(this);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView history is written too; onCreate restores it when no navigation page is
		// given.
		webView.saveState(outState);
	}
	
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
        super.onBackPressed();   
    }
	
	@Override
	protected void onStart() {
		// Runs on every return to the foreground: it reapplies the action bar theme and opens an
		// Analytics session named "Website" that onStop closes.
		super.onStart();
		ActivityHooks.onStart(this);
		final ActionBar ab = getSupportActionBar();
		ActionBarHelper.updateActionBar(ab, themeId);
		Analytics.startSession(this, "Website");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityHooks.onStop(this);
		Analytics.endSession(this);
	}
	
	/**
	 * Sets the flag even when the refresh item does not exist yet, so onCreateOptionsMenu can
	 * catch up.
	 */
	protected final void showProgress() { progressOnMenu = true; if( refreshItem != null ) refreshItem.setActionView(R.layout.actionbar_indeterminate_progress); }
	
	/**
	 * Clearing the action view brings back the normal refresh icon; progress and page events call
	 * these two methods repeatedly during one load.
	 */
	protected final void hideProgress() { progressOnMenu = false; if( refreshItem != null ) refreshItem.setActionView(null); }
}
