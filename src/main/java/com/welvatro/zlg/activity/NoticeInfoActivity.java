/*
 * Shows one message passed in as the Serializable extra "notice": the sender's nickname, the date,
 * the text, and an avatar that imageWorker loads from the notice's address. It makes no network
 * calls, so the five callbacks are empty.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Notice;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

/**
 * 系统消息详情（NoticeAdapter 已将其标为已读）
 */
public class NoticeInfoActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private ImageView avatar;
	private TextView nickname;
	private TextView date;
	private TextView content;

	private Notice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_noticeinfo);
		super.onCreate(savedInstanceState);
		// Null when the intent carries no "notice" extra; then nothing is filled in and only the
		// title bar works.
		if (notice != null) {
			nickname.setText(notice.getNickname());
			// The date line shows the notice's regdate just as it arrives, with no formatting.
			date.setText(notice.getRegdate());
			content.setText(notice.getContent());
			try {
				// An avatar text that is not a valid URL throws here and is caught below, which
				// leaves the image view as the layout draws it.
				imageWorker.loadImage(new XtomImageTask(avatar, new URL(notice.getAvatar()), mContext));
			} catch (MalformedURLException e) {
				// no avatar: the view stays empty
			}
		}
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
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		avatar = (ImageView) findViewById(R.id.avatar);
		nickname = (TextView) findViewById(R.id.nickname);
		date = (TextView) findViewById(R.id.date);
		content = (TextView) findViewById(R.id.content);
	}

	@Override
	protected void getExras() {
		notice = (Notice) mIntent.getSerializableExtra("notice");
	}

	@Override
	protected void setListener() {
		titleText.setText("消息详情");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
