/*
 * Shows the bundled About.html page in the inherited WebView and writes the installed version name
 * into it after each page load through a JavaScript URL. Links in the page are not loaded in the
 * WebView but handed to the system to open. The window title is set again on every resume.
 */
package com.galvevik.app.celnav;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InfoActivity extends AssetHtmlActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so the javascript: URL loaded in onPageFinished can run and set the label.
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView webview, String url)
            {
                String version;
                try
                {
                    version = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionName;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    version = "<UNKNOWN>";
                }
                // The version text is placed inside single quotes in the script; a name that fails
                // lookup shows as "<UNKNOWN>".
                String javascript = String.format((java.util.Locale) null, "javascript:document.getElementById('VersionLabel').innerHTML = '%s'", version);
                webview.loadUrl(javascript);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url)
            {
                // Hands every link to whatever app handles ACTION_VIEW for that URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true stops the WebView from loading the URL itself.
                return true;
            }
        });
        getWebView().loadUrl(getAssetHtmlUrl("About.html"));
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        setTitle(Application.getString("MainWindow", "About"));
    }
}
