/*
 * Creates and maintains a SQLite database of feed channels and entries, linked by channel_id. Each
 * construction opens the database for writing and trims every channel with more than 200 entries
 * down to its 100 newest. Before each delete it drops Picasso's cached copies of the thumbnails
 * being removed. onUpgrade keeps data only for a version 1 to 1 call; otherwise it drops and
 * recreates both tables.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

final class FeedDatabaseHelper extends SQLiteOpenHelper {
	Context context;
	
	FeedDatabaseHelper(Context context) {
        // The trim runs before this.context is set, so trimOldEntries must use its parameter, not
        // the field.
        super(context, "youtubefeed.db", null, 1);
        
        // Purge the entries if there are more than 200 per channel
        trimOldEntries(context);
        
        this.context = context;
    }

    private void trimOldEntries(Context context) {
    	// On first run getWritableDatabase calls onCreate, so the tables exist before the queries
    	// below.
    	SQLiteDatabase sqldb = getWritableDatabase();
    	
    	// Go through each channel
    	Cursor channelsCursor = sqldb.rawQuery("SELECT * FROM youtubefeed_channel", null);
    	Cursor thumbsCursor = null;
    	if(channelsCursor != null && channelsCursor.moveToFirst()) {
    		do {
    			// Get it's id
    			long id = channelsCursor.getLong(0);
    			SQLiteStatement entriesCount = sqldb.compileStatement("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=" + id);
    			long entryCount = entriesCount.simpleQueryForLong();
    			entriesCount.close();
    			
    			// Keep only the newest 100 entries once a channel has more than 200
    			if (entryCount > 200) {
    				// LIMIT -1 means no limit in SQLite, so OFFSET 100 selects all but the 100
    				// newest; for example, 250 entries yield 150 rows. pubdate is TEXT, so the
    				// order is a string comparison.
    				thumbsCursor = sqldb.rawQuery("SELECT * FROM youtubefeed_entry WHERE _id in( " +
        					"SELECT _id FROM youtubefeed_entry WHERE channel_id=" + id + " " +
    						"ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);

    				String message = "Deleting thumbnail entries from channel id: " + Long.toString(id);
		    		
		    		if( thumbsCursor.moveToFirst() ) {
		    			do {
		    				int thumbnailsIndex = thumbsCursor.getColumnIndex("thumb");
		    				
		    				if (thumbnailsIndex != -1) {
		    					String thumbnailUri = thumbsCursor.getString(thumbnailsIndex);	
		    					// Invalidating each URI before its row is deleted keeps Picasso
		    					// from serving the removed thumbnail from its memory cache.
		    					Picasso.with(context).invalidate(thumbnailUri);
		    				}
		    			} while( thumbsCursor.moveToNext() );
		    		}
		    		
		    		thumbsCursor.close();
    				
    				// Same subquery as above, so it deletes exactly the rows whose thumbnails were
    				// just invalidated.
    				sqldb.execSQL("DELETE FROM youtubefeed_entry WHERE _id in( " +
						"SELECT _id FROM youtubefeed_entry WHERE channel_id=" + id + " " +
						"ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
    			}
    		} while(channelsCursor.moveToNext());
    	}
    	if(channelsCursor != null)
    		channelsCursor.close();
    	
    	if(thumbsCursor != null)
    		thumbsCursor.close();
    }
	
	@Override
    public final void onCreate(SQLiteDatabase db) {
		// UNIQUE on title and link makes a second channel with the same title or the same link
		// fail to insert.
		db.execSQL("CREATE TABLE youtubefeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	    		"title TEXT UNIQUE," + 
	    		"link TEXT UNIQUE," + 
	    		"last_update TEXT" +
		");");
	    
	    db.execSQL("CREATE TABLE youtubefeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	    		"channel_id INTEGER," +
	    		"title TEXT," +
	    		"video_id TEXT," +
	    		"description TEXT," +
	    		"pubdate TEXT," +
	    		"thumb TEXT," + 
	    		"has_been_read boolean," +
	    		"last_update TEXT" + 
	    ");");
	}

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	assert newVersion == 1;

    	// Only version 1 exists, so just a 1 to 1 call keeps data; any other pair falls through
    	// and wipes both tables.
    	if( newVersion == 1 && oldVersion > 0 && oldVersion <= 1) {
    		return;
    	}

        Log.w("YouTubeFeedProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + "which will destroy all old data");

	    // Kills the tables and existing data
	    db.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
	    db.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
	    
    	// Clear the cache because we just wiped out the DB
    	Picasso picasso = Picasso.with(context);
		PicassoTools.clearCache(picasso); 
        
        // Recreates the database with a new version
        onCreate(db);
    }
}
