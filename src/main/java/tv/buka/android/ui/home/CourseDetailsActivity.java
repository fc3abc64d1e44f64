/*
 * Shows a course's detail page in a WebView and offers a sign-up button whose look and action
 * depend on the order state and price. onCreate applies the status bar style, reads the
 * CourseEntity and join type from the intent, closes if there is no entity, sets the button from
 * getOrdered, then webviewSetting loads the details URL behind a loading dialog that
 * MyWebViewClient closes when the page finishes. Tapping the button shows a failure pop for
 * encryption value 3; otherwise a priced course creates an order and hands its number to
 * PayRoomDetailsActivity, while a free course signs up and opens ChapterManagmentActivity for the
 * course. Both requests run on the io scheduler and deliver results on the main thread.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.view.PayStatusPop;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.ConstantUtil;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;

/**
 * 课程详情
 */

public class CourseDetailsActivity extends BaseActivity {

    private Context mContext;
    private CourseEntity entity;
    /**
     * Read from the intent with default 1 and passed unchanged to PayRoomDetailsActivity after an
     * order is created.
     */
    private int type_join_course;

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.btn_pay)
    Button btnPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details);
        ButterKnife.bind(this);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
        mContext = this;
        // The entity is read after the status bar setup, so that setup runs even when the screen
        // closes for a missing entity.
        entity = getIntent().getParcelableExtra("CourseEntity");
        type_join_course = getIntent().getIntExtra("type_join_course", 1);
        if (entity == null) {
            finish();
            return;
        }
        tvBarTitle.setText(R.string.kechengxiangqing);
        // Ordered 0 gives an enabled red-gradient button whose text is fufeibaoming for a price
        // above zero and miaofeibaoming otherwise; any other value gives a disabled gray button
        // reading yijingbaoming.
        if (entity.getOrdered() == 0) {
            btnPay.setBackgroundResource(R.drawable.shape_jianbian_red);
            btnPay.setEnabled(true);
            if (entity.getCourse_now_price() > 0) {
                btnPay.setText(R.string.fufeibaoming);
            } else {
                btnPay.setText(R.string.miaofeibaoming);
            }
        } else {
            btnPay.setBackgroundResource(R.drawable.shape_jianbian_gray);
            btnPay.setEnabled(false);
            btnPay.setText(R.string.yijingbaoming);
        }
        webviewSetting();
    }

    /**
     * webview 设置
     */
    private void webviewSetting() {
        // This dialog is closed only by MyWebViewClient.onPageFinished.
        showLoadingDialog(getString(R.string.JiaZaiZhong));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the page be fetched from the network each time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The wide viewport plus overview mode lets the page lay out at its own width and then fit
        // to the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 支持放大缩小
        webView.getSettings().setSupportZoom(true);
        // 滚动条样式
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The query is built by plain concatenation of the chapter alias and os=android.
        String url = ConstantUtil.PAY_COURSEDETAILS_URL + "?course_chapter_alias=" + entity.getCourse_chapter_alias() + "&os=android";
        webView.loadUrl(url);
    }

    /**
     * Its only job is closing the loading dialog once the page has finished loading.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            closeLoadingDialog();
        }

    }

    @OnClick({R.id.iv_bar_back, R.id.btn_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_pay:
                // Encryption value 3 is checked before price, so it blocks both paid and free
                // sign-up and only shows the failure pop.
                if (entity.getCourse_chapter_encryption() == 3) {
                    showFailPop();
                    return;
                }
                if (entity.getCourse_now_price() > 0) { //付费课程
                    orderCreate();
                } else {
                    homeStudySignUp();
                }
                break;
        }
    }

    /**
     * 回调弹框
     */
    private void showFailPop() {
        // The left button finishes this screen and the right one does nothing; the pop is anchored
        // on the title view.
        new PayStatusPop(this, false, new PayStatusPop.BtnListener() {
            @Override
            public void btnLeft() {
                finish();
            }

            @Override
            public void btnRight() {
            }
        }).showPop(tvBarTitle);
    }

    /**
     * 创建订单
     */
    private void orderCreate() {
        showLoadingDialog(getString(R.string.ChangJian_DingDan));
        // The price is stored in hundredths and sent as a float amount, e.g. 1990 becomes 19.9.
        float amount = entity.getCourse_now_price() / 100f;
        ABukaApiClient.orderCreate(entity.getCourse_code(), 3, amount, Long.valueOf(entity.getCourse_id()), entity.getCourse_title(), "", (String) SPUtil.get(mContext, "token", ""), PackageUtil.getIMEI(mContext)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                closeLoadingDialog();
                // A body with an error code and a nonzero value shows the server message;
                // otherwise the body must hold order_no, and without it the dialog simply closes
                // and nothing else happens.
                if (ResponseJudge.isIncludeErrcode(s)) {
                    BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                    if (baseResult.getErrorcode() != 0) {
                        showDialog(GetMessageInternationalUtils.getMessage(mContext, baseResult));
                    }
                } else {
                    JSONObject object = new JSONObject(s);
                    if (object.has("order_no")) {
                        String order_no = object.getString("order_no");
                        Intent intent = new Intent(mContext, PayRoomDetailsActivity.class);
                        intent.putExtra("CourseEntity", entity);
                        intent.putExtra("type_join_course", type_join_course);
                        intent.putExtra("orderNo", order_no);
                        startActivity(intent);
                        // Finishing here keeps the details screen from staying under the payment
                        // screen in the back stack.
                        finish();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                closeLoadingDialog();
                LogUtil.e(TAG, "courseDelete error :" + throwable.getMessage(), throwable);
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 免费报名
     */
    private void homeStudySignUp() {
        showLoadingDialog(getString(R.string.qinSaoDeng));
        ABukaApiClient.homeStudySignUp(entity.getCourse_id(), entity.getCourse_code(), (String) SPUtil.get(mContext, "token", ""), PackageUtil.getIMEI(mContext)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                closeLoadingDialog();
                LogUtil.e(TAG, "homeStudySignUp :" + s);
                // Unlike orderCreate, success here requires an error code equal to 0; a body
                // without an error code is only logged.
                if (ResponseJudge.isIncludeErrcode(s)) {
                    BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                    if (baseResult.getErrorcode() == 0) {
                        // The chapter list is opened with the course id under CHAPTER_ID and the
                        // chapter title as its title; isStudyCenter is not set, so taps there use
                        // normal room login.
                        Intent intent = new Intent(mContext, ChapterManagmentActivity.class);
                        intent.putExtra("title", entity.getCourse_chapter_title());
                        intent.putExtra(ChapterManagmentActivity.CHAPTER_ID, entity.getCourse_id());
                        startActivity(intent);
                        finish();
                    } else {
                        showDialog(GetMessageInternationalUtils.getMessage(mContext, baseResult));
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                closeLoadingDialog();
                LogUtil.e(TAG, "homeStudySignUp error :" + throwable.getMessage(), throwable);
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

}
