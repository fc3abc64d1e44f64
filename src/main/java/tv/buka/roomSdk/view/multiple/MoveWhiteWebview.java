/*
 * Wraps one whiteboard web page in a titled view: it loads moveWebviewBean's URL into a WebView
 * and exposes a JavaScript object named buka to the page. Whether the page accepts touches depends
 * on RoomUtils.userRole being 1 or on RoomUtils.isAuthorization. When it does, the drawing tool
 * chosen by the RoomUtils flags is applied again after each page load. Strokes the page reports
 * through buka are broadcast to the room as type 4010 messages tagged with this document's id.
 * Page status reports go through a Handler before the WebView is called.
 */
package tv.buka.roomSdk.view.multiple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.PkgBodyBean;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

public class MoveWhiteWebview extends RelativeLayout {

    private Context mContext;
    private MoveWebviewBean moveWebviewBean;
    public WebView webView;

    public MoveWhiteWebview(Context context, MoveWebviewBean moveWebviewBean) {
        super(context);
        this.mContext = context;
        this.moveWebviewBean = moveWebviewBean;
        init();
    }

    /**
     * Inflates the move_webview layout, shows the document name above the page, and sets touch
     * access before the page has finished loading.
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.move_webview, null, false);
        addView(view);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        webView = (WebView) view.findViewById(R.id.webView);
        setWebViewSetting(webView);
        tv_name.setText(moveWebviewBean.getName());
        webView.loadUrl(moveWebviewBean.getUrl());
        if (RoomUtils.userRole == 1 || RoomUtils.isAuthorization) {
            setAuth();
        } else {
            cancleAuth();
        }
    }


    @SuppressLint("JavascriptInterface")
    private void setWebViewSetting(WebView mWebView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        // Page scripts reach the @JavascriptInterface methods of JavaScriptObect through the
        // global name buka.
        mWebView.addJavascriptInterface(new JavaScriptObect(), "buka");
        // A wide viewport with overview mode fits the whole page into the window when it loads.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * The listener returns false so that touches reach the page; the tool is then pushed again so
     * that drawing resumes in the current mode.
     */
    public void setAuth() {
        if (webView != null) {
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            setWebViewStatus();
        }
    }

    /**
     * The listener returns true and so consumes every touch, which means a viewer without control
     * cannot draw on the page.
     */
    public void cancleAuth() {
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void loadSnap() {
        if (webView != null) {
            webView.loadUrl("javascript:" + "bukaLoadSnap()");
        }
    }

    /**
     * Applies the tool mode chosen in RoomUtils again after every load, including reloads.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setWebViewStatus();
        }
    }

    /**
     * Maps the two RoomUtils flags to one tool: wipe alone selects the eraser, pen alone selects
     * the pen at width 1, and neither selects edit mode. With both flags set, no call is made, and
     * users without control are skipped entirely.
     */
    private void setWebViewStatus() {
        if (RoomUtils.userRole == 1 || RoomUtils.isAuthorization) {
            if (RoomUtils.isOpenWipe && !RoomUtils.isOpenPen) {//擦除
                webView.loadUrl("javascript:" + "bukaWipe()");
            } else if (!RoomUtils.isOpenWipe && RoomUtils.isOpenPen) {//画笔
                webView.loadUrl("javascript:" + "bukaPen()");
                webView.loadUrl("javascript:" + "bukaLineWidth(1)");
            } else if (!RoomUtils.isOpenWipe && !RoomUtils.isOpenPen) {//操作
                webView.loadUrl("javascript:" + "bukaEdit()");
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String status = (String) msg.obj;
                    if ("loadingEnd".equals(status)) {

                    } else if ("bukaPrepared".equals(status)) {
                        if (RoomUtils.userRole != 1) {
                            webView.loadUrl("javascript:bukaFilp(0)");
                        }
                    }
                    break;

            }

        }
    };

    private class JavaScriptObect {
        public JavaScriptObect() {

        }

        @JavascriptInterface
        public void pptActivate() {
            Log.i("hwk", "pptActivate");
        }

        @JavascriptInterface
        public void pptPaint(String paintData) {
            // Only a user with control sends strokes. The stroke data and document id go out as
            // JSON in a broadcast RPC of type 4010, and a non-null error is logged through
            // BukaPushLogUtil.
            if (RoomUtils.userRole == 1 || RoomUtils.isAuthorization) {
                BrushBean brushBean = new BrushBean();
                brushBean.setData(paintData);
                brushBean.setId(moveWebviewBean.getId());
                String rpcBody = JSON.toJSONString(brushBean);
                BukaSDKManager.getRpcManager().sendBroadcastRpcWithSocket(rpcBody, 4010L, 0, new ReceiptListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Object o) {
                        if (o != null) {
                            BukaPushLogUtil.RPC_Broadcast(mContext, null, o.toString());
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void pptPaintLive(String paintDataLive) {
            if (RoomUtils.userRole == 1 || RoomUtils.isAuthorization) {
                BrushBean brushBean = new BrushBean();
                brushBean.setData(paintDataLive);
                brushBean.setId(moveWebviewBean.getId());
                String rpcBody = JSON.toJSONString(brushBean);

                PkgBodyBean pkgBodyBean = new PkgBodyBean();
                pkgBodyBean.setType(4010L);
                pkgBodyBean.setMessage(rpcBody);
                String body = JSON.toJSONString(pkgBodyBean);

                List<String> list = new ArrayList<>();
                list.add(RoomUtils.mySessionId);

                BukaSDKManager.getPkgManager().sendBroadcastPkgWithSocket(body, list, new ReceiptListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }

                    @Override
                    public void onError(Object o) {
                        if (o != null) {
                            BukaPushLogUtil.RPC_Pkg_Broadcast(mContext, o.toString());
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void pptChanged(String str) {
            Log.i("hwk", str);
            handler.sendMessage(handler.obtainMessage(0, str));
        }
    }

}
