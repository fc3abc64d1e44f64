/*
 * Creates a new course or edits an existing one; which mode applies depends on whether a
 * CourseEntity parcelable arrives in the intent extras. onCreate binds the views and asks the
 * server for the user's function list. Only when that reply is a JSON array does init run: it
 * records whether the list contains 1, fills the form in edit mode, wires the switch listeners and
 * builds both pickers. The pickers write the start time and duration, in seconds, into
 * mOpeningTime and mClassLength, which the finish button reads along with the form fields.
 * courseCreate or courseUpdate then validates the form, converts the price to an integer of
 * hundredths and sends the request on an IO thread. On success it broadcasts an action and closes
 * the screen.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tv.buka.android.R;
import tv.buka.android.base.BaseActivity;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.entity.CourseEntity;
import tv.buka.roomSdk.net.ABukaApiClient;
import tv.buka.roomSdk.net.ResponseJudge;
import tv.buka.roomSdk.net.international.GetMessageInternationalUtils;
import tv.buka.roomSdk.util.AndroidBug5497Workaround;
import tv.buka.roomSdk.util.LogUtil;
import tv.buka.roomSdk.util.PackageUtil;
import tv.buka.roomSdk.util.SPUtil;
import tv.buka.roomSdk.util.ToastUtils;

public class CreateRoomActivity extends BaseActivity {


    /**
     * Bound by ButterKnife.bind in onCreate, so all these view fields stay null until that call
     * and must not be touched before it.
     */
    @BindView(R.id.tv_bar_title)
    TextView tvBarTitle;
    @BindView(R.id.iv_bar_back)
    ImageView ivBarBack;
    @BindView(R.id.iv_bar_right)
    ImageView mIvBarRight;
    @BindView(R.id.tv_bar_right)
    TextView mTvBarRight;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_teacher_name)
    EditText mEtTeacherName;
    @BindView(R.id.et_assistant_name)
    EditText mEtAssistantName;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    /**
     * Its listener sets shangtaiType to 2 when checked and 1 otherwise; it is hidden in edit mode,
     * and only courseCreate sends that value.
     */
    @BindView(R.id.switch_shangtai)
    Switch switchShangtai;
    /**
     * Password switch; when checked, the request's encryption value is 1.
     */
    @BindView(R.id.switch1)
    Switch switch1;
    /**
     * Pay switch; when checked and the password switch is off, the request's encryption value is
     * 4.
     */
    @BindView(R.id.switch_pay)
    Switch mSwitchPay;
    @BindView(R.id.ll_opening_time)
    LinearLayout mLlOpeningTime;
    @BindView(R.id.ll_length_of_class)
    LinearLayout mLlLengthOfClass;
    @BindView(R.id.tv_opening_time)
    TextView mTvOpeningTime;
    @BindView(R.id.tv_length_of_class)
    TextView mTvLengthOfClass;
    @BindView(R.id.et_course_introduction)
    EditText mEtCourseIntroduction;
    @BindView(R.id.et_pay)
    EditText mEtPay;
    /**
     * Row holding the price input; shown only while paying is on and the pay rows are allowed.
     */
    @BindView(R.id.rl_pay)
    RelativeLayout mRlPay;
    /**
     * Row holding the pay switch; made visible only when isCreatPayRoom is true, or when an edited
     * course has encryption 4.
     */
    @BindView(R.id.rl_pay_switch)
    RelativeLayout rlPaySwitch;
    @BindView(R.id.btn_finish)
    Button btnFinish;
    @BindView(R.id.rl_shangtai)
    RelativeLayout rlShangtai;

    private Context mContext;
    /**
     * 1 while the password is masked, 2 while it is shown in clear; toggled by taps on the right
     * icon of etPwd.
     */
    private int psdType = 1;
    /**
     * True only when a non-null CourseEntity came in the extras; it picks courseUpdate over
     * courseCreate and the edit title and prefill.
     */
    private boolean isAlter = false;
    /**
     * Sent as the first argument of courseCreate: 1 by default, 2 while switchShangtai is checked.
     */
    private int shangtaiType = 1;
    /**
     * Source of the prefilled values and of the ids and unchanged fields that courseUpdate
     * resends; null in create mode.
     */
    private CourseEntity mCourseEntity;
    /**
     * Built in initTimePicker, so it is null until init has run.
     */
    private TimePickerView mTimePicker;
    /**
     * Unix time in seconds; stays 0 in create mode until a time is picked.
     */
    private long mOpeningTime = 0L;//开课时间
    /**
     * Length in seconds; 0 means no limit and makes the request's end time 0.
     */
    private long mClassLength = 0L;//课程时长

    /**
     * Set from the userfunction reply: true when the returned list contains 1. Controls whether
     * the pay rows can appear.
     */
    private boolean isCreatPayRoom = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_room);
        mContext = this;
        // Without extras, or with no CourseEntity in them, the screen stays in create mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCourseEntity = extras.getParcelable("CourseEntity");
            if (mCourseEntity != null)
                isAlter = true;
        }
        // Binding must come before any view access; init, which uses the views, runs later from
        // the userfunction callback.
        ButterKnife.bind(this);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .statusBarDarkFont(true).fitsSystemWindows(true).init();
        mGson = new Gson();
        AndroidBug5497Workaround.assistActivity(this);
        // The form is neither filled nor given listeners here; that waits for the function list
        // reply, so isCreatPayRoom is known before the pay rows are set up.
        userfunction();
    }

    /**
     * Called from the userfunction success path. It fills the form first and registers the
     * listeners afterwards, so the setChecked calls in the prefill do not run the toggle logic;
     * the pickers are built last.
     */
    private void init() {
        setEditText();
        tvBarTitle.setText(isAlter ? getString(R.string.BianJi_KeCheng) : getString(R.string.Create_KeTang));
        if (isAlter) {
            switchShangtai.setVisibility(View.GONE);
            //编辑
            etName.setText(mCourseEntity.getCourse_title());
            // The assistant number may arrive as null or as the literal text "null"; both leave
            // the field empty.
            if (mCourseEntity.getAssistant_user_num() != null && !mCourseEntity.getAssistant_user_num().equals("null")) {
                mEtAssistantName.setText(mCourseEntity.getAssistant_user_num());
            }

            mEtTeacherName.setText(mCourseEntity.getSpeaker_user_num());
            // Encryption 0 is open, 1 is password and 4 is paid, the same values the two request
            // methods send; any other value leaves the switches as the layout set them.
            if (mCourseEntity.getCourse_chapter_encryption() == 0) {
                switch1.setChecked(false);
                etPwd.setVisibility(View.GONE);
                mSwitchPay.setChecked(false);
                mRlPay.setVisibility(View.GONE);
            } else if (mCourseEntity.getCourse_chapter_encryption() == 1) {
                switch1.setChecked(true);
                etPwd.setVisibility(View.VISIBLE);
                etPwd.setText(mCourseEntity.getCourse_chapter_pwd());
                mSwitchPay.setChecked(false);
                mRlPay.setVisibility(View.GONE);
            } else if (mCourseEntity.getCourse_chapter_encryption() == 4) {
                switch1.setChecked(false);
                etPwd.setVisibility(View.GONE);
                mSwitchPay.setChecked(true);
                rlPaySwitch.setVisibility(View.VISIBLE);
                mRlPay.setVisibility(View.VISIBLE);
                // Prices are stored as integer hundredths, so 1250 becomes 12.5; the pattern drops
                // trailing zeros and grouping, so 1200 shows as 12.
                double money = mCourseEntity.getCourse_now_price() / 100.0;
                DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
                String format = decimalFormat.format(money);
                mEtPay.setText(format);
            }
            Date startTime = new Date();
            // Course times are in seconds, while Date takes milliseconds.
            startTime.setTime(mCourseEntity.getCourse_chapter_start_time() * 1000L);
            mTvOpeningTime.setText(getTime(startTime));
            // An end time of 0 marks an unlimited course, shown with the unlimited label.
            if (mCourseEntity.getCourse_chapter_end_time() != 0) {
                long time = mCourseEntity.getCourse_chapter_end_time() - mCourseEntity.getCourse_chapter_start_time();
                // Example: a 5400 s span gives hour 1 and mins 30; leftover seconds under a minute
                // are dropped from the label.
                int hour = (int) (time / 3600);
                int mins = (int) (time % 3600 / 60);
                String xiaoShi = getString(R.string.XiaoShi);
                String fen = getString(R.string.Fen);
                mTvLengthOfClass.setText(hour + xiaoShi + mins + fen);
                // Seeding both fields lets an untouched edit resend the same times, since the end
                // time is rebuilt as start plus length.
                mOpeningTime = mCourseEntity.getCourse_chapter_start_time();
                mClassLength = mCourseEntity.getCourse_chapter_end_time() - mCourseEntity.getCourse_chapter_start_time();
            } else {
                mTvLengthOfClass.setText(getString(R.string.buXian_ShiChang));
                mOpeningTime = mCourseEntity.getCourse_chapter_start_time();
                mClassLength = 0L;
            }

            // Runs after the encryption branch and overrides its pay switch state: any positive
            // price turns the pay switch and price row on, and a zero price turns them off,
            // whatever the encryption value.
            if (mCourseEntity.getCourse_now_price() > 0) {
                mSwitchPay.setChecked(true);
                mRlPay.setVisibility(View.VISIBLE);
                double money = mCourseEntity.getCourse_now_price() / 100.0;
                DecimalFormat decimalFormat = new DecimalFormat("###################.###########");
                String format = decimalFormat.format(money);
                mEtPay.setText(format);
            } else {
                mSwitchPay.setChecked(false);
                mRlPay.setVisibility(View.GONE);
            }
            mEtCourseIntroduction.setText(mCourseEntity.getCourse_content());
        } else {
            switchShangtai.setVisibility(View.VISIBLE);
            // In create mode the speaker defaults to the stored phone_num preference, or empty if
            // it is absent.
            mEtTeacherName.setText((String) SPUtil.get(this, "phone_num", ""));
            // Only with the pay permission is the pay switch row made visible here.
            if (isCreatPayRoom){
                rlPaySwitch.setVisibility(View.VISIBLE);
            }
        }
        switchShangtai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    shangtaiType = 2;
                } else {
                    shangtaiType = 1;
                }
            }
        });
        // Password and pay exclude each other: checking this switch unchecks the pay switch, which
        // fires that switch's listener with false.
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPwd.setVisibility(View.VISIBLE);
                    mSwitchPay.setChecked(false);
                    mRlPay.setVisibility(View.GONE);
                    // Both branches hide the price row; only the pay switch row's visibility
                    // depends on the permission.
                    if (isCreatPayRoom) {
                        rlPaySwitch.setVisibility(View.VISIBLE);
                        mRlPay.setVisibility(View.GONE);
                    } else {
                        rlPaySwitch.setVisibility(View.GONE);
                        mRlPay.setVisibility(View.GONE);
                    }
                } else {
                    etPwd.setVisibility(View.GONE);
                }
            }
        });

        // Checking pay unchecks the password switch, and that switch's own listener then hides
        // etPwd. Without the pay permission, both pay rows are hidden.
        mSwitchPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (isCreatPayRoom) {
                        rlPaySwitch.setVisibility(View.VISIBLE);
                        mRlPay.setVisibility(View.VISIBLE);
                    } else {
                        rlPaySwitch.setVisibility(View.GONE);
                        mRlPay.setVisibility(View.GONE);
                    }
                    switch1.setChecked(false);
                    etPwd.setVisibility(View.GONE);
                } else {
                    mRlPay.setVisibility(View.GONE);
                    if (isCreatPayRoom) {
                        rlPaySwitch.setVisibility(View.VISIBLE);
                    } else {
                        rlPaySwitch.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Taps on the right compound drawable toggle masking. Index 2 of getCompoundDrawables is
        // the right drawable; with none set, the touch is left to the EditText.
        etPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = etPwd.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // A hit is an x beyond width minus right padding minus icon width: with width 600,
                // padding 20 and icon 40, any x above 540 counts.
                if (event.getX() > etPwd.getWidth() - etPwd.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    // With empty text the tap is consumed and nothing toggles.
                    if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                        return true;
                    }
                    if (psdType == 1) {
                        Drawable pwd_icon_open = getResources().getDrawable(R.drawable.pwd_icon_open);
                        // setCompoundDrawables draws with the bounds the drawable already has, so
                        // they are copied from the old icon's size first.
                        pwd_icon_open.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        etPwd.setCompoundDrawables(null, null, pwd_icon_open, null);
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        psdType = 2;
                    } else {
                        Drawable pwd_icon_close = getResources().getDrawable(R.drawable.pwd_icon_close);
                        pwd_icon_close.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        etPwd.setCompoundDrawables(null, null, pwd_icon_close, null);
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        psdType = 1;
                    }

                }
                // Returning false lets the EditText still handle the touch, for example to move
                // the cursor.
                return false;
            }
        });
        // The pickers are built only here, so they exist only after init has run.
        initTimePicker();
        initOptionsPicker();
    }


    /**
     * ButterKnife binds this to the listed ids; each row and its text view open the same picker,
     * and tv_bar_right is bound but does nothing.
     */
    @OnClick({R.id.iv_bar_back,
            R.id.ll_opening_time,
            R.id.ll_length_of_class,
            R.id.tv_bar_right,
            R.id.tv_opening_time,
            R.id.tv_length_of_class,
            R.id.btn_finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_bar_back:
                PackageUtil.hintKeyboard(this);
                finish();
                break;
            case R.id.ll_opening_time:
            case R.id.tv_opening_time:
                PackageUtil.hintKeyboard(this);
                // The picker is null if init never ran, as after an error reply from userfunction;
                // the tap is then ignored.
                if (mTimePicker != null) {
                    mTimePicker.show();
                }
                break;
            case R.id.tv_bar_right:
                break;
            case R.id.ll_length_of_class:
            case R.id.tv_length_of_class:
                PackageUtil.hintKeyboard(this);
                if (mOptionsPickerView != null) {
                    mOptionsPickerView.show();
                }
                break;
            case R.id.btn_finish:
                PackageUtil.hintKeyboard(this);
                // isAlter was fixed in onCreate, so the same button sends an update for an edited
                // course and a create otherwise.
                if (isAlter) {
                    courseUpdate();
                } else {
                    courseCreate();
                }

                break;
        }
    }

    /**
     * Builds the start-time picker over year, month, day, hour and minute, with seconds off. Its
     * range starts at the moment it is built and ends at endDate.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so 11 is the last month of the year.
        endDate.set(2029, 11, 31);
        mTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // selectedDate holds the time the picker was built, not the time of selection; an
                // earlier choice is raised to it. Either way the value is stored in seconds.
                if (date.getTime() < selectedDate.getTime().getTime()) {
                    mOpeningTime = selectedDate.getTime().getTime() / 1000;
                    mTvOpeningTime.setText(getTime(selectedDate.getTime()));
                } else {
                    mOpeningTime = date.getTime() / 1000;
                    mTvOpeningTime.setText(getTime(date));
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText(getString(R.string.QuXiao)).setCancelColor(getResources().getColor(R.color.grayTextColor))
                .setSubmitText(getString(R.string.Sure)).setSubmitColor(getResources().getColor(R.color.tabOn))
                .setTitleText(getString(R.string.KaiKe_Time)).setTitleSize(18)
                .setTitleColor(getResources().getColor(R.color.standardTextColor))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .setLabel(getString(R.string.Nian), getString(R.string.Yue), getString(R.string.Ri),
                        getString(R.string.Shi), getString(R.string.Fen), "")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(18)
                .setDate(selectedDate)
                .setRangDate(selectedDate, endDate)
                .build();
    }

    /**
     * The pattern comes from a string resource, so the shown format follows the app's resources;
     * each call makes a new formatter.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.NianYueRi_ShiFen));
        return format.format(date);
    }

    /**
     * mMins runs parallel to mHours: entry i holds the minute labels shown when hour option i is
     * selected.
     */
    private List<String> mHours;
    private List<List<String>> mMins;
    private OptionsPickerView mOptionsPickerView;

    /**
     * Builds the two-column duration picker; initData must run first because setPicker takes the
     * lists it fills.
     */
    private void initOptionsPicker() {
        initData();

        mOptionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1 == 0) {
                    // Option 0 means no limit: the label comes from the hour list and the length
                    // is 0, which later sends end time 0.
                    mTvLengthOfClass.setText(mHours.get(options1));
                    mClassLength = 0;
                } else if (options1 == 1) {
                    // Option 1 counts from 5 minutes at index 0: options2 of 2 gives (2 + 1) * 5 *
                    // 60 = 900 s.
                    mTvLengthOfClass.setText(mMins.get(options1).get(options2));
                    mClassLength = (options2 + 1) * 5 * 60;
                } else {
                    // From option 2 on, hours are options1 - 1 and minutes are options2 * 5:
                    // options1 of 3 with options2 of 6 gives (2 * 60 + 30) * 60 = 9000 s.
                    mTvLengthOfClass.setText(mHours.get(options1) + mMins.get(options1).get(options2));
                    mClassLength = ((options1 - 1) * 60 + (options2 * 5)) * 60;
                }
            }
        })
                .setCancelText(getString(R.string.QuXiao)).setCancelColor(getResources().getColor(R.color.grayTextColor))
                .setSubmitText(getString(R.string.Sure)).setSubmitColor(getResources().getColor(R.color.tabOn))
                .setTitleText(getString(R.string.KaiKe_Time)).setTitleSize(18)
                .setTitleColor(getResources().getColor(R.color.standardTextColor))
                .setTitleBgColor(getResources().getColor(R.color.white))
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .build();
        // Linked lists: the second column shows mMins.get(i) for the selected first-column index
        // i, so both lists must have the same length.
        mOptionsPickerView.setPicker(mHours, mMins);
    }

    private void initData() {

        // The hour labels and both minute lists come from array resources.
        mHours = Arrays.asList(getResources().getStringArray(R.array.length_of_class_hours));
        List<String> minsValue = Arrays.asList(getResources().getStringArray(R.array.length_of_class_mins));
        List<String> zeroHours = Arrays.asList(getResources().getStringArray(R.array.length_of_class_mins_zero_hours));
        List<String> placeholder = new ArrayList<>();
        placeholder.add("- -");
        mMins = new ArrayList<>();
        for (int i = 0; i < mHours.size(); i++) {
            // Index 0 gets a one-item placeholder list, index 1 gets the zero-hour minute list,
            // and every later index shares the general minute list.
            if (i == 0) {
                mMins.add(placeholder);
            } else if (i == 1) {
                mMins.add(zeroHours);
            } else {
                mMins.add(minsValue);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar set up in onCreate.
        ImmersionBar.with(this).destroy();
    }


    /**
     * Converts a decimal price string to integer hundredths, rounding half up: "12.5" gives 1250
     * and "0" gives 0. Text that Double.valueOf cannot parse throws NumberFormatException.
     */
    private long getPayMoney(String money) {
        double num1 = Double.valueOf(money) * 100;
        // new BigDecimal(double) takes the double's exact binary value, and rounding to scale 0
        // then removes the float error left by the multiplication.
        BigDecimal bd = new BigDecimal(num1);
        BigDecimal big = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        long total_fee = big.longValue();
        return total_fee;
    }

    /**
     * Accepts 1 to 5000000 hundredths, that is 0.01 to 50000 as typed, matching the 50000 in the
     * message. 0 gets its own message, and "50000.01" gives 5000001, which is rejected.
     */
    private boolean isAllow(long money) {
        boolean isAllow = false;
        if (money == 0) {
            ToastUtils.showToast(this, getString(R.string.ShouFeiKeTangBuKeSeZi) + "0" + getString(R.string.Yuan));
        } else if (money < 1 || money > 5000000) {
            ToastUtils.showToast(this, getString(R.string.ShouFeiKeTangZuiGaoSeZi) + "50000" + getString(R.string.Yuan));
        } else {
            isAllow = true;
        }
        return isAllow;
    }

    /**
     * Keeps the price text in plain decimal form while typing. Each setText inside onTextChanged
     * fires the watcher again with the corrected text.
     */
    private void setEditText() {
        mEtPay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than two digits after the point are cut off: "12.345" has its point at
                // index 2 and three digits after it, so it becomes "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        mEtPay.setText(s);
                        mEtPay.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", with the cursor after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mEtPay.setText(s);
                    mEtPay.setSelection(2);
                }

                // A leading 0 may only be followed by a point: "05" is cut back to "0", while
                // "0.5" passes.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mEtPay.setText(s.subSequence(0, 1));
                        mEtPay.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a dialog or toast:
     * name, speaker, password if on, start time text, duration text, price if on, then emoji in
     * the name and the assistant. The assistant may be empty. Only after every check passes is the
     * loading dialog shown and the request sent.
     */
    private void courseCreate() {
        //课堂名称
        String courseName = etName.getText().toString();
        if (TextUtils.isEmpty(courseName)) {
            showDialog(getString(R.string.QingShuRu_KeTangName));
            return;
        }
        //主讲人
        String speaker = mEtTeacherName.getText().toString();
        if (TextUtils.isEmpty(speaker)) {
            showDialog(getString(R.string.QingShuRu_ZhuJiangRen));
            return;
        }
        //辅导老师
        String assistant = mEtAssistantName.getText().toString();

        //课程密码
        boolean passwordOn = switch1.isChecked();
        String psd = null;
        if (passwordOn) {
            psd = etPwd.getText().toString();
            if (TextUtils.isEmpty(psd)) {
                showDialog(getString(R.string.loginPwdHint));
                return;
            }
        }
        //开课时间
        String openTime = mTvOpeningTime.getText().toString();
        // Within this class, the start and duration texts are set only by the pickers or by the
        // edit prefill, so a non-empty text stands for a chosen value.
        if (TextUtils.isEmpty(openTime)) {
            showDialog(getString(R.string.QingXuanZe_kaiShiShiJian));
            return;
        }
        //课程时长
        String classTime = mTvLengthOfClass.getText().toString();
        if (TextUtils.isEmpty(classTime)) {
            showDialog(getString(R.string.QingXuanZhe_KaiHeShiChang));
            return;
        }
        boolean payOn = mSwitchPay.isChecked();
        String payMoney = "0";
        if (payOn) {
            payMoney = mEtPay.getText().toString();
            if (TextUtils.isEmpty(payMoney)) {
                showDialog(getString(R.string.QingShuRuJiangGe));
                return;
            }
            // The price is validated here and recomputed from the same string for the request.
            long payPrice = getPayMoney(payMoney);
            if (!isAllow(payPrice)) {
                return;
            }
        }
        if (PackageUtil.isIncludeEmoji(courseName)) {
            Toast.makeText(CreateRoomActivity.this, R.string.QingWuShuRuTeSuZiFu, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(assistant)) {
            if (PackageUtil.isIncludeEmoji(assistant)) {
                Toast.makeText(CreateRoomActivity.this, R.string.QingWuShuRuTeSuZiFu, Toast.LENGTH_SHORT).show();
                return;
            }

        }
        String courseContent = mEtCourseIntroduction.getText().toString();
        long courseEndTime = 0L;
        // End time 0 marks an unlimited course; otherwise it is start plus length, so 1000 + 5400
        // gives 6400 seconds.
        if (mClassLength == 0) {
            courseEndTime = 0L;
        } else {
            courseEndTime = mOpeningTime + mClassLength;
        }
        showLoadingDialog(getString(R.string.QingQiuZhong));
        // Arguments are positional. When pay is off, payMoney stays "0", so both prices go out as
        // 0; the encryption value gives the password precedence over pay.
        ABukaApiClient.courseCreate(
                shangtaiType, //上台类型
                courseName,//课程名字
                courseContent,//课程简介
                0,
                (String) SPUtil.get(CreateRoomActivity.this, "user_avatar", ""),//课程浏览图
                getPayMoney(payMoney),//课程现价
                getPayMoney(payMoney),//课程原价
                0,
                "",
                1,
                speaker,//主讲人
                assistant,//辅导老师
                0,//是否分享
                0,
                passwordOn ? 1 : payOn ? 4 : 0,//是否加密
                psd,//课程加密密码
                "",//课程回调地址
                0L,//课程报名截止时间
                mOpeningTime,//课程开始时间
                courseEndTime,//课程结束时间
                (String) SPUtil.get(CreateRoomActivity.this, "token", ""),
                PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        closeLoadingDialog();
                        // A reply with no error code counts as success, the same as errorcode 0.
                        // Success broadcasts action_room_create and closes the screen, so
                        // listeners can refresh their course lists.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(mContext, baseResult));
                            } else {
                                ToastUtils.showToast(CreateRoomActivity.this, getString(R.string.CreateKeTang_Success));
                                Intent intent = new Intent("action_room_create");
                                sendBroadcast(intent);
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(CreateRoomActivity.this, getString(R.string.CreateKeTang_Success));
                            Intent intent = new Intent("action_room_create");
                            sendBroadcast(intent);
                            finish();
                        }
                        LogUtil.e(TAG, "courseCreate s :" + s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the exception message is shown in a toast and the form stays
                        // open for another try.
                        LogUtil.e(TAG, "courseCreate error :" + throwable.getMessage());
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        closeLoadingDialog();
                    }
                });
    }

    /**
     * Uses the same checks, price conversion and end-time rule as courseCreate, but sends the ids
     * and unchanged fields of mCourseEntity together with the edited values. Success broadcasts
     * action_room_change_info.
     */
    private void courseUpdate() {
        //课堂名称
        String courseName = etName.getText().toString();
        if (TextUtils.isEmpty(courseName)) {
            showDialog(getString(R.string.QingShuRu_KeTangName));
            return;
        }
        //主讲人
        String speaker = mEtTeacherName.getText().toString();
        if (TextUtils.isEmpty(speaker)) {
            showDialog(getString(R.string.QingShuRu_ZhuJiangRen));
            return;
        }
        //辅导老师
        String assistant = mEtAssistantName.getText().toString();

        //课程密码
        boolean passwordOn = switch1.isChecked();
        String psd = null;
        if (passwordOn) {
            psd = etPwd.getText().toString();
            if (TextUtils.isEmpty(psd)) {
                showDialog(getString(R.string.loginPwdHint));
                return;
            }
        }
        //开课时间
        String openTime = mTvOpeningTime.getText().toString();
        if (TextUtils.isEmpty(openTime)) {
            showDialog(getString(R.string.QingXuanZe_kaiShiShiJian));
            return;
        }
        //课程时长
        String classTime = mTvLengthOfClass.getText().toString();
        if (TextUtils.isEmpty(classTime)) {
            showDialog(getString(R.string.QingXuanZhe_KaiHeShiChang));
            return;
        }
        boolean payOn = mSwitchPay.isChecked();
        String payMoney = "0";
        if (payOn) {
            payMoney = mEtPay.getText().toString();
            if (TextUtils.isEmpty(payMoney)) {
                showDialog(getString(R.string.QingShuRuJiangGe));
                return;
            }
            long payPrice = getPayMoney(payMoney);
            if (!isAllow(payPrice)) {
                return;
            }
        }
        if (PackageUtil.isIncludeEmoji(courseName)) {
            Toast.makeText(CreateRoomActivity.this, R.string.QingWuShuRuTeSuZiFu, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(assistant)) {
            if (PackageUtil.isIncludeEmoji(assistant)) {
                Toast.makeText(CreateRoomActivity.this, R.string.QingWuShuRuTeSuZiFu, Toast.LENGTH_SHORT).show();
                return;
            }

        }
        String courseContent = mEtCourseIntroduction.getText().toString();
        long courseEndTime = 0L;
        if (mClassLength == 0) {
            courseEndTime = 0L;
        } else {
            courseEndTime = mOpeningTime + mClassLength;
        }
        // Course and chapter ids come from the entity passed in; shangtaiType is not part of this
        // request.
        ABukaApiClient.courseUpdate(
                mCourseEntity.getCourse_id(),//课程id
                mCourseEntity.getCourse_chapter_id(),//章节id
                courseName,//课程名字
                courseContent,//课程简介
                mCourseEntity.getCourse_chapter_alias(),//课程别名
                mCourseEntity.getCategory_id(),//课程类型
                (String) SPUtil.get(CreateRoomActivity.this, "user_avatar", ""),//课程浏览图
                getPayMoney(payMoney),//课程现价
                getPayMoney(payMoney),//课程原价
                mCourseEntity.getCourse_share_prime_price(),//课程母价
                mCourseEntity.getCourse_extend(),//课程业务自定义关联id
                mCourseEntity.getCourse_type_id(),//课程类别id
                speaker,//主讲人
                assistant,//辅导老师
                mCourseEntity.getCourse_is_shared(),//课程是否有分享权限
                mCourseEntity.getCourse_is_series(),//是否系列课
                passwordOn ? 1 : payOn ? 4 : 0,//是否加密 0不加密，1加密，4支付
                psd,//密码
                mCourseEntity.getCourse_chapter_callback_url(),//课程回调地址
                mCourseEntity.getCourse_join_end_time(),//课程报名截止时间
                mOpeningTime,//课程开始时间
                courseEndTime,//课程结束时间
                (String) SPUtil.get(CreateRoomActivity.this, "token", ""),
                PackageUtil.getIMEI(this))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // As in courseCreate, a reply with no error code, or with errorcode 0, is
                        // treated as success.
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                showDialog(GetMessageInternationalUtils.getMessage(mContext, baseResult));
                            }else{
                                ToastUtils.showToast(CreateRoomActivity.this, getString(R.string.UpdateKeTang_Success));
                                Intent intent = new Intent("action_room_change_info");
                                sendBroadcast(intent);
                                finish();
                            }
                        } else {
                            ToastUtils.showToast(CreateRoomActivity.this, getString(R.string.UpdateKeTang_Success));
                            Intent intent = new Intent("action_room_change_info");
                            sendBroadcast(intent);
                            finish();
                        }
                        LogUtil.e(TAG, "courseCreate s :" + s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(TAG, "courseCreate error :" + throwable.getMessage());
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the user's function codes with the stored token and the value from
     * PackageUtil.getIMEI, with the loading dialog shown meanwhile. init runs only when the reply
     * is a JSON array, so an error reply or a failure leaves the form unfilled and its pickers
     * unbuilt.
     */
    private void userfunction() {
        showLoadingDialog(getString(R.string.JiaZaiZhong));
        ABukaApiClient.userfunction((String) SPUtil.get(this, "token", ""), PackageUtil.getIMEI(this)).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        closeLoadingDialog();
                        LogUtil.e(TAG, "userfunction:" + s);
                        if (ResponseJudge.isIncludeErrcode(s)) {
                            BaseResult baseResult = JSON.parseObject(s, BaseResult.class);
                            if (baseResult.getErrorcode() != 0) {
                                Toast.makeText(mContext, GetMessageInternationalUtils.getMessage(mContext, baseResult), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The reply is parsed as a list of integers; an empty list leaves
                            // isCreatPayRoom false but still runs init.
                            List<Integer> integers = new ArrayList<>(JSONArray.parseArray(s, Integer.class));
                            if (integers != null && integers.size() != 0) {
                                isCreatPayRoom = integers.contains(1);
                            }
                            init();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(TAG, "courseCreate error :" + throwable.getMessage());
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        closeLoadingDialog();
                    }
                });
    }
}
