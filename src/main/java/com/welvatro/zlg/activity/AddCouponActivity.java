/*
 * Collects a coupon's name, recipient type, amount, minimum spend and date range, checks them, and
 * sends them through the network worker's couponAdd together with the current user's token. The
 * name comes back from DataModifyActivity in onActivityResult. formatPrice normalises both amounts
 * as they are typed. The dates come from a date sheet, and each pick is checked against today and
 * against the other date. The request's progress comes back through the COUPON_ADD branches of the
 * network callbacks: a progress dialog before the request, its removal after, then either a
 * success dialog that closes the screen or a failure message.
 */
package com.welvatro.zlg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.uu.view.DateSheetDialog;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import xtom.frame.util.XtomToastUtil;

/**
 * 添加优惠券
 */
public class AddCouponActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageButton titleLeft;
    private Button titleRight;

    /**
     * 优惠券名称
     */
    private String nameStr;
    /**
     * Request code passed to startActivityForResult for the name editor and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_NAME = 1;

    /**
     * 面板
     */
    private TextView tvName, tvUserHistory, tvUserLocation, tvDateStart, tvDateEnd;
    private ImageButton ivUserHistory, ivUserLocation;
    private EditText tvAmount, tvMinAmount;

    /**
     * "0" means neither recipient box has been ticked yet, and submission is refused while the
     * value stays "0".
     */
    private String type = "0";// 1历史用户 2位置用户

    /**
     * 金额
     */
    private String amountStr;
    /**
     * 最低消费金额
     */
    private String minAmountStr;

    /**
     * 开始日期
     */
    private String startDateStr;
    /**
     * 结束日期
     */
    private String endDateStr;

    /**
     * Parses dates when picked dates are compared. Its pattern matches the one used to format
     * today's date in showDatePop, so both sides of each comparison are read the same way.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    private HemaButtonDialog dialog;
    /**
     * Read once in onCreate; its token goes with the coupon request on submit.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the current user are set before super.onCreate runs, so both are already
        // in place for anything the base class does while it is created.
        setContentView(R.layout.activity_addcoupon);
        user = getApplicationContext().getCurrentUser();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COUPON_ADD:
                // The progress dialog stays up while the request runs and is removed in
                // callAfterDataBack.
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COUPON_ADD:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COUPON_ADD:
                showTextDialog("添加优惠券成功");
                // Closing is delayed 1500 ms on the title view's handler so the success dialog can
                // be seen before the screen finishes.
                titleText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COUPON_ADD:
                // The server's own message is shown on a second line under the failure text.
                showTextDialog("添加优惠券失败\n" + baseResult.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask,
                                            int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case COUPON_ADD:
                // failedType is not looked at, so every kind of fetch failure shows the same retry
                // message.
                showTextDialog("添加优惠券失败\n请稍后重试");
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.text_title);
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        titleRight = (Button) findViewById(R.id.button_title_right);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvUserHistory = (TextView) findViewById(R.id.tv_user_history);
        ivUserHistory = (ImageButton) findViewById(R.id.iv_user_history);
        tvUserLocation = (TextView) findViewById(R.id.tv_user_location);
        ivUserLocation = (ImageButton) findViewById(R.id.iv_user_location);
        tvAmount = (EditText) findViewById(R.id.tv_amount);
        tvMinAmount = (EditText) findViewById(R.id.tv_min_amount);
        tvDateStart = (TextView) findViewById(R.id.tv_date_start);
        tvDateEnd = (TextView) findViewById(R.id.tv_date_end);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        titleText.setText("添加优惠券");
        titleLeft.setOnClickListener(this);
        titleRight.setText("提交");
        titleRight.setOnClickListener(this);
        titleRight.setVisibility(View.VISIBLE);
        tvName.setOnClickListener(this);
        tvUserHistory.setOnClickListener(this);
        ivUserHistory.setOnClickListener(this);
        tvUserLocation.setOnClickListener(this);
        ivUserLocation.setOnClickListener(this);
        tvDateStart.setOnClickListener(this);
        tvDateEnd.setOnClickListener(this);

        // 金额输入框监听
        tvAmount.addTextChangedListener(new TextWatcher() {
            // Re-entrancy guard: setText below fires afterTextChanged again. While the flag is
            // true that nested call does nothing, so each edit is formatted once instead of
            // looping.
            private boolean isChanged = false;
            private int length = 2;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isChanged) {
                    isChanged = true;
                    String str = formatPrice(s.toString());
                    tvAmount.setText(str);
                    // setText puts the cursor back at the start, so it is moved to the end to keep
                    // new digits appending.
                    tvAmount.setSelection(tvAmount.length());
                    isChanged = false;
                }

            }
        });
        // 最低消费金额输入框监听
        tvMinAmount.addTextChangedListener(new TextWatcher() {
            // Same guard as the amount field, for the same nested afterTextChanged call caused by
            // setText.
            private boolean isChanged = false;
            private int length = 2;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isChanged) {
                    isChanged = true;
                    String str = formatPrice(s.toString());
                    tvMinAmount.setText(str);
                    tvMinAmount.setSelection(tvMinAmount.length());
                    isChanged = false;
                }

            }
        });
    }

    /**
     * Returns the whole part with extra leading zeros removed, then the point and at most two
     * decimals. Example: "012.345" gives "12.34". A leading point such as ".5" clears the field to
     * "".
     */
    private String formatPrice(String str) {
        String wholePart = str;
        String decimals = "";
        int pointPosition = wholePart.indexOf(".");
        // The text is split only when the point comes after at least one character. A point at
        // index 0 is handled in the return instead.
        if (pointPosition > 0) {
            wholePart = str.substring(0, pointPosition);
            decimals = str.substring(pointPosition + 1);
        }
        // A lone "0" is kept so that "0.5" can be typed. Longer runs lose their leading zeros:
        // "007" becomes "7" and "00" becomes "".
        if (wholePart.length() != 1) {
            while (wholePart.startsWith("0")) {
                wholePart = wholePart.substring(1);
            }
        }
        // Extra decimals are cut, not rounded: "1.239" becomes "1.23".
        if (decimals.length() > 2) {
            decimals = decimals.substring(0, 2);
        }
        // No point (index -1) returns just the whole part. A point at index 0 returns an empty
        // string. Otherwise the cleaned parts are joined again.
        return pointPosition > 0 ? new StringBuilder(wholePart).append(".")
                .append(decimals).toString() : (pointPosition == 0 ? "" : wholePart);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name: {
                // Opens the editor with the current name and a hint; the edited text comes back as
                // the "content" extra.
                Intent itName = new Intent(mContext, DataModifyActivity.class);
                itName.putExtra("hint_name", "优惠券名称");
                itName.putExtra("name", nameStr);
                itName.putExtra("type", 3);
                startActivityForResult(itName, REQUEST_NAME);
                break;
            }
            // The label and the box both select history users. Both checkbox images are switched,
            // so only the chosen one shows as ticked.
            case R.id.tv_user_history:
            case R.id.iv_user_history:
                type = "1";
                ivUserHistory.setBackgroundResource(R.drawable.checkbox_y);
                ivUserLocation.setBackgroundResource(R.drawable.checkbox_n);
                break;
            case R.id.tv_user_location:
            case R.id.iv_user_location:
                type = "2";
                ivUserHistory.setBackgroundResource(R.drawable.checkbox_n);
                ivUserLocation.setBackgroundResource(R.drawable.checkbox_y);
                break;
            case R.id.tv_date_start:
                showDatePop(1);
                break;
            case R.id.tv_date_end:
                // The end date needs a start date first, so showDatePop(2) always has a start date
                // to compare against.
                if (isNull(startDateStr)) {
                    showTextDialog("请先选择开始时间");
                } else {
                    showDatePop(2);
                }
                break;
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                // Fields are checked in a fixed order and only the first failing one gets a toast.
                // The amounts are read from the edit texts at this point, after formatPrice has
                // already cleaned them.
                if (isNull(nameStr)) {
                    XtomToastUtil.showShortToast(mContext, "优惠券名称不能为空");
                } else if (isNull(type) || type.equals("0")) {
                    XtomToastUtil.showShortToast(mContext, "请选择接收人类型");
                } else {
                    amountStr = tvAmount.getText().toString();
                    if (isNull(amountStr)) {
                        XtomToastUtil.showShortToast(mContext, "金额不能为空");
                    } else {
                        minAmountStr = tvMinAmount.getText().toString();
                        if (isNull(minAmountStr)) {
                            XtomToastUtil.showShortToast(mContext, "最低消费金额不能为空");
                        } else {
                            if (isNull(startDateStr)) {
                                XtomToastUtil.showShortToast(mContext, "开始日期不能为空");
                            } else if (isNull(endDateStr)) {
                                XtomToastUtil.showShortToast(mContext, "结束日期不能为空");
                            } else {
                                // By here every field is non-empty. The result arrives through the
                                // COUPON_ADD callbacks above.
                                getNetWorker().couponAdd(user.getToken(),
                                        nameStr, type, amountStr, minAmountStr,
                                        startDateStr, endDateStr);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled name edit keeps the previous name.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_NAME:
                    nameStr = data.getStringExtra("content");
                    tvName.setText(nameStr);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void showDatePop(final int type) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is both the sheet's starting date and the lower bound used when a start
        // date is checked.
        final String now = dateFormat.format(new Date());
        final DateSheetDialog dialog = new DateSheetDialog(mContext, now,
                dateFormat);
        dialog.setShowStyle(true, true, true).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true).setTitle("出生日期")
                .setButtonColor(getResources().getColor(R.color.title_text_color))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        String date = dialog.getDate();
                        if (type == 1) {// 开始
                            // A start date is refused when the helper returns 1 against today, or
                            // when it returns 1 for an end date already chosen compared with this
                            // pick. Otherwise it is stored and shown.
                            if (BaseUtil.checkDateBeforAndAfter(date, now, df) == 1) {
                                showTextDialog("优惠券的开始日期不能早于今天");
                            } else if (!isNull(endDateStr)
                                    && BaseUtil.checkDateBeforAndAfter(endDateStr, date, df) == 1) {
                                showTextDialog("优惠券的开始日期不能晚于结束日期");
                            } else {
                                startDateStr = date;
                                tvDateStart.setText(date);
                            }
                        } else if (type == 2) {// 结束
                            // An end date is compared only with the stored start date, and it is
                            // kept unless the helper returns 1 for that pair.
                            if (BaseUtil.checkDateBeforAndAfter(date, startDateStr, df) == 1) {
                                showTextDialog("优惠券的结束日期不能早于开始日期");
                            } else {
                                endDateStr = date;
                                tvDateEnd.setText(date);
                            }
                        }
                        // The sheet closes whether or not the pick was accepted, so a refused date
                        // has to be picked again by reopening it.
                        dialog.dismiss();
                    }
                }).show();
    }
}
