/*
 * Opens a popup that hosts a web page of the user's files and forwards the file picked. The
 * constructor builds the WebView, loads the page with user_id and room_id in the query and sizes
 * the popup. showPop docks the popup at the right edge. The page's clickItem call is parsed into a
 * FolderH5ItemResp and passed to the caller's callback, and disMissPop closes the popup and
 * destroys the WebView.
 */
package tv.buka.roomSdk.view.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.tencent.smtt.sdk.WebView;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.FolderH5ItemResp;
import tv.buka.roomSdk.util.UIUtil;

/**
 * The teacher's file folder: an H5 page listing the user's documents, pictures, audio and video.
 * The page hands the file tapped to buka.clickItem(json); the callback runs on the page's thread.
 */
public class FolderPopH5 {

    public static final String FOLDER_URL = "https://api.example/folder/index.html";

    public interface FolderItemClickCallback {
        void clickItem(FolderH5ItemResp folderH5ItemResp);
    }

    private PopupWindow mPopupWindow;
    private FolderItemClickCallback callback;
    private WebView webView;

    @SuppressLint("JavascriptInterface")
    public FolderPopH5(Activity context, FolderItemClickCallback callback, String userId, String roomId) {
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_folder_h5, null, false);
        webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptObect(), "buka");
        // The ids are appended exactly as given, without URL encoding.
        webView.loadUrl(FOLDER_URL + "?user_id=" + userId + "&room_id=" + roomId);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disMissPop();
            }
        });
        int[] size = UIUtil.getWidthAndHeightToSize(context);
        // Two thirds of the screen width and its full height; the popup is focusable, so it takes
        // key input.
        mPopupWindow = new PopupWindow(view, size[0] * 2 / 3, size[1], true);
        // A background drawable makes setOutsideTouchable take effect on older platform versions,
        // so a tap outside closes the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void showPop(View v) {
        // Gravity.RIGHT with zero offsets docks the popup to the right edge of the window that
        // holds v.
        mPopupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
    }

    public void disMissPop() {
        mPopupWindow.dismiss();
        // After this the WebView is gone, so showing the folder again needs a new FolderPopH5.
        webView.destroy();
    }

    private class JavaScriptObect {
        @JavascriptInterface
        public void clickItem(String item) {
            // The JSON from the page is parsed by fastjson straight into FolderH5ItemResp, with no
            // switch of thread.
            callback.clickItem(JSON.parseObject(item, FolderH5ItemResp.class));
        }
    }
}
