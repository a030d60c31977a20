/*
 * Fetches videos through the YouTube Data API client and writes each one as an entry row under a
 * given channel id. Each fetch method reads its request settings from a feed Uri's query
 * parameters and fills defaults for part and fields. It requires key plus q, playlistId or
 * forUsername, runs a list request and passes every returned item to insertEntry.
 * fetchChannelUploads first looks up a user's uploads playlist, then hands a built Uri to
 * fetchPlaylistItems. Failures return false and record a numeric code and message through
 * setError, which no later successful call clears.
 */
package com.mivorio.dev86290.app255458;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class YouTubeFeedFetcher {
    /**
     * Empty until setError replaces it with the localized error text, plus the code in parentheses
     * when the code is positive.
     */
    String errorMessage = "";
    /**
     * Holds the last positive code passed to setError; 0 until the first failure.
     */
    private int errorCode = 0;
    private long lastId = -1;
    private Context context;
    YouTube youtube;
    
    public YouTubeFeedFetcher(Context context) {
        this.context = context;
        errorMessage = "";
        errorCode = 0;
    	// The client is built once here and reused by every fetch on this instance.
    	YouTube.Builder builder = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new YouTubeRequestInitializer(this));
        builder = builder.setApplicationName("com.mivorio.dev86290.app255458");
        // An empty root URL setting keeps the library's default service root.
        String rootUrl = context.getString(R.string.youtube_api_root_url);
        if (!rootUrl.equals(""))
        	builder = builder.setRootUrl(rootUrl);
        youtube = builder.build();
        
        // Code 50 marks a client that could not be built; the fetch methods would then fail inside
        // their try blocks and report 99.
        if (youtube == null) {
        	setError(50);
        }
    }

    /**
     * Every missing value is stored as an empty string rather than null, which is what the adapter
     * tests for to hide a description, blank a date or show the default thumbnail; has_been_read
     * and last_update are left unset.
     */
    private static void insertEntry(ContentResolver cr, long id, String videoId, String title, String description, String pubdate, String thumb) {
        ContentValues values = new ContentValues();
        // channel_id is the id passed to the fetch method, tying each entry to its channel.
        values.put("channel_id", id);

        if (videoId != null)
            values.put("video_id", videoId);
        else
            values.put("video_id", "");
        if (title != null) 
            values.put("title", title);
        else
            values.put("title", "");
        if (description != null)
            values.put("description", description);
        else
            values.put("description", "");
        if (pubdate != null)
            values.put("pubdate", pubdate);
        else
            values.put("pubdate", "");
        if (thumb != null)
            values.put("thumb", thumb);
        else
            values.put("thumb", "");
        
        String cvVideoId = "Content Values Video id: " + values.get("video_id");
        String cvTitle = "Content Values Title: " + values.get("title");
        String cvDescription = "Content Values Description: " + values.get("description");
        String cvPubDate = "Content Values Pub Date: " + values.get("pubdate");
        String cvThumb = "Content Values Thumbnail: " + values.get("thumb");
        // The insert goes through the ContentResolver, so the provider registered for entriesUri
        // does the write.
        cr.insert(EntriesColumns.entriesUri, values);
    }

    /**
     * The first entry in errors whose getReason() value matches one of these strings sets the code:
     * keyInvalid 53, playlistNotFound 54, playlistItemsNotAccessible 57, quotaExceeded 58,
     * accessNotConfigured 59. The loop stops at that match, so later entries never override it. No
     * match leaves 99.
     */
    private void handleServiceError(GoogleJsonResponseException e) {
        // 99 is also the code the fetch methods use for IO and other failures, so it does not tell
        // those apart from an unlisted service reason.
        int code = 99;
        
    	List<GoogleJsonError.ErrorInfo> errors = e.getDetails().getErrors();
    	int i = 0;
    	while (i < errors.size()) {
    		GoogleJsonError.ErrorInfo error = errors.get(i);
    		
	        if (error.getReason().equals("keyInvalid")) {
    	    	code = 53;
    	        break;
	        }
    		
    	    if (error.getReason().equals("playlistNotFound")) {
    	    	code = 54;
    	        break;
    	    }

    	    if (error.getReason().equals("playlistItemsNotAccessible")) {
    	    	code = 57;
    	        break;
    	    }
    	    
    	    if (error.getReason().equals("quotaExceeded")) {
    	    	code = 58;
    	        break;
    	    }

    	    if (error.getReason().equals("accessNotConfigured")) {
    	    	code = 59;
    	        break;
    	    }

    	    i = i + 1;
    	}

    	setError(code);
    }

    /**
     * Always replaces errorMessage with the base text; a positive code is appended and stored, so
     * 58 gives the text followed by (58), while 0 or less leaves errorCode as it was.
     */
    void setError(int code) {
    	errorMessage = context.getResources().getString(R.string.youtube_data_error);
    	if(code > 0) {
        	errorMessage += " (" + code + ")";
        	errorCode = code;
        }
    }
    
    /**
     * Searches for videos matching q and inserts each result under id; returns true if at least
     * one row was inserted or the search found nothing, and false on a null feedUri, a missing q
     * or key, or any thrown error.
     */
    boolean fetchSearchResults(Uri feedUri, long id, ContentResolver cr) {
    boolean fetchedAtLeastOne = false;
	
    	if (feedUri != null) {
    		String queryParameterPart = feedUri.getQueryParameter("part");
            if (queryParameterPart == null || queryParameterPart.equals(""))
            	queryParameterPart = "snippet";

    		String queryParameterFields = feedUri.getQueryParameter("fields");
            if (queryParameterFields == null || queryParameterFields.equals(""))
            	queryParameterFields = "items(id/videoId,snippet/publishedAt,snippet/title,snippet/description,snippet/thumbnails/default/url)";

    		String queryParameterQ = feedUri.getQueryParameter("q");
            if (queryParameterQ == null || queryParameterQ.equals("")) {
                // Code 52 marks any missing required parameter, here q or key.
                setError(52);
                return false; // A query must be provided
            }

    		String queryParameterApiKey = feedUri.getQueryParameter("key");
            if (queryParameterApiKey == null || queryParameterApiKey.equals("")) {
                setError(52);
                return false; // An API key must be provided
            }
            
            String qpp = "queryParameterPart: " + queryParameterPart;
    		String qpf = "queryParameterFields: " + queryParameterFields;
    		String qpq = "queryParameterQ: " + queryParameterQ;
    		String qpak = "queryParameterApiKey: " + queryParameterApiKey;
    	              
            try {
           		YouTube.Search.List searchList = youtube.search()
            	    	.list(queryParameterPart);
           		
           		searchList.setKey(queryParameterApiKey);
           		searchList.setQ(queryParameterQ);
           		// Restricting results to videos means each result id carries a videoId.
           		searchList.setType("video");
           		searchList.setFields(queryParameterFields);
              
            	// Set additional parameters for the API call.
            	searchList.setMaxResults(50L);
            		                                            
                // Call the API and store the results.
            	SearchListResponse searchListResponse = searchList.execute();
                // An empty result list counts as success with nothing new, so it returns true
                // rather than false.
                if (searchListResponse != null) {
                	List<SearchResult> searchResultList = searchListResponse.getItems();
                	if (searchResultList == null || searchResultList.isEmpty()) 
                		return true;
                
                	Iterator<SearchResult> searchResultIt = searchResultList.iterator();
                	while(searchResultIt.hasNext()) {
                		SearchResult sr = searchResultIt.next(); 
                    
                		ResourceId rId = sr.getId();
                    
        	            Thumbnail sthumb = sr.getSnippet().getThumbnails().getDefault();
                    
                    	// publishedAt is stored as RFC 3339 text, which the adapter passes to
                    	// DateParser and the trim in FeedDatabaseHelper orders by.
                    	insertEntry(cr, id, rId.getVideoId(), sr.getSnippet().getTitle(), sr.getSnippet().getDescription(), sr.getSnippet().getPublishedAt().toStringRfc3339(), sthumb.getUrl());
                		fetchedAtLeastOne = true;
                	}
                }
            } catch (GoogleJsonResponseException e) { 
            	// Service errors get their code from the reason list in handleServiceError.
            	String serviceError = "There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage();
            	handleServiceError(e);
            	return false;
            } catch (IOException e) {
            	String ioError = "There was an IO error: " + e.getCause() + " : " + e.getMessage();
            	setError(99);
            	return false;
            } catch (Throwable t) {
            	// Any other throwable, such as one from a missing response field, also becomes 99.
            	setError(99);
            	return false;
            }
    	}
    	
    	return fetchedAtLeastOne;
    }
    
    /**
     * Lists the items of playlistId and inserts each under id; the return values follow
     * fetchSearchResults, with playlistId in place of q.
     */
    boolean fetchPlaylistItems(Uri feedUri, long id, ContentResolver cr) {
    boolean fetchedAtLeastOne = false;
	
        if (feedUri != null) {
    		String queryParameterPart = feedUri.getQueryParameter("part");
            if (queryParameterPart == null || queryParameterPart.equals(""))
            	queryParameterPart = "snippet";
            
    		// The default fields name exactly the snippet values that insertEntry is given below.
    		String queryParameterFields = feedUri.getQueryParameter("fields");
            if (queryParameterFields == null || queryParameterFields.equals(""))
            	queryParameterFields = "items(snippet/resourceId/videoId,snippet/publishedAt,snippet/title,snippet/description,snippet/thumbnails/default/url)";
    		
    		String queryParameterPlaylistId = feedUri.getQueryParameter("playlistId");
            if (queryParameterPlaylistId == null || queryParameterPlaylistId.equals("")) {
                setError(52);
                return false; // A playlist ID must be provided
            }

    		String queryParameterApiKey = feedUri.getQueryParameter("key");
            if (queryParameterApiKey == null || queryParameterApiKey.equals("")) {
                setError(52);
                return false; // An API key must be provided
            }
            
            
            String qpp = "queryParameterPart: " + queryParameterPart;
    		String qpf = "queryParameterFields: " + queryParameterFields;
    		String qppid = "queryParameterplaylistId: " + queryParameterPlaylistId;
    		String qpak = "queryParameterApiKey: " + queryParameterApiKey;
              
            try {
            	YouTube.PlaylistItems.List playlistItemsList = youtube.playlistItems()
            	    	.list(queryParameterPart);
            	
	           	playlistItemsList.setPlaylistId(queryParameterPlaylistId);
	           	playlistItemsList.setKey(queryParameterApiKey);
	           	playlistItemsList.setFields(queryParameterFields);
               
	           	// Set additional parameters for the API call.
            	playlistItemsList.setMaxResults(50L);

            	// Call the API and store the results.
            	PlaylistItemListResponse playlistItemListResponse = playlistItemsList.execute();
            	if (playlistItemListResponse != null) {
            	
            		List<PlaylistItem> playlistItems = playlistItemListResponse.getItems();
            		// A playlist with no items returns true, so an empty uploads list is not an
            		// error.
            		if (playlistItems == null || playlistItems.isEmpty()) 
            			return true;

            		Iterator<PlaylistItem> playlistItemIt = playlistItems.iterator();
            		while(playlistItemIt.hasNext()) {
            			PlaylistItem pli = playlistItemIt.next(); 
            			
                        Thumbnail sthumb = pli.getSnippet().getThumbnails().getDefault();
                    
                    	// Playlist items carry the video id under snippet.resourceId rather than
                    	// in the item id, as search results do.
                    	insertEntry(cr, id, pli.getSnippet().getResourceId().getVideoId(), pli.getSnippet().getTitle(), pli.getSnippet().getDescription(), pli.getSnippet().getPublishedAt().toStringRfc3339(), sthumb.getUrl());
                		fetchedAtLeastOne = true;
            		}
            	}
            } catch (GoogleJsonResponseException e) { 
            	String serviceError = "There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage();
            	handleServiceError(e);
            	return false;
            } catch (IOException e) {
            	String ioError = "There was an IO error: " + e.getCause() + " : " + e.getMessage();
            	setError(99);
            	return false;
            } catch (Throwable t) {
            	setError(99);
            	return false;
            }
        }
    	
    	return fetchedAtLeastOne;
    }
    
    /**
     * Looks up the channel for forUsername, takes its uploads playlist id and fetches that
     * playlist; once the lookup succeeds, the result and any error code come from
     * fetchPlaylistItems.
     */
    boolean fetchChannelUploads(Uri feedUri, long id, ContentResolver cr) {
    boolean fetchedAtLeastOne = false;
	
        if (feedUri != null) {
    		String queryParameterPart = feedUri.getQueryParameter("part");
            // Only contentDetails is needed, since the request just reads the uploads playlist id.
            if (queryParameterPart == null || queryParameterPart.equals(""))
            	queryParameterPart = "contentDetails";
            
    		String queryParameterFields = feedUri.getQueryParameter("fields");
            if (queryParameterFields == null || queryParameterFields.equals(""))
            	queryParameterFields = "items/contentDetails/relatedPlaylists/uploads";
            
    		String queryParameterForUsername = feedUri.getQueryParameter("forUsername");
            if (queryParameterForUsername == null || queryParameterForUsername.equals("")) {
                setError(52);
                return false; // A valid user is required
            }

    		String queryParameterApiKey = feedUri.getQueryParameter("key");
            if (queryParameterApiKey == null || queryParameterApiKey.equals("")) {
                setError(52);
                return false; // An API key must be provided
            }
              
            String qpp = "queryParameterPart: " + queryParameterPart;
    		String qpf = "queryParameterFields: " + queryParameterFields;
    		String qpfu = "queryParameterForUsername: " + queryParameterForUsername;
    		String qpak = "queryParameterApiKey: " + queryParameterApiKey;
            
            try {
            	YouTube.Channels.List channelsList = youtube.channels()
            	        .list(queryParameterPart);
            	
            	channelsList.setForUsername(queryParameterForUsername);
            	channelsList.setKey(queryParameterApiKey);
            	channelsList.setFields(queryParameterFields);
               
            	ChannelListResponse channelsListForUsernameResponse = channelsList.execute();
            	if (channelsListForUsernameResponse != null) {
            		
            		List<Channel> channels = channelsListForUsernameResponse.getItems();
            		// Code 55 means the name matched no channel.
            		if (channels == null || channels.isEmpty()) {
                        setError(55);
                        return false; // The user must have at least one channel
            		}
                 
            		// Only the first returned channel is used.
            		String uploadsListId = channels.get(0).getContentDetails().getRelatedPlaylists().getUploads();
                
                	String ulID = "Uploads Playlist ID: " + uploadsListId;
            	
                	// Code 56 means the channel reported no uploads playlist.
                	if (uploadsListId == null || uploadsListId.equals("")) {
                        setError(56);
                		return false; // a valid playlist ID must be obtainable
                	}

                	// Only the query part of this Uri matters, since fetchPlaylistItems reads just
                	// its parameters; it carries playlistId and key, so part and fields fall back
                	// to the playlist defaults.
                	String playlistItemsUrl = "https://www.googleapis.com/youtube/v3/playlistItems?";
                	playlistItemsUrl += "&playlistId=" + uploadsListId;
                	playlistItemsUrl += "&key=" + queryParameterApiKey;
                
                	Uri playlistItemsUri = Uri.parse(playlistItemsUrl); 
                	// fetchPlaylistItems catches its own exceptions, so its failures set their
                	// codes there and return false here rather than reaching the catch blocks
                	// below.
                	if (playlistItemsUri != null)
                		fetchedAtLeastOne = fetchPlaylistItems(playlistItemsUri, id, cr);
            	}
            } catch (GoogleJsonResponseException e) { 
            	String serviceError = "There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage();
            	handleServiceError(e);
            	return false;
            } catch (IOException e) {
            	String ioError = "There was an IO error: " + e.getCause() + " : " + e.getMessage();
            	setError(99);
            	return false;
            } catch (Throwable t) {
            	setError(99);
            	return false;
            }
        }

        // Still false, with no new error code, when feedUri is null or the channel response is
        // null.
        return fetchedAtLeastOne;
    }
}
