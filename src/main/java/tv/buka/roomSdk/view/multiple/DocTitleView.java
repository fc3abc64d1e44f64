/*
 * Builds a horizontal strip of document tabs from the shared MultipleView.list and keeps one tab
 * highlighted as the current document. setData rebuilds the tabs through createChild, which
 * records each one in viewList so that update and updataToDataChange can recolor them later. Taps
 * on a title go through OnClick, which tells single taps from double taps with a 300 ms timer and
 * reports through docTitleListener. That listener posts to a Handler, which recolors the tabs,
 * tells MultipleView which document is current and sends an RPC. Only a user whose
 * RoomUtils.userRole is 1 can select or close tabs.
 */
package tv.buka.roomSdk.view.multiple;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.util.RoomUtils;
import tv.buka.roomSdk.util.UIUtil;

public class DocTitleView extends LinearLayout {

    private Context context;
    /**
     * Holds one entry per tab currently in this layout, in the order they were added;
     * updataToDataChange treats the last entry as the current tab.
     */
    private List<MyTitleView> viewList = new ArrayList<>();
    private int defaultNum = 5;
    private DocFullListener docFullListener;
    private MultipleView multipleView;
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    /**
     * Set when the second tap of a pair arrives, so that the timer thread started by the first tap
     * skips its single-click callback.
     */
    private boolean isDoubleClick;

    public DocTitleView(Context context) {
        super(context);
        this.context = context;
    }

    public DocTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DocTitleView(Context context, MultipleWebview multipleWebview) {
        super(context);
        this.context = context;
    }

    /**
     * Clears all tabs and rebuilds them from MultipleView.list. The tab whose window is
     * foundMultipleWeb starts highlighted; when isUpdate is true, the highlight then moves to the
     * last tab.
     */
    public void setData(DocFullListener docFullListener, MultipleWebview foundMultipleWeb, MultipleView multipleView, boolean isUpdate) {
        this.docFullListener = docFullListener;
        this.multipleView = multipleView;
        viewList.clear();
        removeAllViews();

        // This is the index of the list's last entry, and only that entry's tab is created without
        // the separator line.
        int whilteLineNum = MultipleView.list.size() - 1;
        int count = 0;
        for (WebviewBean item : MultipleView.list) {
            boolean isFound = false;
            // Entries of type 0 get no tab, but count still advances, so the last-index check
            // stays tied to positions in the list.
            if (item.getType() != 0) {
                if (item.getMultipleWebview() == foundMultipleWeb) {
                    isFound = true;
                }
                if (count == whilteLineNum) {
                    createChild(false, isFound, item.getId(), item.getName());
                } else {
                    createChild(true, isFound, item.getId(), item.getName());
                }
            }
            count++;
        }
        if (isUpdate) {
            updataToDataChange();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createChild(boolean isWhilteLine, boolean isFound, final String id, String name) {
        View view = LayoutInflater.from(context).inflate(R.layout.doc_title_child, null, false);
        LinearLayout ll_bg = (LinearLayout) view.findViewById(R.id.ll_bg);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        View view_line = view.findViewById(R.id.view_line);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        if (isFound) {
            ll_bg.setBackgroundColor(Color.parseColor("#70cd3131"));
        } else {
            ll_bg.setBackgroundColor(Color.parseColor("#708B8B8B"));
        }
        if (isWhilteLine) {
            view_line.setVisibility(VISIBLE);
        } else {
            view_line.setVisibility(GONE);
        }
        tv_title.setText(name);
        tv_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomUtils.userRole == 1) {
                    OnClick(id);
                }
            }
        });
        // Closing removes the document from MultipleView, drops the tab from the layout and from
        // viewList, tells the room through an RPC, and then highlights whichever tab is now last.
        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomUtils.userRole == 1) {
                    multipleView.deteteWeb(id);
                    MyTitleView myTitleView = getMyTitle(id);
                    removeView(myTitleView.getView());
                    viewList.remove(myTitleView);
                    RoomUtils.sendRpcDocDelete(context, id);
                    updataToDataChange();
                }
            }
        });
        // Tab width is the screen width divided by the larger of (list size minus one) and
        // defaultNum. On a 1280 px screen, four list entries give 1280 / 5 = 256 px per tab, while
        // nine entries give 1280 / 8 = 160 px.
        int screenWidth = UIUtil.getWidthAndHeightToSize(context)[0];
        int tabCount = MultipleView.list.size() - 1;
        RelativeLayout.LayoutParams params;
        if (tabCount > defaultNum) {
            params = new RelativeLayout.LayoutParams(screenWidth / tabCount, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(screenWidth / defaultNum, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        addView(view, params);
        MyTitleView myTitleView = new MyTitleView();
        myTitleView.setId(id);
        myTitleView.setName(name);
        myTitleView.setView(view);
        myTitleView.setFound(isFound);
        viewList.add(myTitleView);
    }

    /**
     * Searches viewList by id. With duplicate ids the last match wins, and with no match it
     * returns null.
     */
    private MyTitleView getMyTitle(String id) {
        MyTitleView myTitleView = null;
        for (MyTitleView v : viewList) {
            if (v.getId().equals(id)) {
                myTitleView = v;
            }
        }
        return myTitleView;
    }

    /**
     * Highlights the tab whose id equals foundWebId and gives every other tab the plain
     * background; an id that matches no tab leaves all of them plain.
     */
    public void update(String foundWebId) {
        for (MyTitleView myTitleView : viewList) {
            LinearLayout ll_bg = (LinearLayout) myTitleView.getView().findViewById(R.id.ll_bg);
            if (myTitleView.getId().equals(foundWebId)) {
                ll_bg.setBackgroundColor(Color.parseColor("#70cd3131"));
            } else {
                ll_bg.setBackgroundColor(Color.parseColor("#708B8B8B"));
            }
        }
    }

    /**
     * Treats the last tab in viewList as current and recolors all tabs to match. It does nothing
     * when there are no tabs.
     */
    public void updataToDataChange() {
        if (viewList == null || viewList.size() == 0) {
            return;
        }
        String foundWebId = viewList.get(viewList.size() - 1).getId();
        for (MyTitleView myTitleView : viewList) {
            LinearLayout ll_bg = (LinearLayout) myTitleView.getView().findViewById(R.id.ll_bg);
            if (myTitleView.getId().equals(foundWebId)) {
                ll_bg.setBackgroundColor(Color.parseColor("#70cd3131"));
            } else {
                ll_bg.setBackgroundColor(Color.parseColor("#708B8B8B"));
            }
        }
    }

    /**
     * A tap within 300 ms of a pending one fires doubleClick at once and clears the timer.
     * Otherwise the tap is recorded, and a thread waits 300 ms and then fires click unless a
     * double tap arrived in the meantime. For example, taps at 0 ms and 200 ms give one
     * doubleClick and no click.
     */
    private void OnClick(final String id) {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 300) {
                docTitleListener.doubleClick(id);
                firstClickTime = 0;
                isDoubleClick = true;
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        isDoubleClick = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    firstClickTime = 0;
                    if (!isDoubleClick) {
                        docTitleListener.click(id);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Ties a tab's document id and name to its inflated view, so that tabs can be found and
     * recolored by id.
     */
    public class MyTitleView {
        private String id;
        private String name;
        private View view;
        private boolean isFound;

        public boolean isFound() {
            return isFound;
        }

        public void setFound(boolean found) {
            isFound = found;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        String id = msg.obj + "";
                        update(id);
                        multipleView.setFoundToId(id);
                        RoomUtils.sendRpcTierDoc(context, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A double tap does what a single tap does, and also leaves full-screen document
                // mode through docFullListener and MultipleView after clearing RoomUtils.isFull.
                case 1:
                    try {
                        docFullListener.docNoFull();
                        String id = msg.obj + "";
                        RoomUtils.isFull = false;
                        update(id);
                        multipleView.setFoundToId(id);
                        multipleView.cancleFull();
                        RoomUtils.sendRpcTierDoc(context, id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Passes results from the tap timer, which can run on a background thread, to the handler by
     * posting the document id with what 0 for a click and what 1 for a double click.
     */
    private DocTitleListener docTitleListener = new DocTitleListener() {
        @Override
        public void click(String id) {
            Log.i("hwk", "danji");
            handler.sendMessage(handler.obtainMessage(0, id));
        }

        @Override
        public void doubleClick(String id) {
            Log.i("hwk", "双击");
            handler.sendMessage(handler.obtainMessage(1, id));
        }
    };

    public interface DocTitleListener {
        void click(String id);

        void doubleClick(String id);
    }

}
