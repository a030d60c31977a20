package com.mivorio.dev86290.app255458;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.b.a.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Each intent refreshes one feed on the IntentService worker thread, and intents are handled one
 * after another. The static fields are shared by every instance of this service.
 */
public class RssService extends IntentService {

	private static a_2<FeedWriter> parser = null;
	/**
	 * Counts refreshes that have started but not finished. FEED_PROCESSED is broadcast only when
	 * this drops back to zero.
	 */
	private static int activeRefreshCount = 0;

	private long channelId = -1;
	private String url = "";

	private Handler handler = null;

	private FeedWriter feedWriter = null;

	private FeedHandlers feedHandlers = new FeedHandlers();

	public RssService() {
		super("RssService");
	}

	/**
	 * Send Status update to the caller
	 */
	private void postStatus(String message) {
		// Before onCreate there is no Handler, and the status is dropped.
		if (handler == null) {
			return;
		}

		handler.post(new StatusPoster(this, message));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs on the main thread, so this Handler posts StatusPoster to the main looper.
		handler = new Handler();
	}

	@Override
	public void onDestroy() {
		// Calls a() on the shared parser and clears it, so a later instance starts without one.
		if (parser != null) {
			parser.a();
			parser = null;
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// The field outlives each intent, so it is reset before reading the new extras.
		url = "";
		
		// If we have parameters to handle ...
		if (extras != null) {
			// A missing CHANNEL_ID reads as 0 and a missing URL as null. The null case is
			// tolerated in the pinterestFeed check.
			channelId = extras.getLong("CHANNEL_ID");
			url = extras.getString("URL");
			boolean mediaSupport = extras.getBoolean("MEDIA_SUPPORT");
			boolean flickrActivity = extras.getBoolean("FLICKR_ACTIVITY", false);
			boolean youTubeFeed = extras.getBoolean("YOU_TUBE_FEED", false);

			// Media handlers are not registered for YouTube feeds, but the FeedWriter still gets
			// media enabled through (mediaSupport || youTubeFeed).
			if(youTubeFeed) {
				// If a youtube feed don't consider podcasts / media
				mediaSupport = false;
			}
			
			// Send an intent indicating this feed is starting to process
	        Intent feedStartingIntent = new Intent();
	        feedStartingIntent.setAction("com.mivorio.dev86290.app255458.intent.action.FEED_STARTING");
	        feedStartingIntent.addCategory("android.intent.category.DEFAULT");
        	feedStartingIntent.putExtra("URL", url);
        	feedStartingIntent.putExtra("STARTING", true);
	        sendBroadcast(feedStartingIntent);

			++activeRefreshCount;

			String logStr = "after mServiceCount++: " + activeRefreshCount;

			// Now record the start of this refresh 
			String strDateBeforeRefresh = DateParser.getCurrentDate();
			logStr = "strDateBeforeRefresh: " + strDateBeforeRefresh;

			// Record the time when this refresh started
			String strChannelId = String.valueOf(channelId);
			logStr = "setLastRefreshDate channelId: " + strChannelId + ", lastRefreshDate: " + strDateBeforeRefresh;
			
			// commit() writes synchronously, so the date is stored before the network request starts.
			SharedPreferences settings = getSharedPreferences("com.mivorio.dev86290.app255458.RssRefreshDates", MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor prefsEditor = settings.edit();
				if (prefsEditor != null) {

					prefsEditor.putString(strChannelId, strDateBeforeRefresh);
					prefsEditor.commit();
				}
			}

			boolean parsed = false;
			if (!flickrActivity) {
				ContentResolver contentResolver = getContentResolver();

				// Pinterest is detected only by this host substring anywhere in the URL.
				boolean pinterestFeed = (url != null && !url.equals("") && url.contains("www.pinterest.com")) ? true : false;
				feedWriter = new FeedWriter(contentResolver, channelId, (mediaSupport || youTubeFeed), pinterestFeed);

				// Set useragent for parse
				System.setProperty("httpclient.useragent",
						"Mozilla/5.0 (com.mivorio.dev86290.app255458)");
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams = httpClient.getParams();

				// Get the feed from url
				try {
					HttpGet get = new HttpGet(url);
					HttpResponse response;

					// Set the socket timeout to 10 seconds
					HttpConnectionParams
							.setSoTimeout(
									httpParams,
									10000);
					// Set user agent for parse
					HttpProtocolParams
							.setUserAgent(
									httpParams,
									"Mozilla/5.0 (com.mivorio.dev86290.app255458)");
					// Make sure we don't follow redirects
					HttpClientParams.setRedirecting(httpParams, false);

					// Execute the GET to the given URL
					response = httpClient.execute(get);

					InputStream input = response.getEntity().getContent();

					PushbackInputStream pbIn = null;

					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					// The body is unzipped only when the header says gzip, compared
					// case-insensitively.
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						input = new GZIPInputStream(input);
					}

					try {
						ContentStream xport = new ContentStream(input);
						// The pushback capacity of 1024 must be at least the sniff buffer size, or
						// unread() below would overflow.
						pbIn = new PushbackInputStream(xport, 1024);
						byte[] buffer = new byte[1024];
						// Only this first read is sniffed and it may return fewer than 1024 bytes.
						// A marker that falls beyond it is not seen.
						int bytesRead = pbIn.read(buffer);

						// Check first few bit for the type of data returned to decide how to process the data
						String str = new String(buffer);
						String strMsg = "Fist bit is: " + str;
						strMsg = "Amount read is: " + bytesRead;

						boolean bRDF = str.contains("<rdf:RDF");
						boolean bAtom = str.contains("<feed");
						boolean bRSS = str.contains("<rss");

						strMsg = "bRDF: " + bRDF;
						strMsg = "bAtom: " + bAtom;
						strMsg = "bRSS: " + bRSS;

						// Pushes the sniffed bytes back so the parser sees the document from its
						// first byte. A read of -1 or 0 pushes nothing back.
						if (bytesRead > 0) {
							pbIn.unread(buffer, 0, bytesRead);
						}

						// If unknown default to RSS/ATOM
						if (!bRDF && !bAtom && !bRSS) {
							bRSS = bAtom = true;
						}

						Object parserState = a_2.a;
						ArrayList<com.b.a.a.b> feedHandlerList = new ArrayList<com.b.a.a.b>();

						// Handlers are added in a fixed order: RDF, then RSS, then Atom.
						if (bRDF) {
							feedHandlers.addHandler(feedHandlerList, new RdfHandler(), mediaSupport, youTubeFeed, true);
							feedHandlers.addHandler(feedHandlerList, new RdfChannelHandler(), mediaSupport, youTubeFeed, true);
						}

						if (bRSS) {
							feedHandlers.addHandler(feedHandlerList,
									new RssHandler(mediaSupport), mediaSupport, youTubeFeed, true);
						}

						if (bAtom) {
							feedHandlers.addHandler(feedHandlerList, new AtomHandler(), mediaSupport, youTubeFeed, true);
						}

						// Call parser using the set of required handlers.
						a_2<FeedWriter> prevParser = parser;
						parser = new a_2<FeedWriter>(feedHandlerList.toArray(new com.b.a.a.b[feedHandlerList.size()]));
						parser.a(pbIn, feedWriter);
						parsed = true;
					} catch (com.b.a.d e) {
						// A parse failure, and a failed read below, are reported to the user. Other
						// exceptions end the parse without a status.
						postStatus(getString(R.string.error_parsing_xml));
						String msg = e.getMessage();
					} catch (IOException e) {
						// A read that fails while sniffing the feed's type.
						postStatus(e.getMessage());
					} catch (Exception e) {
						// Do nothing.
					} finally {
						if (pbIn != null) {
							pbIn.close();
						}
						input.close();
					}
				} catch (UnknownHostException e) {
					postStatus(getString(R.string.unable_to_resolve_host));
				} catch (IOException e) {
					postStatus(e.getMessage());
				} catch (IllegalArgumentException e) {
					postStatus(e.getMessage());
				} catch (IllegalStateException e) {
					postStatus(getString(R.string.invalid_url_unable_to_process_data));
				}
			} else {
				// this is a flickr feed.
				ContentResolver contentResolver = getContentResolver();
				// Flickr feeds skip sniffing, use only an RSS handler with media on, and never use
				// the Pinterest mode.
				feedWriter = new FeedWriter(contentResolver, channelId, true, false);

				// Set useragent for parse
				System.setProperty("httpclient.useragent", "com.mivorio.dev86290.app255458");
				HttpClient httpClient = new DefaultHttpClient();
				HttpParams httpParams = httpClient.getParams();

				// Get the
				// feed from
				// url
				try {
					HttpGet get = new HttpGet(url);
					HttpResponse response;

					// Set the socket timeout to 10 seconds
					HttpConnectionParams
							.setSoTimeout(
									httpParams,
									10000);
					// Make sure we don't follow redirects
					HttpClientParams.setRedirecting(httpParams, false);

					// Execute the GET to the given URL
					response = httpClient.execute(get);
					InputStream input = response.getEntity().getContent();
					PushbackInputStream pbIn = null;

					// Unzip gzip encoded content
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						input = new GZIPInputStream(input);
					}

					try {
						pbIn = new PushbackInputStream(input, 1024);

						Object parserState = a_2.a;

						ArrayList<com.b.a.a.b> feedHandlerList = new ArrayList<com.b.a.a.b>();
						feedHandlers.addHandler(feedHandlerList, new RssHandler(true), true, false, false);

						// Call parser using the set of required handlers.
						parser = new a_2<FeedWriter>(feedHandlerList.toArray(new com.b.a.a.b[feedHandlerList.size()]));
						parser.a(pbIn, feedWriter);
						parsed = true;
					} catch (com.b.a.d e) {
						postStatus(getString(R.string.error_parsing_xml));
					} catch (Exception e) {
						// Do nothing.
					} finally {
						if (pbIn != null) {
							pbIn.close();
						}
						input.close();
					}
				} catch (UnknownHostException e) {
					postStatus(getString(R.string.unable_to_resolve_host));
				} catch (IOException e) {
					postStatus(e.getMessage());
				} catch (IllegalArgumentException e) {
					postStatus(e.getMessage());
				} catch (IllegalStateException e) {
					postStatus(getString(R.string.invalid_url_unable_to_process_data));
				}
			}

			// Runs after both branches, whatever the fetch outcome, because their exceptions are
			// caught above.
			--activeRefreshCount;
			boolean removeItemsNotInFeed = extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);
			if (removeItemsNotInFeed && parsed) {
				ContentResolver contentResolver = getContentResolver();
				// After a parse that succeeded, deletes this channel's items whose last_update is
				// older than the time recorded before the fetch.
				String strSelection = "channel_id= ? AND last_update < ?";
				String[] strParams = { String.valueOf(channelId), strDateBeforeRefresh };
				int deletePrevItemsResult = contentResolver.delete(
						FeedItems.CONTENT_URI, 
						strSelection, strParams);
				String strResult = "unrefreshed items deleted: "
						+ deletePrevItemsResult;
			}

			
			// Only the refresh that brings the count to zero broadcasts, and it carries its own
			// URL.
			if(activeRefreshCount == 0) {
		        Intent feedProcessedIntent = new Intent();
		        feedProcessedIntent.setAction("com.mivorio.dev86290.app255458.intent.action.FEED_PROCESSED");
		        feedProcessedIntent.addCategory("android.intent.category.DEFAULT");
		        feedProcessedIntent.putExtra("URL", url);
		        feedProcessedIntent.putExtra("STARTING", false);
		        sendBroadcast(feedProcessedIntent);
			}
	
			if (parser != null) {
				parser = null;
			}
		}
	}	
}
