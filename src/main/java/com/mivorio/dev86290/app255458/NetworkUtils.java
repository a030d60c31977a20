/*
 * Static network helpers for the player. They resolve a media path against a base URL, probe a URL
 * with an HTTP HEAD request, and read the active network from ConnectivityManager to tell whether
 * it is connected and whether it is a non-roaming Wi-Fi or Ethernet link. URI syntax and I/O
 * errors end as an empty string or false, with the stack trace printed, rather than reaching the
 * caller.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils {
    static boolean cachedMetered;
    static boolean cachedOnline;

    /**
     * Absolute http:, https: or rtsp: paths, in any letter case, come back unchanged. Other paths
     * are resolved against baseUrl with java.net.URI rules, so "b.mp3" against a base ending
     * ".../dir/list.m3u" gives ".../dir/b.mp3". A null path, a URI syntax error or a result that
     * URLUtil rejects gives "".
     */
    public static String resolveUrl(String path, String baseUrl) {
        String rv = "";
        if (path != null) {
            boolean isAbsolute = false;
            // The length guards keep substring in range: a 4-character path such as "http" skips
            // all three checks instead of throwing.
            if (path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))) {
                isAbsolute = true;
            } else if (path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))) {
                isAbsolute = true;
            } else if (path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5))) {
                isAbsolute = true;
            }
            if (isAbsolute) {
                rv = path;
            } else {
                try {
                    URI baseUri = new URI(baseUrl);
                    URI pathUri = new URI(path);
                    if (baseUri != null) {
                        URI res = baseUri.resolve(pathUri);
                        if (res != null) {
                            rv = res.toString();
                            if (!URLUtil.isValidUrl(rv)) {
                                rv = "";
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    rv = "";
                }
            }
        }
        return rv;
    }

    /* True when connected over anything but a non-roaming Wi-Fi or Ethernet network */
    public static boolean isNetworkUsable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // When there is no active network, control reaches isConnected, which then returns false.
        return (info == null || info.isRoaming() || !(info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI)) ? isConnected(context) : false;
    }
        
    /**
     * checkCallingOrSelfPermission checks the calling process during a binder call and this app
     * otherwise, so the answer can depend on the thread it runs on.
     */
    public static boolean hasPermission(final Context con, final String permission) {
        return con.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null or empty url returns false without a request. Otherwise it returns true only for a
     * 200 response; any other code, or any caught exception, gives false.
     */
    public static boolean isUrlReachable(String url) 
    {
        boolean rv = false;
        if (url != null && url.length() > 0){
            HttpURLConnection conn = null;
            try 
            {
                URI uri = new URI(url);
                URL url1 = uri.toURL();
                conn = (HttpURLConnection) url1.openConnection();
                try{
                    // HEAD asks for headers only, so no response body is transferred.
                    conn.setRequestMethod("HEAD");
                    int responseCode = conn.getResponseCode();
                    rv = (responseCode == HttpURLConnection.HTTP_OK);
                }finally{
                    // Disconnecting in finally releases the connection even when getResponseCode
                    // throws.
                    conn.disconnect();
                }
            } 
            catch (URISyntaxException e){
                e.printStackTrace();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            } 
            catch (IOException e) {
                e.printStackTrace();
            } 
            catch (IllegalArgumentException | ClassCastException e) {
                // A relative URL, or a scheme that is not HTTP.
                e.printStackTrace();
            }
        }
        return rv;
    }
    
    /* Checks if the current network is a connected network */
    public static boolean isConnected(Context ctx){
        NetworkInfo info = getActiveNetworkInfo(ctx);
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // not connected.
        return info != null ? info.isConnected() : false;
    }
    
    private static NetworkInfo getActiveNetworkInfo(Context ctx){
        // The system service is cast to ConnectivityManager, whose active network info may be
        // null.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

}
