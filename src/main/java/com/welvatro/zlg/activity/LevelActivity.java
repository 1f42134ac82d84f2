/*
 * Shows the signed-in user's client level: it requests the level with the user's token, then fills
 * in the avatar, user name, scores, a progress bar and medal or trophy icons from the first
 * returned record. The request starts in onCreate through getClientLevel, and the network
 * callbacks act only on LEVEL_GET tasks. Before the request a progress dialog appears, and
 * afterwards it is dismissed. A success result goes to setData, which then calls setLevelProgress
 * and setLevelImage. An empty result or a failure shows a message and closes the screen after 1.5
 * seconds.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.CreditScoreAdapter;
import com.welvatro.zlg.model.ClientLevel;
import com.welvatro.zlg.model.CreditScore;
import com.welvatro.zlg.model.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 客户等级界面
 */
public class LevelActivity extends BaseActivity {
	/**
	 * Holds the first record from the LEVEL_GET response; setData and setLevelImage read it, and
	 * they only run after a success with a non-null record.
	 */
	private ClientLevel level;
	private User user;
	private ArrayList<CreditScore> records = new ArrayList<CreditScore>();
	private CreditScoreAdapter adapter;
	private ImageButton titleLeft, titleRight;
	private TextView titleText;
	private RoundedImageView ivAvatar;
	private ImageView ivLevel1, ivLevel2, ivLevel3;
	private TextView tvPhone, tvCurentScore, tvTotalScore, tvInfo;
	private ImageView ivProgressBack, ivProgressFront;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_level);
		// getClientLevel below depends on this value; if there is no current user, no request is
		// sent and the screen keeps its layout defaults.
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);

		getClientLevel();
	}

	public void getClientLevel() {
		if (user != null) {
			// The result comes back asynchronously through the callBack methods, keyed on
			// LEVEL_GET.
			getNetWorker().clientLevel(user.getToken());
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LEVEL_GET:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LEVEL_GET:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LEVEL_GET:
			// The cast relies on the LEVEL_GET response always being parsed as an array of
			// ClientLevel.
			HemaArrayResult<ClientLevel> iResult = (HemaArrayResult<ClientLevel>) baseResult;
			ArrayList<ClientLevel> array = iResult.getObjects();
			// Only the first object is used. An empty list or a null first entry is handled as a
			// failed fetch.
			level = array.isEmpty() ? null : array.get(0);
			if (level == null) {
				showTextDialog("获取信息失败\n");
				// The finish is posted on titleText with a delay so the message stays visible for
				// 1500 ms before the screen closes; titleText must already be bound by findView.
				titleText.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1500);
				// Returning here keeps setData from dereferencing the null level.
				return;
			}
			setData();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LEVEL_GET:
			// The server's own message is appended so the user sees the reason for the rejection.
			showTextDialog("获取信息失败\n" + baseResult.getMsg());
			titleText.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case LEVEL_GET:
			// Reached when the request itself did not complete, as opposed to the server rejecting
			// it above.
			showTextDialog("获取账户信息失败");
			titleText.postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 1500);
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (ImageButton) findViewById(R.id.button_title_right1);
		ivAvatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		ivLevel1 = (ImageView) findViewById(R.id.iv_level_1);
		ivLevel2 = (ImageView) findViewById(R.id.iv_level_2);
		ivLevel3 = (ImageView) findViewById(R.id.iv_level_3);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		ivProgressBack = (ImageView) findViewById(R.id.iv_back);
		ivProgressFront = (ImageView) findViewById(R.id.iv_front);
		tvCurentScore = (TextView) findViewById(R.id.tv_curent_score);
		tvTotalScore = (TextView) findViewById(R.id.tv_total_score);
		tvInfo = (TextView) findViewById(R.id.tv_info);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		// setListener uses fields bound in findView, so it has to run after it.
		titleText.setText("我的等级");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setImageDrawable(getResources().getDrawable(R.drawable.title_info));
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The info button opens AboutUsActivity, passing the page key and title as extras.
				Intent itWeb = new Intent(mContext, AboutUsActivity.class);
				itWeb.putExtra("path", "viplevel");
				itWeb.putExtra("title", "会员等级说明");
				startActivity(itWeb);
			}
		});
		ivAvatar.setCornerRadius(1000);
	}

	private void setData() {
		try {
			// A malformed avatar URL is only logged; the text fields and icons below are still
			// filled.
			imageWorker.loadImage(new XtomImageTask(ivAvatar, new URL(
					level.getAvatar()), mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		tvPhone.setText(level.getUsername());
		int score = 0;
		// An empty score is shown as 0 rather than parsed.
		if (!isNull(level.getScore())) {
			score = Integer.parseInt(level.getScore());
		}
		tvCurentScore.setText(score + "/");

		int total = 0;
		if (!isNull(level.getTotal_score())) {
			total = Integer.parseInt(level.getTotal_score());
		}
		tvTotalScore.setText(total + "");
		setLevelProgress(score, total);
		// Remaining points are total minus score, e.g. a total of 100 and a score of 30 give 70.
		tvInfo.setText("还差" + (total - score) + "点成长值升级到下一级");
		setLevelImage();
	}

	/**
	 * The level value 1–6 selects one drawable, medals for 1–3 and trophies for 4–6. The count num
	 * (1–3) decides how many of the three icons show that same drawable. Any other level leaves
	 * imgId at 0, and any other count shows no icon.
	 */
	private void setLevelImage() {
		int num = Integer.parseInt(level.getNum());// 层数
		int imgId = 0;// 图片id
		int type = Integer.parseInt(level.getLevel());// 类型
		switch (type) {
		case 1:
			imgId = R.drawable.medal_1;
			break;
		case 2:
			imgId = R.drawable.medal_2;
			break;
		case 3:
			imgId = R.drawable.medal_3;
			break;
		case 4:
			imgId = R.drawable.trophy_1;
			break;
		case 5:
			imgId = R.drawable.trophy_2;
			break;
		case 6:
			imgId = R.drawable.trophy_3;
			break;
		}
		// Icons are turned on cumulatively, so a count of 2 shows the first and second icons.
		if (num == 1) {
			ivLevel1.setImageResource(imgId);
			ivLevel1.setVisibility(View.VISIBLE);
		} else if (num == 2) {
			ivLevel1.setImageResource(imgId);
			ivLevel1.setVisibility(View.VISIBLE);
			ivLevel2.setImageResource(imgId);
			ivLevel2.setVisibility(View.VISIBLE);
		} else if (num == 3) {
			ivLevel1.setImageResource(imgId);
			ivLevel1.setVisibility(View.VISIBLE);
			ivLevel2.setImageResource(imgId);
			ivLevel2.setVisibility(View.VISIBLE);
			ivLevel3.setImageResource(imgId);
			ivLevel3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置等级进度条
	 */
	private void setLevelProgress(int score, int total) {
		// The bar is 160dp wide; the front image is shifted right by score*length/total. For
		// example, at density 2 the width is 320px, and a score of 30 out of 100 gives a 96px
		// margin. Multiplying before dividing keeps integer precision, and a total of 0 gives 0
		// instead of dividing by zero.
		int length = BaseUtil.dip2px(mContext, 160);
		int frontLeft = total > 0 ? score * length / total : 0;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivProgressFront
				.getLayoutParams();
		lp.leftMargin = frontLeft;
		ivProgressFront.setLayoutParams(lp);
	}
}
