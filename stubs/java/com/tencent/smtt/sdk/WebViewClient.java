// Stand-in for the Tencent X5 page-load callbacks (com.tencent.smtt.sdk.WebViewClient); WebView hands them on from android.webkit.
package com.tencent.smtt.sdk;

public class WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }
}
