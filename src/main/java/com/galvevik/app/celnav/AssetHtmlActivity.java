/*
 * Shows HTML files bundled in the assets in a WebView that fills the activity, with a helper that
 * turns a file name into its localized asset URL.
 */
package com.galvevik.app.celnav;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AssetHtmlActivity extends Activity
{
    public static String getAssetHtmlUrl(String file)
    {
        // Stays null when the file is in neither html folder.
        String url = null;
        String path = Application.getAssetPath("html", file);
        if (null != path)
            url = "file:///android_asset/" + path;
        return url;
    }

    public WebView getWebView()
    {
        return _webView;
    }

    protected void onCreate(Bundle state)
    {
        super.onCreate(state);
        _webView = new WebView(this);
        setContentView(_webView);
    }

    private WebView _webView;
}
