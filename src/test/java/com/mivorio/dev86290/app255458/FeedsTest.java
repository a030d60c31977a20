/*
 * Drives the app's feed screens end to end under Robolectric against a real HTTP server on this
 * machine. Each test writes feed and image files into a temporary folder that LocalHost serves,
 * then opens a screen. The test pumps the started RssService intents and the main looper by hand,
 * so a refresh lands in the content provider and then in the grid. loadedWidth polls with real
 * sleeps as well as looper time, because the bitmaps arrive over the network. The touch helpers
 * build MotionEvents from coordinate pairs to swipe the pager, pinch and tap a TouchImageView. The
 * last two tests call RssService and DateParser directly to check the parsing rules.
 */
package com.mivorio.dev86290.app255458;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
	/**
	 * Must match the port given to LocalHost in serve() and in the restart inside the
	 * unreachable-host test; every page, image and thumbnail URL inside the generated feeds is
	 * built from it.
	 */
	private static final String HOST = "http://localhost:18732/";
	/**
	 * A fresh temporary folder per test; a file written here as name is served at the path /name.
	 */
	private File root;
	private LocalHost host;

	@Before
	public void serve() throws Exception {
		root = Files.createTempDirectory("feeds").toFile();
		// The server binds and starts serving at once, so only one instance can hold the port at a
		// time; that is why stop() runs after every test.
		host = new LocalHost(18732, root);
	}

	@After
	public void stop() {
		// Frees the port for the next test's serve(); in the unreachable-host test host has been
		// reassigned, so this stops the second server.
		host.stop();
	}

	/**
	 * Files.write with no options creates or truncates, so a test can replace a feed between two
	 * refreshes.
	 */
	private void write(String name, String text) throws Exception {
		Files.write(new File(root, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** A photo feed of the given photos, with images of 40x30 pixels and thumbnails of 20x15. */
	private void photoFeed(String... ids) throws Exception {
		// The media namespace is declared so that the media:content and media:thumbnail elements
		// below belong to it.
		StringBuilder feed = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Photos</title>");
		for (String id : ids) {
			// The description is entity-escaped HTML holding a paragraph and an image tag; the
			// photo screen is expected to show only its text, so id 2 gives the panel text "Photo
			// 2 Taken by 2".
			feed.append("<item><title>Photo ").append(id).append("</title><link>").append(HOST).append("page/").append(id)
					.append("</link><description>&lt;p&gt;Taken by ").append(id).append("&lt;/p&gt;&lt;img src=\"x\"/&gt;</description>")
					.append("<guid>tag:photo/").append(id).append("</guid><media:content url=\"").append(HOST).append(id)
					.append(".png\" type=\"image/png\"/><media:thumbnail url=\"").append(HOST).append(id).append("t.png\"/></item>");
			// The full image is 40 pixels wide and the thumbnail 20, so a test can tell which URL
			// a view loaded from the bitmap width alone.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(root, id + ".png"));
			ImageIO.write(new BufferedImage(20, 15, BufferedImage.TYPE_INT_RGB), "png", new File(root, id + "t.png"));
		}
		write("photos.rss", feed.append("</channel></rss>").toString());
	}

	private static void idle() {
		// Runs every task already due on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the refreshes the screens have asked RssService for, then lets the screens see the result. */
	private static void runFeedService() {
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedService removes each intent it returns, so every queued refresh runs
		// exactly once. handleIntent runs the service's work synchronously on the test thread, so
		// the fetch and the database write finish before idle() lets the screens react.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildIntentService(RssService.class, intent).create().handleIntent().destroy();
		}
		idle();
	}

	/** Waits until the image view shows a bitmap loaded from the host, and returns its width. */
	private static int loadedWidth(ImageView view) throws Exception {
		// At most 200 rounds of 25 ms of real sleep, about 5 seconds, each also giving 100 ms of
		// looper time for posted callbacks; if no bitmap arrives, the cast on the return line
		// fails and so does the test.
		for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/** Opens the photo section from the dashboard, as a user does, and lets its first refresh run. */
	private static Flickr3280 openPhotos() {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// The row is looked up by its class entry in the resource array, so the test follows the
		// dashboard's order instead of a fixed position.
		int row = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_classes)).indexOf("Flickr3280");
		ListView list = dashboard.getListView();
		list.performItemClick(list, row, row);
		// Robolectric only records the started intent; the test builds the activity from it
		// itself.
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		Flickr3280 photos = Robolectric.buildActivity(Flickr3280.class, intent).setup().get();
		runFeedService();
		return photos;
	}

	private static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		// Reads titles from the adapter's cursor instead of from child views, so rows that are not
		// laid out count too; the cursor belongs to the adapter and is walked but not closed.
		Cursor cursor = ((FeedAdapter) grid.getAdapter()).getCursor();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			titles.add(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		}
		return titles;
	}

	@Test
	public void photoSectionShowsTheFeedsPhotosInAGrid() throws Exception {
		photoFeed("1", "2", "3");
		Flickr3280 photos = openPhotos();
		assertEquals("RSS Photo Feed", photos.getTitle().toString());
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		assertEquals(Arrays.asList("Photo 1", "Photo 2", "Photo 3"), titles(grid));
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < 3; i++) {
			// 20 is the thumbnail width, so each grid cell must load the media:thumbnail URL and
			// not the full image.
			assertEquals(20, loadedWidth((ImageView) grid.getChildAt(i)));
		}
	}

	@Test
	public void refreshFromTheMenuDropsGoneItemsAndAddsNewOnes() throws Exception {
		photoFeed("1", "2", "3");
		Flickr3280 photos = openPhotos();
		// The new feed drops item 1 and adds item 4; the assertion below needs the stale row gone
		// and the new one added, in feed order.
		photoFeed("2", "3", "4");
		// The menu click only queues the service start; nothing changes until runFeedService runs
		// it.
		shadowOf(photos).clickMenuItem(R.id.refresh);
		runFeedService();
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		assertEquals(Arrays.asList("Photo 2", "Photo 3", "Photo 4"), titles(grid));
	}

	@Test
	public void unreachableHostOrBrokenFeedShowsItsStatusAndKeepsTheItems() throws Exception {
		photoFeed("1", "2");
		Flickr3280 photos = openPhotos();
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		host.stop();
		shadowOf(photos).clickMenuItem(R.id.refresh);
		runFeedService();
		// The toast text doubles as the failure message, so a failing run shows what was actually
		// toasted.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("refused"));
		assertEquals(Arrays.asList("Photo 1", "Photo 2"), titles(grid));

		// A new server on the same port and folder; host is reassigned so that @After stops this
		// one.
		host = new LocalHost(18732, root);
		// Cut-off XML must produce the parse-error string, and the rows from the earlier refresh
		// must survive the failed one.
		write("photos.rss", "<rss><channel><item><title>Photo 3");
		shadowOf(photos).clickMenuItem(R.id.refresh);
		runFeedService();
		assertEquals(photos.getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Photo 1", "Photo 2"), titles(grid));
	}

	/** The device's wallpaper (Robolectric's own shadow of it needs a newer SDK than the tests run on). */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {
		/**
		 * Static so the test can read the last bitmap without holding a WallpaperManager; it keeps
		 * its value across tests in the same run.
		 */
		static Bitmap bitmap;

		@Implementation
		protected void setBitmap(Bitmap photo) {
			bitmap = photo;
		}
	}

	@Test
	@Config(shadows = Wallpaper.class)
	public void tappingAPhotoOpensItToSwipeZoomReadSetAsWallpaperAndDownload() throws Exception {
		photoFeed("1", "2", "3");
		Flickr3280 photos = openPhotos();
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		// Position 1 is the second photo, so the content screen must open on page 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(photos).getNextStartedActivity();
		assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
		RSSPhotoContentActivity photo = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) photo.findViewById(R.id.pager);
		TextView text = (TextView) photo.findViewById(R.id.panel_text);
		View panel = photo.findViewById(R.id.panel);
		assertEquals(1, pager.getCurrentItem());
		// Runs of whitespace are collapsed because the rendered HTML may break the text across
		// lines.
		assertEquals("Photo 2 Taken by 2", text.getText().toString().replaceAll("\\s+", " ").trim());
		assertEquals(View.VISIBLE, panel.getVisibility());

		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Photo 3 Taken by 3", text.getText().toString().replaceAll("\\s+", " ").trim());
		TouchImageView image = null;
		// The pager keeps neighbouring pages as children; the visible one starts at currentItem
		// times the pager width, for example at 2W on page 2 with width W. If no child matches,
		// image stays null and loadedWidth throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				image = (TouchImageView) pager.getChildAt(i);
			}
		}
		// 40 is the full image width, so the page loads media:content and not the thumbnail.
		assertEquals(40, loadedWidth(image));
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// The scale fitted to the view before the pinch; the pinch must raise it by more than 20%.
		float fitted = values[Matrix.MSCALE_X];
		pinch(image);
		image.getImageMatrix().getValues(values);
		assertTrue(values[Matrix.MSCALE_X] > fitted * 1.2f);

		tap(image);
		// One second of looper time lets any delayed handling of the tap run before the panel is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());

		shadowOf(photo).clickMenuItem(R.id.set_wallpaper);
		// The 40-pixel width shows that the wallpaper is the full image of the current photo.
		assertEquals(40, Wallpaper.bitmap.getWidth());
		shadowOf(photo).clickMenuItem(R.id.download);
		DownloadManager downloads = (DownloadManager) photo.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		// The toast names 3.png, the file of the page the swipe moved to.
		assertEquals("Downloading 3.png", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds an event from flat x, y pairs: (60, 200, 260, 200) gives two pointers with ids 0 and
	 * 1, and an odd trailing value is ignored. down is the gesture's start, while the event time
	 * is taken now, so moves after a clock advance carry later times.
	 */
	private static MotionEvent event(long down, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = coords[i].size = 1;
		}
		// The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId 0,
		// edgeFlags 0, source 0 and flags 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void pinch(View view) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 60, 200));
		// The pointer index 1 is shifted into the action so the second finger goes down at (260,
		// 200).
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 200, 260, 200));
		// Each step moves both fingers 5 px apart, so their gap grows from 200 to 300 px after 10
		// steps, a 1.5 times spread.
		for (int step = 1; step <= 10; step++) {
			// Advances the clock 10 ms so that each move has a later event time than the one
			// before.
			SystemClock.sleep(10);
			view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 60 - 5 * step, 200, 260 + 5 * step, 200));
		}
		// 10 and 310 are where step 10 left the fingers (60 - 50 and 260 + 50), so lifting adds no
		// extra movement.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 200, 310, 200));
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 10, 200));
	}

	private static void tap(View view) {
		long down = SystemClock.uptimeMillis();
		// Down and up at the same point with no move in between, so it reads as a tap and not as a
		// drag.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100, 200));
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 100, 200));
	}

	private static void swipeLeft(View view) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		// Starts 10 px inside the right edge at half height. Each of the 10 steps moves left by
		// width/15, two thirds of the width in all.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, view.getWidth() - 10, y));
		for (int step = 1; step <= 10; step++) {
			SystemClock.sleep(10);
			view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, view.getWidth() - 10 - step * view.getWidth() / 15f, y));
		}
		// width/3 - 10 equals width - 10 - 10 * width/15, the last move's x, so the lift adds no
		// jump.
		view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, view.getWidth() / 3f - 10, y));
		// One second of looper time lets the pager settle on the next page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Refreshes one feed through RssService as a list screen would, and returns its items' columns. */
	private static List<String> parsed(long channel, String file, String... columns) {
		// An explicit intent carrying the channel id as a long and the feed's full URL.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssService.class);
		intent.putExtra("CHANNEL_ID", channel);
		intent.putExtra("URL", HOST + file);
		Robolectric.buildIntentService(RssService.class, intent).create().handleIntent().destroy();
		// Each test feed gets its own channel id, so rows are filtered to that channel and ordered
		// by position, which keeps feed order.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(FeedItems.CONTENT_URI, columns,
				"channel_id=?", new String[] { String.valueOf(channel) }, "position");
		List<String> rows = new ArrayList<String>();
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				// getString returns null for an empty column and StringBuilder appends it as
				// "null", which is why the expected rows below contain "null".
				row.append(i > 0 ? "|" : "").append(cursor.getString(i));
			}
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}

	@Test
	public void rssAtomAndRdfFeedsParseIntoItems() throws Exception {
		// The text before the XML declaration means the parser must tolerate leading whitespace.
		write("feed.rss", "\n  <?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>R</title>"
				+ "<item><title>One</title><link>http://a/1</link><pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate><category>news</category></item>"
				+ "<item><title>Two</title><link>http://a/2</link><dc:creator>Ann</dc:creator></item></channel></rss>");
		write("feed.atom", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>A</title>"
				+ "<entry><title>Three</title><link rel=\"alternate\" href=\"http://a/3\"/><id>urn:3</id><updated>2003-12-13T18:30:02Z</updated>"
				+ "<category term=\"tech\"/><author><name>Bo</name></author></entry></feed>");
		write("feed.rdf", "<?xml version=\"1.0\"?><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns=\"http://purl.org/rss/1.0/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel rdf:about=\"http://a\"><title>D</title></channel>"
				+ "<item rdf:about=\"http://a/4\"><title>Four</title><link>http://a/4</link><dc:date>2003-12-13</dc:date></item></rdf:RDF>");
		// RSS keeps pubDate as its text, takes category, and maps dc:creator to author; columns an
		// item lacks come back null.
		assertEquals(Arrays.asList("One|http://a/1|Tue, 10 Jun 2003 04:00:00 GMT|news|null", "Two|http://a/2|null|null|Ann"),
				parsed(71, "feed.rss", "title", "link", "pubdate", "category", "author"));
		// Atom takes the link from href with rel alternate, the category from its term attribute,
		// the author from its name and the guid from id.
		assertEquals(Arrays.asList("Three|http://a/3|2003-12-13T18:30:02Z|tech|Bo|urn:3"),
				parsed(72, "feed.atom", "title", "link", "pubdate", "category", "author", "guid"));
		// In RDF the items sit beside the channel rather than inside it, and dc:date becomes
		// pubdate.
		assertEquals(Arrays.asList("Four|http://a/4|2003-12-13"), parsed(73, "feed.rdf", "title", "link", "pubdate"));
	}

	@Test
	public void datesOfFeedsParseAndOthersGiveNull() {
		long expected = 1055217600000L; // 2003-06-10 04:00:00 UTC
		assertEquals(expected, DateParser.parse("Tue, 10 Jun 2003 04:00:00 GMT").getTime());
		// The same instant written with a +0200 offset must give the same time.
		assertEquals(expected, DateParser.parse("10 Jun 2003 06:00:00 +0200").getTime());
		assertEquals(expected, DateParser.parse("2003-06-10T04:00:00Z").getTime());
		assertEquals(expected, DateParser.parse("2003-06-10T01:00:00.250-03:00").getTime());
		assertEquals(expected, DateParser.parse("2003-06-10 04:00:00.000").getTime());
		assertNull(DateParser.parse("yesterday"));
		// Trailing text makes the whole parse return null, so the entire string has to match a
		// format.
		assertNull(DateParser.parse("10 Jun 2003 04:00:00 GMT and more"));
		// The stamp has the same fixed-width layout as the plain form above, so string order is
		// time order, and it must parse back to within a minute of now.
		String stamp = DateParser.getCurrentDate();
		assertTrue(stamp.compareTo("2003-06-10 04:00:00.000") > 0);
		assertTrue(Math.abs(DateParser.parse(stamp).getTime() - System.currentTimeMillis()) < 60000);
	}
}
