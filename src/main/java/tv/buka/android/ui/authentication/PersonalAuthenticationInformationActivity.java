/*
 * Shows read-only verification details taken from the serialized getAuthInfoResp extra, filling in
 * name, number, city and category. The title and labels are those of a personal check, and a
 * subclass changes them after this onCreate has run.
 */
package tv.buka.android.ui.authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.barlibrary.ImmersionBar;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.roomSdk.entity.GetAuthInfoResp;

/**
 * The approved personal verification details, from the extra getAuthInfoResp.
 */
public class PersonalAuthenticationInformationActivity extends BaseActivity {

    /**
     * The title and both label views are package-visible, so a subclass can relabel them once this
     * onCreate has bound them.
     */
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.tv_name_label)
    TextView tvNameLabel;
    @BindView(R.id.tv_number_label)
    TextView tvNumberLabel;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_city)
    TextView tvCity;
    @BindView(R.id.tv_category)
    TextView tvCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication_information);
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.study_row).statusBarDarkFont(true).fitsSystemWindows(true).init();
        tvBarTitle.setText(R.string.auth_personal);
        // The extra must be present, since its getters are called without a null check.
        GetAuthInfoResp getAuthInfoResp = (GetAuthInfoResp) getIntent().getSerializableExtra("getAuthInfoResp");
        tvName.setText(getAuthInfoResp.getName());
        tvNumber.setText(getAuthInfoResp.getNumber());
        tvCity.setText(getAuthInfoResp.getCity());
        tvCategory.setText(getAuthInfoResp.getCategory());
    }

    @OnClick(R.id.iv_bar_back)
    public void onViewClicked(View view) {
        finish();
    }
}
