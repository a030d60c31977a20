/*
 * A photo-grid form of the RSS feed screen: RSSActivityBase loads the feed and calls the hooks
 * overridden here. They supply the feed URL, entry layout, detail activity and intent extras, plus
 * a PhotoFeedAdapter whose images load through a Volley ImageLoader. Entries appear in a
 * four-column GridView instead of a ListView. setFeedAdapter attaches the adapter to the grid only
 * once layoutDone is true. onCreate clears that flag and registers a GridLayoutListener on the
 * grid's layout. Taps open an entry and long presses go to the base class's long-click handling.
 */
package com.mivorio.dev86290.app255458;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class Flickr3280 extends RSSActivityBase implements
        android.widget.AdapterView.OnItemClickListener,
        android.widget.AdapterView.OnItemLongClickListener {
    private static HomeAsUpPolicy helper = new HomeAsUpPolicy();

    @Override
	protected final FeedType getContentType() {
    	return FeedType.SHOW_RSS_CONTENT;
	}
	@Override
	protected final FeedAdapter createAdapter(Cursor cursor) {
    	// Built once per activity instance on the first call, backed by the ImageCache singleton,
    	// and reused for later adapters.
    	if (null == imageLoader) {
    		RequestQueue volley = Volley.newRequestQueue(this);
    		imageLoader = new ImageLoader(volley, ImageCache.getInstance());
    	}
        PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor, getEntryLayout());
        // Set through the class rather than the instance, so every PhotoFeedAdapter uses this
        // loader.
        PhotoFeedAdapter.setImageLoader(imageLoader);
        return adapter;
	}
	@Override
	protected final void configureIntent(final Intent intent) {
		if (null != intent) {
			// These extras go on the intent for the detail screen.
			intent.putExtra("PHOTO_WALLPAPER", true);
			intent.putExtra("PHOTO_DOWNLOAD", true);
			intent.putExtra("PHOTO_TEXT", true);
		}
	}
	@Override
	protected final void setFeedAdapter(FeedAdapter adapter) {
    	this.adapter = adapter;

        String msg = "setAdapter mbLayedOut: " + layoutDone;

    	if (null != gridView) {
    		// Before layout is done, the adapter is only kept in the field.
    		if (layoutDone) {
    	        gridView.setAdapter(this.adapter);
    		}
    	}
	}
	@Override
	protected final ListView getFeedListView() {
		// Entries live in gridView, so there is no ListView to give the base class.
		return null;
	}
	@Override
	protected final FeedAdapter getAdapter() {
		return adapter;
	}
    @Override
    protected final boolean shouldShowHeader() {
    	return true;
    }
    @Override
    protected final boolean isEmptyList() {
    	return hasNoContent;
    }
	@Override
	protected final void onEmptyFeed() {
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Flickr3280_rss_feed_url);
	}
	@Override
	protected final int getEntryLayout() {
		// useTextLayout selects the entry layout variant with text.
		return useTextLayout ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
	}
	@Override
	protected final String getTitleText() {
		return "RSS Photo Feed";
	}
    /**
     * Applied to the grid in onCreate as its column count.
     */
    private final int columns = 4;
    private final boolean showTitles = true;
    private final boolean showDescriptions = true;
    private final boolean showThumbnails = true;
    private GridView gridView = null;
    
    boolean layoutDone = false;
    private boolean firstLoad = true;
    private boolean hasNoContent = false;
    FeedAdapter adapter = null;
    private boolean useTextLayout = false;
    private int feedLayoutIndex = 0;
    private int pageIndex = 0;
    int columnCount = 0;
    int cellSize = 0;
    @Override
    protected final Class<?> getDetailActivityClass() {
    	return RSSPhotoContentActivity.class;
    }
    @Override
    protected final Intent createDetailIntent() {
        return ActionBarHelper.createIntent(this, Flickr3280.class);
    }
    @Override
    protected final boolean isListMode() {
        return helper.shouldUseHomeAsUp(this, "list");
    }
    private ImageLoader imageLoader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The grid is wired before super.onCreate, so gridView is already set if the base class's
    	// onCreate calls setFeedAdapter.
    	setContentView(R.layout.photo_feed_grid);
        layoutDone = false;
        gridView = (GridView)findViewById(R.id.gridview);
        String msg = "mGridView: " + gridView;
        if (null != gridView) {
	        gridView.setOnItemClickListener(this);
	        gridView.setOnItemLongClickListener(this);
	        gridView.setNumColumns(columns);
	        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
	                new GridLayoutListener(this));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        String msg = "onListItemClick: " + position;
        openEntry(position);
    }
    @Override
    public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view,
            int position, long id) {
        onEntryLongClick(position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
    protected final void onRefreshFeed() {
	}
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    }
}
