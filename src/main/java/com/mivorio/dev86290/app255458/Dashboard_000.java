/*
 * A list screen that shows the dashboard entries through a DashboardAdapter and opens the activity
 * named at the tapped position in the activity_000_classes string array, with the label from
 * activity_000_titles. onCreate sets up the action bar, finds or assumes the largest usable bitmap
 * size, and loads the background image scaled down. It then attaches the adapter and hands the
 * root layout to ActivityHooks. The showAppTitle flag picks one of two action bar setups, and
 * onStart repeats the theme update only for the branch that resolved actionBarMode. Each lifecycle
 * callback forwards to ActivityHooks, and onStart and onStop open and close an Analytics session.
 */
package com.mivorio.dev86290.app255458;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Dashboard_000  extends SherlockListActivity implements ClassNameProvider {
    /**
     * Shared by every instance; consulted only when showAppTitle is false, to decide whether the
     * home icon acts as up for the "list" screen.
     */
    private static HomeAsUpPolicy navigationHelper = new HomeAsUpPolicy();
    /**
     * -1 means not yet resolved; onCreate reads the theme id into it only on the no-title branch,
     * and onStart passes it on under the same condition.
     */
    int actionBarMode = -1;
    private boolean showAppTitle = true;
    private boolean useRootView = true;
    private boolean showShareMenu = true;
    /**
     * Created in onCreate; onResume and onDestroy call into it without a null check, so they
     * depend on onCreate having run first.
     */
    private DashboardAdapter adapter = null;
    @Override
    public String[] getClassNamesArray(Context context){
        // Same array that onListItemClick indexes, so entry i here is the class launched for list
        // row i.
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }
    public int getClassNamesArrayResId(){
        return R.array.activity_000_classes;
    }
    @Override
    public void onBackPressed(){
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing dashboard and
     * returns to it, instead of pushing a second copy.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, Dashboard_000.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
    private ImageView backgroundImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_000_layout);
        Analytics.init(this);

        // API 10 and below get the slide-in-left transition explicitly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            if (showAppTitle) {
                ActionBarHelper.setDisplayOptions(actionBar, true, false);
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
                actionBar.setHomeButtonEnabled(false);
            } else {
                if (actionBarMode == -1)
                    actionBarMode = ActionBarHelper.getThemeId(this);
                ActionBarHelper.setDisplayOptions(actionBar, false, navigationHelper.shouldUseHomeAsUp(this, "list"));
                ActionBarHelper.applyTheme(this, actionBar, actionBarMode);
            }
        }

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (null != backgroundImage) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                // API 14 added Canvas.getMaximumBitmapWidth and getMaximumBitmapHeight
                boolean haveCanvas = BitmapSampler.maxTextureWidth > 0 && BitmapSampler.maxTextureHeight > 0;
                // The sizes are static fields on BitmapSampler, so once any instance has measured
                // them, later creations take the else branch.
                if (!haveCanvas) {
                    // Add a view that measures the maximum texture size
                    final ViewGroup content = (ViewGroup)findViewById(android.R.id.content);
                    if (null != content) {
                        content.addView(new MaxTextureSizeView(this));
                    }
                } else {
                    String msg = "Max texture size previously determined: "
                        + BitmapSampler.maxTextureWidth + " x " + BitmapSampler.maxTextureHeight;
                }
            } else {
                String msg = "No access to canvas.getMaximumBitmapWidth on API "
                    + Build.VERSION.SDK_INT + ", using 1024 x 1024";
                // Below API 14 the maximum is assumed to be 1024 x 1024.
                BitmapSampler.maxTextureWidth = 1024;
                BitmapSampler.maxTextureHeight = 1024;
            }

            final ImageView imageView = backgroundImage;
            final Resources resources = getResources();
            if (null != imageView) {
                // Read the image size first, then decode a scaled-down copy
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight
                // and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(resources, R.drawable.dashboard_000_background_image, options);
                // BitmapFactory keeps one pixel per inSampleSize in each dimension, so a value of
                // 2 turns a 2048 x 2048 resource into 1024 x 1024.
                options.inSampleSize = BitmapSampler.calculateInSampleSize(options, 1024, 1024);
                String sampleMsg = "Using sample size: " + options.inSampleSize;
                // Must be cleared, or the second decode would also return only bounds and no
                // bitmap.
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeResource(resources,
                    R.drawable.dashboard_000_background_image, options);
                // decodeResource returns null when decoding fails, and the image view is then left
                // as the layout defined it.
                if (null != bitmap) {
                    String loadedMsg = "Loaded bitmap: " + bitmap;
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        adapter = new DashboardAdapter(this);
        setListAdapter(adapter);

        // The RootView layout is handed to ActivityHooks to lay out its extra content.
        if (useRootView) {
            LinearLayout adLayout = (LinearLayout)findViewById(R.id.RootView);
            ActivityHooks.setupLayout(this, adLayout);
        }
        
        ActivityInitializer.init(this);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Only dialog id 0 is built here; onPrepareDialog fills the same id through DialogFactory
        // each time it is shown.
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
        // The share provider keeps its history in share_history.xml and gets one share intent when
        // the menu is created.
        if (showShareMenu) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);

            MenuItem shareItem = menu.findItem(R.id.share);
            if (null != shareItem) {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if (null != shareActionProvider) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(ShareIntentFactory.create(this));
                }
            }
        }

        // Runs whether or not the share menu was inflated.
        ActionBarHelper.addMenuItems(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // The adapter is notified after super.onDestroy, and the image view's drawables are then
        // cleared so it no longer holds the decoded bitmap.
        adapter.onActivityDestroyed();
        if (null != backgroundImage) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        final String msg = "onListItemClick: " + position;

        final Resources res = getResources();
        final String[] titles = res.getStringArray(R.array.activity_000_titles);
        final String[] classNames = res.getStringArray(R.array.activity_000_classes);

        // The title is read by the same position; a launch happens only when the class-names array
        // has an entry there, and otherwise the click just reaches super.
        final String title = titles[position];

        if (position < classNames.length) {
            ActivityLauncher.launchByName(this, classNames[position], title);
        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // ActionBarHelper gets the item first, and super sees it only when that returns false.
        return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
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
        adapter.onActivityResumed(this);
        ActivityHooks.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the no-title branch of onCreate resolved actionBarMode, so only that case
        // re-applies it here.
        if (!showAppTitle)
          ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarMode);

        ActivityHooks.onStart(this);
        
        // Paired with endSession in onStop, so each visible period is one session.
        Analytics.startSession(this, "Dashboard (List)");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityHooks.onStop(this);
        Analytics.endSession(this);
    }
}
