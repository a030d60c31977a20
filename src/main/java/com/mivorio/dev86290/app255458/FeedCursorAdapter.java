/*
 * Binds cursor rows of feed entries to list rows and keeps the reader's place when the data
 * changes. newView inflates the layout and caches its child views in a FeedViewHolder set as the
 * view's tag. bindView reads that tag and fills the title, description, relative date and
 * thumbnail from the current row. onContentChanged records the entry id at the top of the list,
 * lets the base class requery, then scrolls that entry back to the top.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;

public final class FeedCursorAdapter extends CursorAdapter {
	protected Context context;
	protected final LayoutInflater inflater;
	protected int layoutResId;
	protected int idColumn;
	protected int titleColumn;
	protected int descriptionColumn;
	protected int dateColumn;
	protected int thumbColumn;
	protected int titleViewId;
	protected int descriptionViewId;
	protected int dateViewId;
	protected int thumbViewId;
	protected boolean showThumbnails = false;
	/**
	 * newView resizes the thumbnail and its selector only when both thumbWidth and thumbHeight are
	 * nonzero; at 0 the layout's own size is kept.
	 */
	protected int thumbWidth = 0;
	protected int thumbHeight = 0;
	protected int gravity = Gravity.CENTER;
	protected ListView listView;
	/**
	 * When true, onContentChanged subtracts one from the first visible position so a list header
	 * is not counted as a row.
	 */
	protected boolean headerPresent;
	protected boolean hideDate;
	
	protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
	/**
	 * Passed to Html.fromHtml so image tags in titles become the transparent placeholder and no
	 * image is fetched.
	 */
	static Html.ImageGetter imageGetter = new EmptyImageGetter();
	
	public FeedCursorAdapter(Context context, Cursor c, ListView listView, int layout) {
		// The third argument turns on autoRequery, so content changes reach onContentChanged and
		// the base version requeries the cursor.
		super(context, c, true);
		
		this.context = context;
		
		inflater = LayoutInflater.from(context);

		layoutResId = layout;
		
		// getColumnIndexOrThrow throws if any of the five columns is missing, so c must be
		// non-null and carry them all; later cursors must keep the same column positions.
		idColumn = c.getColumnIndexOrThrow("_id");
		titleColumn = c.getColumnIndexOrThrow("title");
		descriptionColumn = c.getColumnIndexOrThrow("description");
		dateColumn = c.getColumnIndexOrThrow("pubdate");
		thumbColumn = c.getColumnIndexOrThrow("thumb");

		titleViewId = R.id.entry_title;
		descriptionViewId = R.id.entry_description;
		dateViewId = R.id.entry_date;
		thumbViewId = R.id.thumbnail;
		showThumbnails = true;
		this.listView = listView;
		headerPresent = false;
		hideDate = false;
    }
	

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
    	if (view != null && cursor != null) {
        	FeedViewHolder holder = (FeedViewHolder) view.getTag();
        	if (holder != null) {
        		
        		// Stored so onContentChanged can find this row again by id after a requery.
        		holder.entryId = cursor.getInt(idColumn);
        		
        		// Handle thumbnail loading
        		if (showThumbnails) {
        			if (holder.thumbView != null) {
	        			String thumbUrl = cursor.getString(thumbColumn);
        			
        				String thumbMessage = "loading thumbnail: " + thumbUrl;
	        			// A failed load shows youtube_feed_default. Picasso rejects an empty path, so an
	        			// entry without a thumbnail shows it directly.
	        			if (thumbUrl.equals("")) {
	        				// Cancelling first stops a load still pending from the row this
	        				// recycled view showed before from replacing the default image.
	        				Picasso.with(holder.thumbView.getContext()).cancelRequest(holder.thumbView);
	        				holder.thumbView.setImageResource(R.drawable.youtube_feed_default);
	        			} else
	        			Picasso.with(holder.thumbView.getContext())
	        				.load(thumbUrl)
	        				.placeholder(null)
	        				.error(R.drawable.youtube_feed_default)
	        				.into(holder.thumbView);
        			}
	        	}
        	
        		// Handle the title
                if (holder.titleView != null) {
                	// A null title clears the text so a recycled view does not keep the previous
                	// row's title.
                	String feedTitle = cursor.getString(titleColumn);
                	if (feedTitle != null) {
                		Spanned titleSpan = Html.fromHtml(feedTitle, imageGetter, null);
                		holder.titleView.setText(titleSpan); 
                	}
                	else
                		holder.titleView.setText("");
                }
        		
        		// Handle the description
                if (holder.descriptionView != null) {
                	String description = cursor.getString(descriptionColumn);
                	if (description != null) {
                		
                		// Get the title for comparison 
                		String title = cursor.getString(titleColumn);
                		// For example, a title and description that are both Clip leave the
                		// description hidden; so does an empty description.
                		boolean titleEqualsDescription = description.equals(title);
                		boolean emptyDescription = description.equals("");
                		if(titleEqualsDescription || emptyDescription) {
                			holder.descriptionView.setVisibility(View.GONE);
                		}
                		else {
	                		// Remove leading whitespace
	                		description = description.replaceAll("^\\s+", "");
	                		holder.descriptionView.setText(description);
	                		
	                		// Visibility must be restored because a recycled view may have been
	                		// hidden for an earlier row.
	                		if (holder.descriptionView.getVisibility() != View.VISIBLE)
	                			holder.descriptionView.setVisibility(View.VISIBLE);
                		}
                	}
                	else
                		holder.descriptionView.setVisibility(View.GONE);
                }

                if (holder.dateView != null) {
                	String pubDateString = cursor.getString(dateColumn);
                	if (pubDateString == null || pubDateString.equals(""))
                		holder.dateView.setText("");
                	else {
	                	// A null result from DateParser.parse leaves the date blank; otherwise it
	                	// is shown relative to the current time.
	                	Date pubDate = DateParser.parse(pubDateString);
	                	Date now = new Date();
	                	if (pubDate != null) {
	                    	String relTime = DateParser.relativeTime(pubDate, now);
	                    	holder.dateView.setText(relTime);
	                    	holder.dateView.setVisibility(View.VISIBLE);
	                	}
	                	else
	                		holder.dateView.setText("");
                	}
                }
            }
        }
    }
    
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving ListView to add it.
        View newView = inflater.inflate(layoutResId, parent, false);
        String nvMessage = "createNewView: " + newView;
        if (newView != null) {
	        FeedViewHolder holder = new FeedViewHolder();
	        holder.titleView = (TextView) newView.findViewById(titleViewId);
	    	holder.descriptionView = (TextView) newView.findViewById(descriptionViewId);
	    	holder.dateView = (TextView) newView.findViewById(dateViewId);
	    	
	    	// Nulling the holder's date view is what makes bindView skip the date for every row
	    	// made here.
	    	if (hideDate) {
	    		if (holder.dateView != null)
	    			holder.dateView.setVisibility(View.GONE);
	    		holder.dateView = null;
	    	}
	    	
	    	// Only load thumbnail views if needed
	    	if (showThumbnails)
	    		holder.thumbView = (ImageView) newView.findViewById(thumbViewId);
	    	else
	    		holder.thumbView = null;
	
	    	// For example, thumbWidth 120 and thumbHeight 90 give both the thumbnail and the
	    	// selector centered 120 by 90 FrameLayout params, which assumes their parent is a
	    	// FrameLayout.
	    	if (thumbWidth != 0 && thumbHeight != 0 && holder.thumbView != null) {
	    		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER);
	    		holder.thumbView.setLayoutParams(layoutParams);

	    		ImageView selector = (ImageView) newView.findViewById(R.id.thumbnail_selector);
	    		if(selector != null) {
	    			selector.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
	    		}
	    	}
	    	
	        // bindView skips a view whose tag is null, so the holder must be set before the view
	        // is returned.
	        newView.setTag(holder);
	    }
        return newView;
   }

    // Keeps the entry that was at the top of the list in place after the content changes.
    @Override
    protected final void onContentChanged() {
    	long id = -1;
    	int firstVisibleListViewPosition = 0;
    	if (listView != null) {
	    	firstVisibleListViewPosition = listView.getFirstVisiblePosition();
	    	// With a header in position 0, list position 1 is adapter row 0, so one is subtracted.
	    	if(headerPresent)
	    		firstVisibleListViewPosition--;
	    	
	    	if (firstVisibleListViewPosition >=0 ) {
				View firstVisibleListViewItem = listView.getChildAt(0);
		    	if (firstVisibleListViewItem != null) {
		        	FeedViewHolder holder = (FeedViewHolder) firstVisibleListViewItem.getTag();
		        	if(holder != null) {
		        		id = holder.entryId;
		        	}
		    	}
	    	}
    	}
    	
    	// The base class requeries the cursor here, so the id had to be read from the old views
    	// before this call.
    	super.onContentChanged();
    	
    	if(id != -1 && listView != null) {
    		Cursor c = getCursor();
    		if(c != null && !c.isClosed()) {
    			// Walks the requeried cursor counting adapter rows until it meets the saved id; if
    			// the id is gone, the list stays wherever the requery left it.
    			int newListPos = 0;
    			if(c.moveToFirst()) {
    				do {
    					int curId = c.getInt(idColumn);
    					if(curId == id) {
    						if(newListPos != firstVisibleListViewPosition) {
    							// For example, with a header the top row was list position 4,
    							// adapter row 3; after three new entries arrive at the top the
    							// entry is at row 6, so if position 4 is still on top, 6 - 3 + 4
    							// gives list position 7.
    							newListPos = newListPos - firstVisibleListViewPosition + listView.getFirstVisiblePosition();
    							int yPos = 0;
    							// Reusing the top child's pixel offset keeps the row from jumping
    							// by a partial scroll.
    							View listViewNewItem = listView.getChildAt(0);
    							if(listViewNewItem != null)
    								yPos = listViewNewItem.getTop();
    							
    							listView.setSelectionFromTop(newListPos, yPos);
    						}
    						return;
    					}
    					newListPos++;
    				} while(c.moveToNext());
    			}
    		}
    	}
    }
}
