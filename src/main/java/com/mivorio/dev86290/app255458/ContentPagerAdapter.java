/*
 * Builds one content fragment per cursor row, passing along the row's title, link and category, a
 * publication date shown relative to the current time, and the activity's content settings. The
 * activity supplies both the category lookup and those settings.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

@SuppressWarnings("unqualified-field-access")
public final class ContentPagerAdapter extends CursorFragmentPagerAdapter {
    
    @SuppressWarnings("synthetic-access")
    public ContentPagerAdapter(RSSClassicContentActivity activity, Context context, FragmentManager fm,
            Cursor c) {
        super(context, fm, c);
        
        this.activity = activity;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public Fragment createFragment(Cursor c) {
        String date = "";
        
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the named
        // column, so every row source must provide "title", "link" and "pubdate".
        final String title = c.getString(c.getColumnIndexOrThrow("title"));
        final String link = c.getString(c.getColumnIndexOrThrow("link"));
        final String category = RSSClassicContentActivity.getCategory(c);
        
        // Date //
        String sd = c.getString(c.getColumnIndexOrThrow("pubdate"));
        // A null or empty pubdate skips parsing, and so does a string DateUtil cannot parse;
        // either way the fragment gets an empty date.
        if (sd != null && !sd.equals("")) {
            
            Date pubDate = DateUtil.parse(sd); // Convert Date String to Date
            // The difference is measured from when the fragment is created, not from when it is
            // shown.
            Date now = new Date();
            
            // Compute Date Difference for Display //
            if (pubDate != null) {
                date = DateUtil.formatDifference(pubDate, now);
            } else {
                date = "";
            }
            
        } else {
            date = "";
        }
        
        return RSSContentFragment.newInstance(title, link, category, date, activity.contentSettings);
    }
    
    private final RSSClassicContentActivity activity;
    
}
