/*
 * Stacks the room's pages as MultipleWebview children of one RelativeLayout and keeps a static
 * registry of them. Pages are added through add, which appends to list, draws the new page on top
 * and makes it the front page. Removal, lookups by url or id, and bringing a page forward all go
 * through list. Full-screen state lives in RoomUtils.isFull: relayout switches every
 * non-whiteboard page between full size and the default window. Window sizes sent by the teacher
 * are scaled from the teacher's screen to this one.
 */
package tv.buka.roomSdk.view.multiple;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.DocHandleBean;
import tv.buka.roomSdk.entity.DocRpcEntity;
import tv.buka.roomSdk.entity.MultipleDocMoveBean;
import tv.buka.roomSdk.entity.SnapshotBigBean;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.UIUtil;

/**
 * The room's pages: the whiteboard filling the view and, above it, documents, audio/video pages
 * and the teacher's second video, each in a window (full size in full-screen mode). list holds them
 * in the order added; foundMultipleWeb is the one in front.
 * The teacher's documents are announced to the room as RPC 4003; window changes go out as RPC 4031
 * (action 0 move/resize, 1 bring to front, 2 full screen, 3 leave full screen).
 */
public class MultipleView extends RelativeLayout {

    private static final int ACTION_MOVE = 0;
    private static final int ACTION_TIER = 1;
    private static final int ACTION_FULL = 2;
    private static final int ACTION_NO_FULL = 3;

    /**
     * Static, so the pages and the front page are shared by every instance and outlive any one
     * view until closeAllWebview clears them.
     */
    public static List<WebviewBean> list = new ArrayList<>();
    public static MultipleWebview foundMultipleWeb;

    private Context mContext;
    private DocFullListener docFullListener;
    private int screenWidth;
    private int screenHeight;
    private int defaultWidth;
    private int defaultHeight;
    private int titleHeight;

    public MultipleView(Context context) {
        this(context, null);
    }

    public MultipleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Sizes come from the 16:9 area that UIUtil computes, not from the view's own size; on a
        // 1920x1080 screen the default window is 1200x675 plus the title height.
        screenWidth = UIUtil.getWidthAndHeightToSize(context)[0];
        screenHeight = UIUtil.getWidthAndHeightToSize(context)[1];
        defaultWidth = screenWidth * 1200 / 1920;
        defaultHeight = defaultWidth * 9 / 16;
        titleHeight = (int) context.getResources().getDimension(R.dimen.doc_title);
    }

    public static MultipleWebview getFoundWebview() {
        return foundMultipleWeb;
    }

    public void setDocFullListener(DocFullListener docFullListener) {
        this.docFullListener = docFullListener;
    }

    public void addWihte(WebviewBean webviewBean) {
        // Fills the whole view; relayout leaves pages of type 0 at the size they were added with.
        add(webviewBean, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addWebView(WebviewBean webviewBean) {
        add(webviewBean, windowParams());
        // Announced with page 1, step 0 and count 0; sendDocRpc drops it for other roles or page
        // types.
        sendDocRpc(webviewBean, 1, 0, 0);
    }

    public void addWebViewForFull(WebviewBean webviewBean) {
        add(webviewBean, fullParams());
        sendDocRpc(webviewBean, 1, 0, 0);
    }

    public void addWebViewForFull2(WebviewBean webviewBean) {
        // Same as addWebViewForFull, but never announced.
        add(webviewBean, fullParams());
    }

    public void addObsVideo(WebviewBean webviewBean) {
        // The page with id RoomUtils.OBS_VIDEO is removed first, so the old one is replaced.
        removeObsVideo();
        add(webviewBean, windowParams());
    }

    public void addObsVideoFullAndFull2(WebviewBean webviewBean) {
        removeObsVideo();
        add(webviewBean, fullParams());
    }

    public void removeObsVideo() {
        deteteWeb(RoomUtils.OBS_VIDEO);
    }

    /**
     * Restores a page from the room snapshot at the teacher's window, without announcing it.
     */
    public void recoverDoc(SnapshotBigBean snapshotBigBean) {
        DocRpcEntity docRpc = snapshotBigBean.getDocRpcEntity();
        WebviewBean webviewBean = new WebviewBean();
        webviewBean.setName(docRpc.getDocName());
        webviewBean.setUrl(docRpc.getUrl());
        webviewBean.setId(docRpc.getId());
        // Type 3 is audio and type 4 is video when the snapshot has media; otherwise type 1, a
        // document.
        if (docRpc.getMedia() != null) {
            webviewBean.setType(docRpc.getMedia().isAudio() ? 3 : 4);
        } else {
            webviewBean.setType(1);
        }
        MultipleDocMoveBean move = snapshotBigBean.getMultipleDocMoveBean();
        // Either full mode opens the page full size. Otherwise the teacher's saved window is used
        // only when the teacher's screen size is nonzero, because sentParams divides by it.
        if (RoomUtils.isFull || RoomUtils.isFull2) {
            add(webviewBean, fullParams());
        } else if (move != null && move.getPWidth() != 0 && move.getPHeight() != 0) {
            add(webviewBean, sentParams(move.getX(), move.getY(), move.getWidth(), move.getHeight(), move.getPWidth(), move.getPHeight()));
        } else {
            add(webviewBean, windowParams());
        }
    }

    private void add(WebviewBean webviewBean, LayoutParams params) {
        MultipleWebview multipleWebview = new MultipleWebview(mContext, webviewBean, this);
        webviewBean.setMultipleWebview(multipleWebview);
        // A child added last is drawn on top, so the new page is in front and becomes
        // foundMultipleWeb.
        addView(multipleWebview, params);
        list.add(webviewBean);
        foundMultipleWeb = multipleWebview;
    }

    public WebviewBean judgeWebviewExist(String url) {
        for (WebviewBean bean : list) {
            // Returns the first page with an equal url; a null url matches nothing and gives null.
            if (bean.getUrl() != null && bean.getUrl().equals(url)) {
                return bean;
            }
        }
        return null;
    }

    private WebviewBean getBeanForId(String id) {
        for (WebviewBean bean : list) {
            if (bean.getId() != null && bean.getId().equals(id)) {
                return bean;
            }
        }
        return null;
    }

    public void setFound(String url) {
        bringForward(judgeWebviewExist(url));
    }

    public void setFoundToId(String id) {
        bringForward(getBeanForId(id));
    }

    private void bringForward(WebviewBean bean) {
        if (bean != null) {
            foundMultipleWeb = bean.getMultipleWebview();
            // bringToFront moves the view to the end of the layout's children, so it is drawn over
            // the others; list order is left unchanged.
            foundMultipleWeb.bringToFront();
        }
    }

    public WebView getWebViewForId(String id) {
        WebviewBean bean = getBeanForId(id);
        return bean == null ? null : bean.getMultipleWebview().webView;
    }

    public WebView getWebViewForUrl(String url) {
        WebviewBean bean = judgeWebviewExist(url);
        return bean == null ? null : bean.getMultipleWebview().webView;
    }

    public WebView getWhiteWebview() {
        for (WebviewBean bean : list) {
            // The whiteboard is the first page of type 0.
            if (bean.getType() == 0) {
                return bean.getMultipleWebview().webView;
            }
        }
        return null;
    }

    /**
     * Removes the page with this id; the last page left comes to the front.
     */
    public void deteteWeb(String id) {
        WebviewBean bean = getBeanForId(id);
        if (bean == null) {
            return;
        }
        removeView(bean.getMultipleWebview());
        // The page is removed from the layout, destroyed and dropped from list; a missing id does
        // nothing.
        bean.getMultipleWebview().webView.destroy();
        list.remove(bean);
        if (foundMultipleWeb == bean.getMultipleWebview()) {
            foundMultipleWeb = null;
            // list keeps the order the pages were added, not the stacking order, so the most
            // recently added remaining page comes forward.
            if (list.size() > 0) {
                bringForward(list.get(list.size() - 1));
            }
        }
    }

    /**
     * A window change from the teacher (RPC 4031).
     */
    public void handleDoc(DocHandleBean bean) {
        WebviewBean webviewBean = getBeanForId(bean.getId());
        // A missing page makes MOVE and TIER do nothing, while FULL and NO_FULL still switch the
        // mode; other action values are ignored.
        switch (bean.getAction()) {
            case ACTION_MOVE:
                // Moves are dropped in full mode, where every page is full size, and when the
                // teacher's screen size is zero, because sentParams divides by it.
                if (webviewBean != null && !RoomUtils.isFull && bean.getPWidth() != 0 && bean.getPHeight() != 0) {
                    webviewBean.getMultipleWebview().setLayoutParams(sentParams(bean.getX(), bean.getY(),
                            bean.getWidth(), bean.getHeight(), bean.getPWidth(), bean.getPHeight()));
                }
                break;
            case ACTION_TIER:
                bringForward(webviewBean);
                break;
            case ACTION_FULL:
                // The flag is set before relayout, which reads it to pick full-size params.
                RoomUtils.isFull = true;
                relayout();
                bringForward(webviewBean);
                if (docFullListener != null) {
                    docFullListener.docFull();
                }
                break;
            case ACTION_NO_FULL:
                RoomUtils.isFull = false;
                relayout();
                if (docFullListener != null) {
                    docFullListener.docNoFull();
                }
                break;
        }
    }

    /**
     * The teacher puts the documents in full screen with this one in front.
     */
    void setFull(String id) {
        // Already full: nothing changes and nothing is sent again.
        if (RoomUtils.isFull) {
            return;
        }
        RoomUtils.isFull = true;
        relayout();
        setFoundToId(id);
        if (docFullListener != null) {
            docFullListener.docFull();
        }
        RoomUtils.sendRpcHandleDoc(mContext, id, ACTION_FULL);
    }

    /**
     * Leaves full screen (RoomUtils.isFull is already cleared by the caller); the teacher tells the
     * room.
     */
    public void cancleFull() {
        relayout();
        // Only the teacher (role 1) announces it, with the front page's id, or an empty id when no
        // page is in front.
        if (RoomUtils.userRole == 1) {
            RoomUtils.sendRpcHandleDoc(mContext, foundMultipleWeb == null ? "" : getFoundId(), ACTION_NO_FULL);
        }
    }

    private String getFoundId() {
        for (WebviewBean bean : list) {
            // Matched by view identity; returns an empty string when the front page is not in
            // list.
            if (bean.getMultipleWebview() == foundMultipleWeb) {
                return bean.getId();
            }
        }
        return "";
    }

    private void relayout() {
        for (WebviewBean bean : list) {
            // Pages of type 0, the whiteboard, keep their size. All other pages take full size or
            // the default window depending on RoomUtils.isFull alone, not isFull2.
            if (bean.getType() != 0) {
                bean.getMultipleWebview().setLayoutParams(RoomUtils.isFull ? fullParams() : windowParams());
            }
        }
    }

    public void closeAllWebview() {
        // Each page's web view is destroyed before the views are removed and the shared state is
        // reset.
        for (WebviewBean bean : list) {
            bean.getMultipleWebview().webView.destroy();
        }
        removeAllViews();
        list.clear();
        foundMultipleWeb = null;
    }

    public void auth() {
        for (WebviewBean bean : list) {
            bean.getMultipleWebview().applyAuth();
        }
    }

    public void authCancle() {
        for (WebviewBean bean : list) {
            bean.getMultipleWebview().applyAuth();
        }
    }

    public void onSelfConnect() {
        for (WebviewBean bean : list) {
            // Runs the page script bukaLoadSnap in every page, the whiteboard included.
            bean.getMultipleWebview().webView.loadUrl("javascript:bukaLoadSnap()");
        }
    }

    /**
     * The teacher's document (type 1) opened or turned to a page: RPC 4003 view 1, which the
     * students open, or turn to the page when they have it.
     */
    void sendDocRpc(WebviewBean bean, int page, int step, int count) {
        // Only the teacher (role 1) sends, and only for documents (type 1); audio, video and
        // whiteboard pages are skipped.
        if (RoomUtils.userRole != 1 || bean.getType() != 1) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("id", bean.getId());
            object.put("url", bean.getUrl());
            object.put("docName", bean.getName());
            object.put("view", 1);
            object.put("page", page);
            object.put("step", step);
            object.put("count", count);
            RoomUtils.sendRpcDoc(mContext, object);
        } catch (JSONException e) {
            LogUtil.e("MultipleView", "sendDocRpc " + e);
        }
    }

    private LayoutParams fullParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The default window: 1200/1920 of the width at 16:9 plus the title, centred.
     */
    private LayoutParams windowParams() {
        LayoutParams params = new LayoutParams(defaultWidth, defaultHeight + titleHeight);
        // Centred in the 16:9 area: on 1920x1080 the left margin is (1920-1200)/2 = 360, and with
        // a 40 px title the top margin is (1080-675-40)/2 = 182.
        params.leftMargin = (screenWidth - defaultWidth) / 2;
        params.topMargin = (screenHeight - defaultHeight - titleHeight) / 2;
        return params;
    }

    /**
     * The teacher's window in the teacher's pixels (pWidth x pHeight), scaled to this screen; the
     * title sits above the content.
     */
    private LayoutParams sentParams(int x, int y, int width, int height, int pWidth, int pHeight) {
        // Multiplies before dividing to keep precision. Example: a 1280x720 teacher sending x 320,
        // y 180, width 640 and height 360 gives, on 1920x1080, a window 960 px wide with 540 px of
        // content plus the title, at left 480 and top 270 minus the title height.
        LayoutParams params = new LayoutParams(screenWidth * width / pWidth, screenHeight * height / pHeight + titleHeight);
        params.leftMargin = screenWidth * x / pWidth;
        params.topMargin = screenHeight * y / pHeight - titleHeight;
        return params;
    }
}
