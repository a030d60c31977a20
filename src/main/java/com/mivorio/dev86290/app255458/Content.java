/*
 * An activity that shows a block of text passed in its starting intent and themes its action bar
 * for the section that opened it.
 */
package com.mivorio.dev86290.app255458;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the text a web section's link hands over: CONTENT, or MESSAGE when CONTENT is empty,
 * under the title of the section given by THEME_ID.
 */
public class Content extends SherlockActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		final Intent intent = getIntent();
		String text = intent.getStringExtra("com.mivorio.dev86290.app255458.CONTENT");
		// MESSAGE is used only when CONTENT is missing or empty; if both are missing, the text
		// view is given null and shows nothing.
		if (text == null || text.length() == 0) text = intent.getStringExtra("com.mivorio.dev86290.app255458.MESSAGE");
		((TextView) findViewById(R.id.content_text)).setText(text);
		final ActionBar ab = getSupportActionBar();
		// A missing THEME_ID reaches applyTheme as -1; theming is skipped when there is no action
		// bar.
		if (ab != null) ActionBarHelper.applyTheme(this, ab, intent.getIntExtra("com.mivorio.dev86290.app255458.THEME_ID", -1));
	}
}
