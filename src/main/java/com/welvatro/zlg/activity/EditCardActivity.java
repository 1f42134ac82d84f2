/*
 * Lets the user fill in the four bank-account details used for withdrawals and save them to the
 * server. Each tappable row opens a picker or a text-input screen for result, and onActivityResult
 * writes the returned value into the matching TextView, using the request codes 0 to 3 as keys.
 * Saving reads the four TextViews into fields, stops at the first empty one, and sends them with
 * the current user's token. The success callback copies those same fields into the cached User.
 * When the screen was opened with needtoCashAdd, success continues to CashAddActivity, and an OK
 * from there closes this screen with OK as well.
 */
package com.welvatro.zlg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Bank;
import com.welvatro.zlg.model.User;

/**
 * 编辑银行卡信息
 */
public class EditCardActivity extends BaseActivity implements OnClickListener {
    /**
     * Kept apart from the row request codes 0 to 3, so onActivityResult can tell the cash-add
     * return from a field edit.
     */
    private static final int REQUEST_TIXIAN = 18;

    private ImageButton titleLeft;// 标题左按钮
    private TextView titleText;// 标题
    private Button titleRight;// 标题右按钮

    private LinearLayout layout_0;
    private TextView bankname;// 所属银行
    private LinearLayout layout_1;
    private TextView bankuser;// 户主姓名
    private LinearLayout layout_2;
    private TextView bankcard;// 银行卡号
    private LinearLayout layout_3;
    private TextView bankaddress;// 开户行名称

    /**
     * Read from the launching intent and false when absent; only decides whether a successful save
     * moves on to CashAddActivity.
     */
    private boolean needtoCashAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editcard);
        super.onCreate(savedInstanceState);
        // Prefills the TextViews from the cached user, so it needs the view fields bound by
        // findView before it runs.
        initBank();
    }

    private void initBank() {
        // With no current user nothing is set, and the fields keep whatever the layout shows.
        User user = getApplicationContext().getCurrentUser();
        if (user != null) {
            bankname.setText(user.getBankname());
            bankuser.setText(user.getBankuser());
            bankcard.setText(user.getBankcard());
            bankaddress.setText(user.getBankaddress());
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BANK_SAVE:
                // Shown only for BANK_SAVE and cancelled in callAfterDataBack for the same task,
                // so the two switches must stay in step.
                showProgressDialog("正在保存银行卡信息");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BANK_SAVE:
                cancelProgressDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BANK_SAVE:
                // Updates the cache from the values SaveListener captured at click time, not from
                // the views, so edits made while the request was in flight are not copied.
                User user = getApplicationContext().getCurrentUser();
                user.setBankname(name);
                user.setBankuser(holderName);
                user.setBankcard(card);
                user.setBankaddress(address);
                // Without the flag the screen stays open after a successful save.
                if (needtoCashAdd) {
                    Intent it = new Intent(mContext, CashAddActivity.class);
                    startActivityForResult(it, REQUEST_TIXIAN);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BANK_SAVE:
                // The server-reported failure and the request failure below show the same message
                // and leave the cached user unchanged.
                showTextDialog("保存失败");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case BANK_SAVE:
                showTextDialog("保存失败");
                break;

            default:
                break;
        }
    }

    @Override
    protected void findView() {
        titleLeft = (ImageButton) findViewById(R.id.button_title_left);
        titleText = (TextView) findViewById(R.id.text_title);
        titleRight = (Button) findViewById(R.id.button_title_right);

        layout_0 = (LinearLayout) findViewById(R.id.layout_0);
        bankname = (TextView) findViewById(R.id.bankname);
        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        bankuser = (TextView) findViewById(R.id.bankuser);
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        bankcard = (TextView) findViewById(R.id.bankcard);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        bankaddress = (TextView) findViewById(R.id.bankaddress);
    }

    @Override
    protected void getExras() {
        // Defaults to false, so a plain launch only edits and saves.
        needtoCashAdd = mIntent.getBooleanExtra("needtoCashAdd", false);
    }

    @Override
    protected void setListener() {
        titleText.setText("编辑提现账号");
        titleLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleRight.setText("保存");
        titleRight.setVisibility(View.VISIBLE);
        // SaveListener, not this class, handles the save button; this class's onClick handles only
        // the four rows.
        titleRight.setOnClickListener(new SaveListener());

        // The four rows share one onClick that dispatches on the view id.
        layout_0.setOnClickListener(this);
        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_0:
                // BankActivity is expected to return a Serializable Bank under "bank" for request
                // 0.
                Intent it0 = new Intent(mContext, BankActivity.class);
                startActivityForResult(it0, 0);
                break;
            case R.id.layout_1:
                Intent it1 = new Intent(mContext, SetInputActivity.class);
                // The same number is passed as both an extra and the request code. For example,
                // tapping layout_2 starts SetInputActivity with 2, and its "backdata" string lands
                // in bankcard.
                it1.putExtra("requestCode", 1);
                it1.putExtra("name", "户主姓名");
                startActivityForResult(it1, 1);
                break;
            case R.id.layout_2:
                Intent it2 = new Intent(mContext, SetInputActivity.class);
                it2.putExtra("requestCode", 2);
                it2.putExtra("name", "银行卡号");
                startActivityForResult(it2, 2);
                break;
            case R.id.layout_3:
                Intent it3 = new Intent(mContext, SetInputActivity.class);
                it3.putExtra("requestCode", 3);
                it3.putExtra("name", "开户行名称");
                startActivityForResult(it3, 3);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored, so backing out of a picker leaves the field as it was,
        // and backing out of CashAddActivity keeps this screen open.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // Only the bank's name is shown and later saved; the rest of the Bank object is
                // dropped.
                Bank bank = (Bank) data.getSerializableExtra("bank");
                bankname.setText(bank.getName());
                break;
            case 1:
                // This local shadows the holderName field, so picking a value changes only the
                // view until save reads it back.
                String holderName = data.getStringExtra("backdata");
                bankuser.setText(holderName);
                break;
            case 2:
                String card = data.getStringExtra("backdata");
                bankcard.setText(card);
                break;
            case 3:
                String address = data.getStringExtra("backdata");
                bankaddress.setText(address);
                break;
            // The cash-add flow finished with OK, so this screen passes OK on to its own caller
            // and closes.
            case REQUEST_TIXIAN:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Written by SaveListener just before the request and read back in callBackForServerSuccess,
     * so they hold the values that were actually sent.
     */
    private String name;
    private String holderName;
    private String card;
    private String address;

    private class SaveListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The checks run in screen order and return at the first empty value, so only one
            // message is shown per tap, and later fields are not reread.
            name = bankname.getText().toString();
            if (isNull(name)) {
                showTextDialog("请选择一个银行");
                return;
            }
            holderName = bankuser.getText().toString();
            if (isNull(holderName)) {
                showTextDialog("请输入户主姓名");
                return;
            }
            card = bankcard.getText().toString();
            if (isNull(card)) {
                showTextDialog("请输入银行卡号");
                return;
            }
            address = bankaddress.getText().toString();
            if (isNull(address)) {
                showTextDialog("请输入开户行名称");
                return;
            }
            // The token comes from the same cached user that is updated on success; without one the
            // login opens.
            if (getApplicationContext().getCurrentUser() == null) {
                BaseUtil.checkLogin(mContext);
                return;
            }
            String token = getApplicationContext().getCurrentUser().getToken();
            // The outcome comes back through the callbacks above under BANK_SAVE.
            getNetWorker().bankSave(token, holderName, name, card, address);
        }

    }
}
