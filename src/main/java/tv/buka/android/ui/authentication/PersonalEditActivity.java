/*
 * Collects name, number, region and subject in a form and submits them with the verification type
 * held in getAuthInfoResp. onCreate reads that object once and uses it both to label the form and
 * to prefill it. The region and subject views are filled only by choice dialogs, never typed.
 * submit checks every field, sends them on an IO thread with the stored token and device id, and
 * handles the reply on the main thread. A reply the server accepts replaces this screen with
 * AuditActivity; a rejected one keeps the form open for another try.
 */
package tv.buka.android.ui.authentication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;

import com.alibaba.fastjson.JSON;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.android.util.CityUtils;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CategoryProjectItem;
import tv.buka.roomSdk.entity.GetAuthInfoResp;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;

/**
 * Fills in and submits the verification details of the type in getAuthInfoResp (1 personal,
 * 2 organisation), prefilled when they come back after a refused audit. The region comes from
 * CityUtils and the subject from the categories cached under "CategoryProject". Once submitted the
 * request is under review.
 */
public class PersonalEditActivity extends BaseActivity {

    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_category)
    TextView tvCategory;

    /**
     * Set once in onCreate from the extra. submit reads its type again, so the type cannot change
     * while the screen is open.
     */
    private GetAuthInfoResp getAuthInfoResp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        getAuthInfoResp = (GetAuthInfoResp) getIntent().getSerializableExtra("getAuthInfoResp");
        // Any type other than 2 gets the personal title and the layout's default hints.
        if (getAuthInfoResp.getAuthType() == 2) {
            tvBarTitle.setText(R.string.auth_mechanism);
            etName.setHint(R.string.auth_name_mechanism);
            etNumber.setHint(R.string.auth_number_mechanism);
        } else {
            tvBarTitle.setText(R.string.auth_personal);
        }
        // A null prefilled value shows as empty text, so a new request starts blank and submit
        // still asks for every field.
        etName.setText(getAuthInfoResp.getName());
        etNumber.setText(getAuthInfoResp.getNumber());
        tvCity.setText(getAuthInfoResp.getCity());
        tvCategory.setText(getAuthInfoResp.getCategory());
    }

    @OnClick({R.id.iv_bar_back, R.id.rl_city, R.id.rl_category, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                finish();
                break;
            case R.id.rl_city:
                chooseCity();
                break;
            case R.id.rl_category:
                chooseCategory();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /**
     * A province first, then one of its cities.
     */
    private void chooseCity() {
        // The region data is loaded again each time the dialog opens, before the province list is
        // read.
        CityUtils.initJsonData(this);
        final List<String> provinces = CityUtils.getProvinces();
        new AlertDialog.Builder(this).setTitle(R.string.auth_city)
                .setItems(provinces.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String province = provinces.get(which);
                        // Cities are looked up by the province's position, so getProvinces and
                        // getCities must keep the same order.
                        final List<String> cities = CityUtils.getCities(which);
                        new AlertDialog.Builder(PersonalEditActivity.this).setTitle(province)
                                .setItems(cities.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Province and city are joined with one space, so "A" and
                                        // "B" give "A B", and this text is what submit sends.
                                        tvCity.setText(province + " " + cities.get(which));
                                    }
                                }).show();
                    }
                }).show();
    }

    private void chooseCategory() {
        // Categories come from the JSON cached under "CategoryProject". With nothing stored, the
        // default "[]" parses to an empty list and the dialog offers no choices.
        List<CategoryProjectItem> items = JSON.parseArray((String) SPUtil.get(this, "CategoryProject", "[]"),
                CategoryProjectItem.class);
        final List<String> names = new ArrayList<>();
        for (CategoryProjectItem item : items) {
            names.add(item.getCategory_name());
        }
        new AlertDialog.Builder(this).setTitle(R.string.auth_category)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the name is kept, so the category that gets submitted is this
                        // display text.
                        tvCategory.setText(names.get(which));
                    }
                }).show();
    }

    private void submit() {
        String name = etName.getText().toString().trim();
        String number = etNumber.getText().toString().trim();
        String city = tvCity.getText().toString();
        String category = tvCategory.getText().toString();
        // Name and number are trimmed before the check, so spaces alone count as empty; region and
        // subject are checked as displayed.
        if (name.isEmpty() || number.isEmpty() || city.isEmpty() || category.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.auth_fill_all));
            return;
        }
        showLoadingDialog(getString(R.string.QingQiuZhong));
        // The type comes from the extra, not from the form, so an organisation form always submits
        // type 2.
        ABukaApiClient.usercenterauthSubmit(getAuthInfoResp.getAuthType(), name, number, city, category,
                (String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        closeLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String resp) throws Exception {
                        // A reply flagged by ResponseJudge counts as a failure only when its error
                        // code is nonzero; error code 0 falls through to the success path.
                        if (ResponseJudge.isIncludeErrcode(resp)) {
                            BaseResult baseResult = JSON.parseObject(resp, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(PersonalEditActivity.this, baseResult));
                                return;
                            }
                        }
                        // Finishing after the start leaves the review screen in place of the form,
                        // so back does not return to it.
                        startActivity(new Intent(PersonalEditActivity.this, AuditActivity.class));
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable error) throws Exception {
                        // Network failures, and exceptions thrown while handling the reply, only
                        // toast their message and keep the form, so the user can submit again.
                        Toast.makeText(PersonalEditActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
