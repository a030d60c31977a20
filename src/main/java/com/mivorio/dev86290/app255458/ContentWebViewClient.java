package com.mivorio.dev86290.app255458;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressWarnings("unqualified-field-access")
final class ContentWebViewClient extends WebViewClient {

    public ContentWebViewClient(RSSContentFragment fragment) {
        super();
        
        this.fragment = fragment;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void onPageFinished(WebView view, final String url) {
        // The flag is set before the callback, so onLoadingFinished already sees loading as false.
        fragment.loading = false;
    
        fragment.onLoadingFinished();
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.loading = true;
    
        fragment.onLoadingStarted();
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
            String url) {
    
        if (url.startsWith("tel:")) {
    
            try {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse(url));
                fragment.startActivity(dialIntent);
            } catch (Exception e) {
                // Any failure to start the dialer, such as no activity handling the intent, falls
                // back to loading the URL in the page.
                view.loadUrl(url);
            }
        } else if (url.startsWith("mailto:") || url.startsWith("geo:")
                || url.startsWith("market://")) {
    
            try {
                Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                fragment.startActivity(mailIntent);
            } catch (Exception e) {
                view.loadUrl(url);
            }
        } else {
            boolean notClickedLink = true;
            // A hit type other than UNKNOWN_TYPE is treated as a tap on page content, so only
            // those URLs leave the WebView.
            WebView.HitTestResult result = view.getHitTestResult();
    
            if (result != null) {
                if (result.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                    notClickedLink = false;
                }
            }
    
            if (!notClickedLink) {
                
                try {
                    // Asset URLs always stay inside the WebView, even when tapped.
                    if (!URLUtil.isAssetUrl(url)) {
                        try {
                            IntentHelper.openUrl(view.getContext(), url);
                        } catch (ActivityNotFoundException e) {
                            view.loadUrl(url);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    view.loadUrl(url);
                }
            } else {
                view.loadUrl(url);
            }
        }
        // Returning true on every path stops the WebView from loading on its own, which is why
        // each branch calls loadUrl itself where needed.
        return true;
    }

    private final RSSContentFragment fragment;

}
