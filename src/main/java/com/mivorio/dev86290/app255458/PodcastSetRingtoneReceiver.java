/*
 * Matches the ringtone service's success and error broadcasts for a Podcast4720 screen and takes
 * no action on either of them or on any other action.
 */
package com.mivorio.dev86290.app255458;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PodcastSetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast4720 podcast;
	
	public PodcastSetRingtoneReceiver(Podcast4720 activity)
	{
		podcast = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app255458.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev86290.app255458.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
