/*
 * Lets the user edit a start and end time of day in "HH:mm" form and sends both back to the screen
 * that opened it. The starting values and a type come in as extras. Type 1 labels the rows as
 * business hours and type 2 as receiving times. Tapping a row opens a time dialog preset to that
 * row's value, and confirming the dialog stores the picked time in the field and shows it. Save
 * returns both times with RESULT_OK. Back finishes with no result set. The network callbacks do
 * nothing.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.uu.view.TimeSheetDialog;
import com.android.uu.view.wheelview.WheelMain;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class BusinessTimeActivity extends BaseActivity {
    private ImageButton left;
    private TextView title;
    private Button right;
    private LinearLayout startLay, endLay;
    private TextView startText, endText, startView, endView;
    /**
     * Current start and end times. Each is null if the matching extra is missing, and it is only
     * replaced when a time dialog is confirmed.
     */
    private String start, end;
    private String startTitle = "开始营业时间";
    private String endTitle = "结束营业时间";
    WheelMain wheelMain;
    /**
     * 24-hour pattern, such as 09:30 or 18:00. The same format is handed to every dialog.
     */
    DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Defaults to 0 when no extra is sent. Then neither branch in setListener runs, the title is
     * left as the layout has it, and the rows keep the business-hour labels.
     */
    private int type = 0;// 1营业时间2收货时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_busines_time);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {

    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {

    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {

    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        right = (Button) findViewById(R.id.button_title_right);
        startLay = (LinearLayout) findViewById(R.id.start_lay);
        startText = (TextView) findViewById(R.id.start_text);
        startView = (TextView) findViewById(R.id.start);
        endLay = (LinearLayout) findViewById(R.id.end_lay);
        endText = (TextView) findViewById(R.id.end_text);
        endView = (TextView) findViewById(R.id.end);
    }

    @Override
    protected void getExras() {
        start = mIntent.getStringExtra("start");
        end = mIntent.getStringExtra("end");
        type = mIntent.getIntExtra("type", 0);
    }

    @Override
    protected void setListener() {
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        right.setVisibility(View.VISIBLE);
        right.setText("保存");
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reuses the incoming intent, so every extra that came in, including "type", goes
                // back along with the updated start and end. Unchanged times go back as they came.
                Intent it = getIntent();
                it.putExtra("start", start);
                it.putExtra("end", end);
                setResult(RESULT_OK, it);
                finish();
            }
        });

        // Picks the labels first. They are then reused as the dialog titles in showDatePop.
        if (type == 1) {
            title.setText("营业时间");
            startTitle = "开始营业时间";
            endTitle = "结束营业时间";
        } else if (type == 2) {
            title.setText("收货时间");
            startTitle = "开始时间";
            endTitle = "结束时间";
        }
        startText.setText(startTitle);
        endText.setText(endTitle);

        // Shows the incoming values, or an empty label if they are null.
        startView.setText(start);
        endView.setText(end);

        startLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDatePop(1);
            }
        });
        endLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDatePop(2);
            }
        });
    }

    /**
     * The parameter type shadows the field. Here 1 edits the start time and 2 edits the end time,
     * and any other value opens nothing.
     */
    private void showDatePop(int type) {
        if (type == 1) {
            final TimeSheetDialog dialog = new TimeSheetDialog(mContext, start,
                    dateFormat);
            dialog.builder().setCancelable(true)
                    .setButtonColor(getResources().getColor(R.color.title_text_color))
                    .setTitle(startTitle).setCanceledOnTouchOutside(true)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Taken only on confirm. Cancelling or touching outside leaves start
                            // and its label unchanged.
                            start = dialog.getDate();
                            startView.setText(start);
                            dialog.dismiss();
                        }
                    }).show();
        } else if (type == 2) {
            final TimeSheetDialog dialog = new TimeSheetDialog(mContext, end,
                    dateFormat);
            dialog.builder().setCancelable(true)
                    .setButtonColor(getResources().getColor(R.color.title_text_color))
                    .setTitle(endTitle).setCanceledOnTouchOutside(true)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Same as the start dialog, but for end. The two times are never
                            // checked against each other, so an end before the start is kept.
                            end = dialog.getDate();
                            endView.setText(end);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

}
