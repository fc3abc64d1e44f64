/*
 * Builds one page of the multi-document area and wires it both ways. init branches on the bean's
 * type: type 2 moves the bean's video renderer into fl_content and stops there, and every other
 * type sets up the WebView, loads the bean's URL and registers a JavaScript bridge. Each time a
 * page finishes loading, applyAuth reads the room-wide flags in RoomUtils to decide whether
 * touches reach the page and which drawing tool to replay into it. Calls from the page arrive on
 * the bridge object. It tags strokes with the page id through brush and hands page turns to the
 * owning MultipleView on the main thread.
 */
package tv.buka.roomSdk.view.multiple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.DocRpcEntity;
import tv.buka.roomSdk.entity.PkgBodyBean;
import tv.buka.roomSdk.pushlog.BukaPushLogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.listener.ReceiptListener;

/**
 * One page of MultipleView: a title bar (not for the whiteboard) over a WebView, or over the
 * teacher's second video for type 2. The page talks back through the "buka" JavaScript interface:
 * strokes go out as RPC/pkg 4010 with this page's id, page turns of the teacher's document go out
 * as RPC 4003.
 */
public class MultipleWebview extends RelativeLayout {

    private Context mContext;
    private WebviewBean webviewBean;
    /**
     * The owning container; it receives full-screen requests and the page-turn callback.
     */
    private MultipleView multipleView;
    /**
     * Public, so the container can reach the page; for type 2 it stays hidden and is never
     * configured.
     */
    public WebView webView;
    /**
     * Main-looper handler, so that pptPageChanged reaches MultipleView on the UI thread rather
     * than on the bridge's calling thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public MultipleWebview(Context context, WebviewBean webviewBean, MultipleView multipleView) {
        super(context);
        this.mContext = context;
        this.webviewBean = webviewBean;
        this.multipleView = multipleView;
        // Runs last, because init reads webviewBean and multipleView.
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // With attachToRoot true the inflated children are added to this layout, and the returned
        // view is this layout itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.multiple_webview, this, true);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        webView = (WebView) view.findViewById(R.id.webView);
        // The whiteboard (type 0) has no title bar; every other type shows the bean's name and
        // listens for a double tap on it.
        if (webviewBean.getType() == 0) {
            tv_name.setVisibility(GONE);
        } else {
            tv_name.setText(webviewBean.getName());
            // The teacher's double tap on the title puts the documents in full screen.
            final GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Only role 1 can switch to full screen; for every other role the double tap
                    // is still consumed and nothing happens.
                    if (RoomUtils.userRole == 1) {
                        multipleView.setFull(webviewBean.getId());
                    }
                    return true;
                }
            });
            tv_name.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }
        // Type 2 shows the renderer in place of a page. A view can have only one parent, so the
        // renderer is first taken out of any earlier parent before addView.
        if (webviewBean.getType() == 2) {
            webView.setVisibility(GONE);
            View renderer = webviewBean.getSurfaceViewRenderer();
            if (renderer.getParent() != null) {
                ((ViewGroup) renderer.getParent()).removeView(renderer);
            }
            ((FrameLayout) view.findViewById(R.id.fl_content)).addView(renderer, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Skips all WebView setup, so for this type applyAuth never runs and no bridge exists.
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Every load goes to the network, so a changed document is not served stale from the
        // cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every load, including reloads, so the touch rule and the current tool
                // are pushed into each fresh page.
                applyAuth();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // The page calls these methods as buka.pptPaint(...), buka.pptPaintLive(...) and
        // buka.pptPageChanged(...).
        webView.addJavascriptInterface(new JavaScriptObect(), "buka");
        // Wide viewport plus overview mode: the page is laid out at its own viewport width and
        // zoomed out to fit the view.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl(webviewBean.getUrl());
        // Blocks or allows touches at once, before the page has loaded; applyAuth repeats this
        // when loading finishes.
        setTouch();
    }

    /**
     * Only the teacher or an authorized user may touch the page; the tool then in use is sent
     * again.
     */
    void applyAuth() {
        // setTouch renews the touch rule from the current flags and reports whether this user may
        // draw; a tool is pushed only in that case.
        if (setTouch()) {
            // Wipe alone selects the eraser, pen alone selects the pen with width 1, and neither
            // selects edit mode; with both flags set no tool call is sent.
            if (RoomUtils.isOpenWipe && !RoomUtils.isOpenPen) {
                webView.loadUrl("javascript:bukaWipe()");
            } else if (!RoomUtils.isOpenWipe && RoomUtils.isOpenPen) {
                webView.loadUrl("javascript:bukaPen()");
                webView.loadUrl("javascript:bukaLineWidth(1)");
            } else if (!RoomUtils.isOpenWipe && !RoomUtils.isOpenPen) {
                webView.loadUrl("javascript:bukaEdit()");
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean setTouch() {
        // Read once per call, so a later change of role or authorization takes effect only when
        // setTouch runs again, as it does in applyAuth.
        final boolean canTouch = RoomUtils.userRole == 1 || RoomUtils.isAuthorization;
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the WebView gets no touches from users who
                // may not draw.
                return !canTouch;
            }
        });
        return canTouch;
    }

    /**
     * Hands the teacher's play state of an audio or video page on to its player.
     */
    public void contralPlayer(DocRpcEntity docRpc) {
        // Serialized twice. The inner call turns the media object into JSON text, and the outer
        // one makes that text a quoted string literal, so a media object serializing to {"a":1}
        // becomes bukaMedia("{\"a\":1}") and the page receives a string.
        webView.loadUrl("javascript:bukaMedia(" + JSON.toJSONString(JSON.toJSONString(docRpc.getMedia())) + ")");
    }

    private class JavaScriptObect {

        @JavascriptInterface
        public void pptPaint(String paintData) {
            // Strokes from users who may not draw are dropped without a message; otherwise the
            // stroke is broadcast as RPC 4010, and a failure is pushed to the RPC log.
            if (RoomUtils.userRole == 1 || RoomUtils.isAuthorization) {
                BukaSDKManager.getRpcManager().sendBroadcastRpcWithSocket(brush(paintData), 4010L, 0, new ReceiptListener<Object>() {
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
            // The same stroke as pptPaint, sent instead as a pkg packet whose body is a
            // PkgBodyBean of type 4010. The session list passed holds only mySessionId.
            if (RoomUtils.userRole == 1 || RoomUtils.isAuthorization) {
                PkgBodyBean pkgBodyBean = new PkgBodyBean();
                pkgBodyBean.setType(4010L);
                pkgBodyBean.setMessage(brush(paintDataLive));
                List<String> list = new ArrayList<>();
                list.add(RoomUtils.mySessionId);
                BukaSDKManager.getPkgManager().sendBroadcastPkgWithSocket(JSON.toJSONString(pkgBodyBean), list, new ReceiptListener<Object>() {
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

        /**
         * The teacher's document turned to another page: the students jump to it.
         */
        @JavascriptInterface
        public void pptPageChanged(final int page, final int step, final int count) {
            // The bridge call is not on the UI thread, so it is posted to the main looper before
            // MultipleView handles it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    multipleView.sendDocRpc(webviewBean, page, step, count);
                }
            });
        }
    }

    /**
     * Wraps the raw stroke data together with this page's id into one JSON string, so the stroke
     * is tied to the page it came from.
     */
    private String brush(String data) {
        BrushBean brushBean = new BrushBean();
        brushBean.setData(data);
        brushBean.setId(webviewBean.getId());
        return JSON.toJSONString(brushBean);
    }
}
