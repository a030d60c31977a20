/*
 * Queries one channel's feed items, ordered by position, and shows them in a ViewPager. Each page
 * is a zoomable image view built on demand from the row's image or thumbnail URL. Pager index i is
 * cursor row i, so the adapter, the text panel and the menu all share one cursor, which is closed
 * only in onDestroy. Selecting a page fills the panel with that row's title and description. Taps
 * and menu actions always act on the page now shown.
 */
package com.mivorio.dev86290.app255458;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

/**
 * The photos of a feed (extras CHANNEL_ID, POSITION) one per page, to swipe and pinch-zoom. A tap
 * slides the item's text in or out (PHOTO_TEXT); the menu sets the photo as wallpaper
 * (PHOTO_WALLPAPER) or downloads it (PHOTO_DOWNLOAD).
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * One loader serves every page. The wallpaper action reads its cache, so only a photo that has
	 * already loaded can be set as wallpaper.
	 */
	private final ImageLoader loader = ImageLoader.create();
	private Cursor cursor;
	private ViewPager pager;
	private SlidingPanel panel;
	/**
	 * Starts from the PHOTO_TEXT extra and is flipped by each allowed tap.
	 */
	private boolean textShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_photo_content);
		// A missing CHANNEL_ID is sent to the query as the string "-1". The position sort is what
		// makes pager index equal the row index.
		cursor = getContentResolver().query(FeedItems.CONTENT_URI, null, "channel_id=?",
				new String[] { String.valueOf(getIntent().getLongExtra("CHANNEL_ID", -1)) }, "position");
		panel = (SlidingPanel) findViewById(R.id.panel);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The page count follows the cursor, so an empty result shows no pages.
				return cursor.getCount();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is a new view whose tap goes to onClick, which toggles the panel.
				TouchImageView image = new TouchImageView(RSSPhotoContentActivity.this, null);
				image.setOnClickListener(RSSPhotoContentActivity.this);
				String url = photoUrl(position);
				// The view is tagged with its URL, and the loader gets a callback bound to the
				// same view and URL.
				image.setTag(url);
				// A non-null return is a cached image and is shown at once. Otherwise the view
				// stays empty until the callback fills it.
				Drawable cached = loader.load(url, new ImageViewCallback(image, url));
				if (cached != null) {
					image.setImageDrawable(cached);
				}
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object page) {
				// Pages are thrown away rather than kept, so a page that scrolls back in is
				// rebuilt and its photo requested again.
				container.removeView((View) page);
			}

			@Override
			public boolean isViewFromObject(View view, Object page) {
				// The page object is the view itself, as instantiateItem returns it.
				return view == page;
			}
		});
		pager.setOnPageChangeListener(this);
		int position = getIntent().getIntExtra("POSITION", 0);
		pager.setCurrentItem(position);
		// Fills the panel for the start page directly. If the pager also reports the page, the
		// same text is simply set again.
		onPageSelected(position);
		textShown = getIntent().getBooleanExtra("PHOTO_TEXT", false);
		// The start state is applied without animation, while taps in onClick animate.
		panel.setOpen(textShown, false);
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		super.onDestroy();
	}

	/** The large image of the item at position, else its thumbnail. */
	private String photoUrl(int position) {
		// This moves the shared cursor, so later reads of the row see this position.
		cursor.moveToPosition(position);
		String url = cursor.getString(cursor.getColumnIndexOrThrow("image"));
		return url != null ? url : cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
	}

	@Override
	public void onPageSelected(int position) {
		// An out-of-range position, as with an empty cursor, leaves the panel text unchanged.
		if (cursor.moveToPosition(position)) {
			String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
			// Nulls become empty strings, so an item with no title shows an empty bold line and
			// then the description. Img tags are removed without regard to case before
			// Html.fromHtml, so no image placeholders appear in the panel.
			String html = "<b>" + (title == null ? "" : title) + "</b><br/>" + (description == null ? "" : description);
			((TextView) findViewById(R.id.panel_text)).setText(Html.fromHtml(html.replaceAll("(?i)<img[^>]*>", "")));
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** A tap on the photo. */
	@Override
	public void onClick(View view) {
		// Taps toggle the panel only when the PHOTO_TEXT extra allowed text; otherwise they do
		// nothing.
		if (getIntent().getBooleanExtra("PHOTO_TEXT", false)) {
			textShown = !textShown;
			panel.setOpen(textShown, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rss_photo_content_menu, menu);
		// Each action shows only if its extra is true; a missing extra hides it.
		menu.findItem(R.id.set_wallpaper).setVisible(getIntent().getBooleanExtra("PHOTO_WALLPAPER", false));
		menu.findItem(R.id.download).setVisible(getIntent().getBooleanExtra("PHOTO_DOWNLOAD", false));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both actions use the current page, and photoUrl also moves the cursor to it.
		String url = photoUrl(pager.getCurrentItem());
		if (item.getItemId() == R.id.set_wallpaper) {
			// No download starts here, so a photo that has not loaded yet only produces the
			// photo_not_loaded toast.
			Bitmap photo = loader.cache.contains(url) ? loader.cache.get(url) : null;
			try {
				if (photo == null) {
					Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_SHORT).show();
				} else {
					// An IOException from setBitmap is shown as a long toast with its message.
					WallpaperManager.getInstance(this).setBitmap(photo);
					Toast.makeText(this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
				}
			} catch (IOException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			return true;
		}
		if (item.getItemId() == R.id.download) {
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// The file takes the URL's last path segment as its name, e.g. a URL ending in /b.jpg
			// is saved as b.jpg in the shared Pictures folder.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment());
			// The system notification stays visible during the download and after it completes.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
			// The toast confirms only that the download started; the download manager's
			// notification reports completion.
			Toast.makeText(this, getString(R.string.photo_downloading, uri.getLastPathSegment()), Toast.LENGTH_SHORT).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
