// Stand-in for the Tencent X5 chrome client (com.tencent.smtt.sdk.WebChromeClient): the default android.webkit one is used.
package com.tencent.smtt.sdk;

public class WebChromeClient {
}
