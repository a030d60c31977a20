/*
 * Chrome client for the activity's WebView that answers storage-quota and geolocation requests.
 */
package com.mivorio.dev86290.app255458;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class WebChromeHandler
extends WebChromeClient {
    final Facebook26728 activity;

    WebChromeHandler(Facebook26728 facebook26728) {
        this.activity = facebook26728;
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // Grants double the estimated size, e.g. a 5 MB estimate gets a 10 MB quota.
        quotaUpdater.updateQuota(2 * estimatedSize);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants without retaining the permission; when geolocation is disabled the callback is
        // not called.
        if (this.activity.geolocationEnabled) {
            callback.invoke(origin, true, false);
        }
    }
}
