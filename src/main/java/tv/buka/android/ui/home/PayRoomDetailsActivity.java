/*
 * Displays one order and fetches it from the server again on demand. onCreate needs the course
 * entity and order number extras; it shows the course title and then fetches the order. The pay
 * button fetches the same order again and adds a status popup. Each fetch shows a waiting dialog,
 * runs on an IO thread, and updates the order number, amount, state and button on the main thread.
 */
package tv.buka.android.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.gyf.barlibrary.ImmersionBar;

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
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;

/**
 * 订单详情: the order made by orderCreate, read back from the server by its number. Whether it is
 * paid is only ever the server's answer (order_state "paid"); the payment itself is a billing service
 * outside the app, so "pay" asks the server again and shows the outcome.
 */
public class PayRoomDetailsActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.tv_order_course)
    TextView tvOrderCourse;
    @BindView(R.id.tv_order_no)
    TextView tvOrderNo;
    @BindView(R.id.tv_order_amount)
    TextView tvOrderAmount;
    @BindView(R.id.tv_order_status)
    TextView tvOrderStatus;
    @BindView(R.id.btn_pay)
    Button btnPay;

    /**
     * Set from the extra in onCreate and reused by every fetch.
     */
    private String orderNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_room_details);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
        tvBarTitle.setText(R.string.pay_order_title);
        CourseEntity entity = getIntent().getParcelableExtra("CourseEntity");
        orderNo = getIntent().getStringExtra("orderNo");
        // If either extra is missing, the screen closes at once and nothing is requested.
        if (entity == null || orderNo == null) {
            finish();
            return;
        }
        tvOrderCourse.setText(entity.getCourse_title());
        orderDetails(false);
    }

    @OnClick({R.id.iv_bar_back, R.id.btn_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.btn_pay:
                orderDetails(true);
                break;
        }
    }

    /**
     * Reads the order; after a pay tap the outcome is also shown in a PayStatusPop.
     */
    private void orderDetails(final boolean showStatus) {
        showLoadingDialog(getString(R.string.qinSaoDeng));
        ABukaApiClient.orderDetails(orderNo, (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Both consumers close the dialog first, so every outcome clears it.
                closeLoadingDialog();
                // A reply flagged by ResponseJudge never updates the order views; only a nonzero
                // error code shows a dialog.
                if (ResponseJudge.isIncludeErrcode(s)) {
                    BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                    if (baseResult.getErrorcode() != 0) {
                        showDialog(GetMessageInternationalUtils.getMessage(PayRoomDetailsActivity.this, baseResult));
                    }
                    return;
                }
                // A reply that is not a JSON object throws here, and RxJava hands that exception
                // to the error consumer, which toasts it.
                JSONObject object = new JSONObject(s);
                // Any other order_state, or none at all, counts as unpaid.
                boolean paid = "paid".equals(object.optString("order_state"));
                tvOrderNo.setText(getString(R.string.pay_order_no) + object.optString("order_no"));
                // Label, currency symbol and the raw order_amount text are joined with no spaces;
                // optString gives an empty string for a missing field.
                tvOrderAmount.setText(getString(R.string.pay_order_amount) + getString(R.string.symbol_rmb) + object.optString("order_amount"));
                tvOrderStatus.setText(paid ? R.string.pay_order_paid : R.string.pay_order_unpaid);
                // Once the order is paid, the pay button is disabled, so it starts no further
                // checks.
                btnPay.setEnabled(!paid);
                if (showStatus) {
                    // The popup's left button closes this screen; its right button does nothing
                    // and leaves the order on screen.
                    new PayStatusPop(PayRoomDetailsActivity.this, paid, new PayStatusPop.BtnListener() {
                        @Override
                        public void btnLeft() {
                            finish();
                        }

                        @Override
                        public void btnRight() {
                        }
                    }).showPop(btnPay);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                closeLoadingDialog();
                LogUtil.e(TAG, "orderDetails error :" + throwable.getMessage(), throwable);
                // Failures are logged with their stack trace and toasted; the views keep their
                // last values.
                Toast.makeText(PayRoomDetailsActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
