/*
 * Builds one article page from a feed item's fields plus shared settings, then loads the item's
 * link into a WebView. The page creates a fresh WebView and starts loading each time its view is
 * created. The web client is handed this fragment, and the two loading hooks switch the host
 * activity's indeterminate spinner on and off.
 */
package com.mivorio.dev86290.app255458;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/** One article page: the item's link in a WebView that ContentWebViewClient steers. */
public class RSSContentFragment extends Fragment {
	boolean loading;

	static Fragment newInstance(String title, String link, String category, String date, Bundle settings) {
		// The shared settings are copied, so each page gets its own arguments. The four item
		// fields override any settings key of the same name.
		Bundle args = new Bundle(settings);
		args.putString("title", title);
		args.putString("link", link);
		args.putString("category", category);
		args.putString("date", date);
		RSSContentFragment fragment = new RSSContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView web = new WebView(getActivity());
		web.setWebViewClient(new ContentWebViewClient(this));
		// This needs the arguments that newInstance sets.
		web.loadUrl(getArguments().getString("link"));
		return web;
	}

	void onLoadingStarted() {
		getActivity().setProgressBarIndeterminateVisibility(true);
	}

	void onLoadingFinished() {
		getActivity().setProgressBarIndeterminateVisibility(false);
	}
}
