/*
 * Lets the user rate a bill with three star ratings, a text of up to 140 characters and up to four
 * photos, then posts the rating and uploads the photos. Photos from the camera or the album screen
 * are compressed in a background task, added to images and shown as removable thumbnails in
 * llAddImage. Commit sends REPLY_ADD; its success handler stores reply_id and starts the upload
 * chain. Each FILE_UPLOAD success sends the next photo until images is empty, then the screen
 * finishes after a short delay.
 */
package com.welvatro.zlg.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.uu.view.ActionSheetDialog;
import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Bill;
import com.welvatro.zlg.model.ReplyAdd;
import com.welvatro.zlg.model.User;
import com.welvatro.zlg.view.UURatingBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

/**
 * 商品评论
 *
 */
public class GoodsCommentActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton titleLeft; // 顶部左边
	private TextView titleText; // 顶部中间
	private UURatingBar ratingBarAttitude; // 服务态度
	private TextView tvAtttitudeScore; // 服务态度分数
	private UURatingBar ratingBarSpeed; // 发货速度
	private TextView tvSpeedScore; // 发货速度分数
	private UURatingBar ratingBarQuality; // 产品质量
	private TextView tvQualityScore; // 产品质量分数
	private EditText editText; // 编辑框
	private TextView tvNum; // 字数
	private LinearLayout llAddImage; // 添加的图片
	private TextView tvImageHint; // 图片提示
	private Button btnCommit; // 提交

	/**
	 * Starts the camera or album screen with the two request codes below; album() is overridden to
	 * open AlbumActivity instead.
	 */
	private HemaImageWay imageWay;

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	/**
	 * Paths of compressed copies, not of the originals. The list drives the thumbnails and later
	 * serves as the upload queue, which fileUpload drains from the front.
	 */
	private ArrayList<String> images = new ArrayList<>();
	private Bill bill;
	/**
	 * Position sent with each upload. It starts at 0 and rises by one per call, so a second photo
	 * goes up with "1".
	 */
	private Integer orderby = 0;
	/**
	 * These defaults match the setStar(5) calls in setListener, so an untouched bar still submits
	 * 5.
	 */
	private int starsAttitude = 5;
	private int starsSpeed = 5;
	private int starsQuality = 5;
	/**
	 * Set from the REPLY_ADD response and sent with every photo upload, so uploads can only start
	 * after the rating is saved.
	 */
	private String reply_id;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goods_commit);
		user = getApplicationContext().getCurrentUser();
		super.onCreate(savedInstanceState);

		imageWay = new HemaImageWay(mContext, REQUEST_ALBUM, REQUEST_CAMERA) {
			@Override
			public void album() {
				Intent it = new Intent(mContext, AlbumActivity.class);
				int size = images.size();
				// Asks only for the slots still free out of four. For example, with one photo
				// already added the album allows 3 more.
				it.putExtra("limitCount", 4 - size);
				it.putExtra("model", 1);
				startActivityForResult(it, albumRequestCode);
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Removes the compressed temp files still held in images when the screen goes away.
		deleteCompressPics();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks fall through, so nothing is compressed or added.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				camera();
				break;
			case REQUEST_ALBUM:
				album(data);
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 拍照返回
	 */
	private void camera() {
		// imageWay keeps the path of the photo it asked the camera to write; compression runs off
		// the UI thread.
		String imagepath = imageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}

	/**
	 * 相册返回
	 *
	 * @param data
	 *            数据
	 */
	private void album(Intent data) {
		if (data != null) {
			// The album screen returns plain file paths under "images". Each path gets its own
			// task, so thumbnails appear in the order the tasks finish.
			ArrayList<String> imgList = data.getStringArrayListExtra("images");
			if (imgList != null) {
				for (String img : imgList) {
					log_i(img);
					new CompressPicTask().execute(img);
				}
			}
		}
	}

	/**
	 * 系统相册
	 * @param data 数据
     */
	private void albumSystem(Intent data) {
		// 选取照片
		if (data != null) {
			Uri selectedImageUri = data.getData();
			// Resolves the picked content Uri to a file path by reading the DATA column from a
			// loader cursor, then compresses that file like the other sources.
			final String[] proj = {MediaStore.Images.Media.DATA};
			final CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
				@Override
				public void onLoadComplete(Loader<Cursor> completedLoader, Cursor cursor) {
					int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
					cursor.moveToFirst();
					String imagepath = cursor.getString(columnIndex);
					new CompressPicTask().execute(imagepath);
					loader.stopLoading();
					cursor.close();
				}
			});
			loader.startLoading();
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only the rating and upload requests show a progress dialog; callAfterDataBack closes it
		// for the same two.
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片");
			break;
		case REPLY_ADD:
			showProgressDialog("正在保存帖子内容");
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
		case FILE_UPLOAD:
		case REPLY_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 上传图片
	 */
	private void fileUpload() {
		// Takes the head of the queue; callers check that images is not empty first. With queue
		// [a, b], this sends a at position orderby, then leaves [b] for the next success callback.
		String imagePath = images.get(0);
		getNetWorker().fileUpload(user.getToken(), "15", reply_id, "0", orderby + "", "无", imagePath);
		orderby++;
		// Removes the first entry equal to the path, which is the head just sent.
		images.remove(imagePath);
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
											HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case REPLY_ADD:
			@SuppressWarnings("unchecked")
			HemaArrayResult<ReplyAdd> rResult = (HemaArrayResult<ReplyAdd>) baseResult;
			if (rResult != null && rResult.getObjects() != null) {
				// Only the first returned object is read for the new reply id.
				reply_id = rResult.getObjects().get(0).getReply_id();
				// With no photos the flow ends here: a thanks dialog, then RESULT_OK and finish
				// after 1.5 seconds.
				if (images.size() > 0) {
					fileUpload();
				} else {
					showTextDialog("感谢您的评价！\n(●'◡'●)");
					titleText.postDelayed(new Runnable() {
						@Override
						public void run() {
							setResult(RESULT_OK);
							finish();
						}
					}, 1500);

				}
			}
			break;
		case FILE_UPLOAD:
			// Each finished upload triggers the next, so photos go up one at a time in list order
			// until the queue is empty.
			if (images.size() > 0) {
				fileUpload();
			} else {
				showTextDialog("感谢您的评价！\n(●'◡'●)");
				titleText.postDelayed(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK);
						finish();
					}
				}, 2000);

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
		case REPLY_ADD:
			// A rejected rating keeps the screen open so the user can try again.
			showTextDialog("评论失败\n" + baseResult.getMsg());
			break;
		case FILE_UPLOAD:
			// The rating was already saved at this point, so the screen still returns RESULT_OK
			// after the message and drops the remaining photos.
			showTextDialog("上传图片失败\n" + baseResult.getMsg());
			titleText.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 1500);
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
		case REPLY_ADD:
			showTextDialog("评论失败");
			break;
		case FILE_UPLOAD:
			// Same idea as a rejected upload: the text reports the rating as saved and the screen
			// closes with RESULT_OK.
			showTextDialog("评论成功！\n但图片上传失败");
			titleText.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 2000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleLeft = (ImageButton) this.findViewById(R.id.button_title_left);
		titleText = (TextView) this.findViewById(R.id.text_title);
		ratingBarAttitude = (UURatingBar)this.findViewById(R.id.ratingBar_attitude);
		tvAtttitudeScore = (TextView) findViewById(R.id.tv_atttitude_score);
		ratingBarSpeed = (UURatingBar)this.findViewById(R.id.ratingBar_speed);
		tvSpeedScore = (TextView) findViewById(R.id.tv_speed_score);
		ratingBarQuality = (UURatingBar)this.findViewById(R.id.ratingBar_quality);
		tvQualityScore = (TextView) findViewById(R.id.tv_quality_score);
		editText = (EditText) findViewById(R.id.editText);
		tvNum = (TextView) findViewById(R.id.tv_num);
		llAddImage = (LinearLayout) findViewById(R.id.ll_add_image);
		tvImageHint = (TextView) findViewById(R.id.tv_image_hint);
		btnCommit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void getExras() {
		// Without a bill there is nothing to rate, so the screen shows a message and closes after
		// 1.5 seconds.
		bill = (Bill) mIntent.getSerializableExtra("bill");
		if (bill == null) {
			showTextDialog("数据获取失败");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1500);
		}
	}

	@Override
	protected void setListener() {
		titleText.setText("评价");
		titleLeft.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		// The 140-character limit here matches the total shown by the counter in
		// TextChangeListener.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		editText.addTextChangedListener(new TextChangeListener());
		/** 服务态度 */
		ratingBarAttitude.setStar(5);
		ratingBarAttitude.setOnRatingChangeListener(new UURatingBar.OnRatingChangeListener() {

			@Override
			public void onRatingChange(int RatingCount) {
				// The stars fields start at the five stars shown and change only here.
				starsAttitude = RatingCount;
				// The bar only reports whole stars, so the label reads, for example, "4.0分".
				tvAtttitudeScore.setText(starsAttitude + ".0分");
			}
		});

		/** 发货速度 */
		ratingBarSpeed.setStar(5);
		ratingBarSpeed.setOnRatingChangeListener(new UURatingBar.OnRatingChangeListener() {

			@Override
			public void onRatingChange(int RatingCount) {
				starsSpeed = RatingCount;
				tvSpeedScore.setText(starsSpeed + ".0分");
			}
		});

		/** 产品质量 */
		ratingBarQuality.setStar(5);
		ratingBarQuality.setOnRatingChangeListener(new UURatingBar.OnRatingChangeListener() {

			@Override
			public void onRatingChange(int RatingCount) {
				starsQuality = RatingCount;
				tvQualityScore.setText(starsQuality + ".0分");
			}
		});
		tvImageHint.setOnClickListener(this);
	}

	/**
	 * 删除的压缩图片
	 */
	private void deleteCompressPics() {
		for (String s : images) {
			File f = new File(s);
			f.delete();
		}
	}

	/**
	 * 文本改变监听
	 *
	 */
	private class TextChangeListener implements TextWatcher {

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
			// Shows the current length against the limit, for example "12/140" after twelve
			// characters.
			tvNum.setText(new StringBuilder().append(s.toString().length())
					.append("/").append(140));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_image_hint:
			showPic();
			break;
		case R.id.btn_commit:
			String content = editText.getText().toString();
			// Empty text is rejected before any request is sent.
			if (isNull(content)) {
				showTextDialog("请输入内容");
				return;
			}
			if (null != user) {
				// The three star counts go out as decimal strings along with the bill id and text;
				// without a current user nothing is sent.
				getNetWorker().replyAdd(user.getToken(), "1", bill.getId(),
						starsAttitude + "", starsSpeed + "", starsQuality + "",
						content);
			}
			break;
		case R.id.button_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	public void showPic() {
		new ActionSheetDialog(mContext).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						imageWay.camera();
					}
				}).addSheetItem("从相册打开", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				imageWay.album();
			}
		}).show();
	}

	/**
	 * 刷新所有图片
	 */
	private void freshAllImage() {
		// Rebuilds every thumbnail in list order; callers clear llAddImage first so items are not
		// doubled.
		for (int i = 0; i < images.size(); i++) {
			setImages(images.get(i));
		}
	}

	private void setImages(String path) {
		// Inflated with no parent because setItem adds the view to llAddImage itself.
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_add_image, null);
		ItemViewHolder ivHolder = new ItemViewHolder();
		itemFindView(view, ivHolder);
		setItem(path, view, ivHolder);
	}

	/**
	 * 查找控件
	 *
	 * @param view
	 *            根布局
	 * @param ivHolder
	 *            holder
	 */
	private void itemFindView(View view, ItemViewHolder ivHolder) {
		ivHolder.imageview = (ImageView) view.findViewById(R.id.imageview);
		ivHolder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
	}

	/**
	 * 设置所有控件
	 *
	 * @param path
	 *            图片路径
	 * @param view
	 *            根布局
	 * @param ivHolder
	 *            holder
	 */
	private void setItem(final String path, View view, ItemViewHolder ivHolder) {
		imageWorker.loadImage(new XtomImageTask(ivHolder.imageview, path,
				mContext));
		ivHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing one photo clears the whole row and redraws the rest. The add hint comes
				// back because fewer than four photos remain.
				images.remove(path);
				llAddImage.removeAllViews();
				tvImageHint.setVisibility(View.VISIBLE);
				freshAllImage();
			}
		});
		llAddImage.addView(view);
	}

	/**
	 * 压缩当前图片
	 *
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step finishes.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				// Writes a compressed copy into the app's temp file directory and returns its
				// path; the source file stays where it is.
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						3000, 640, 100, savedir, mContext);
			} catch (IOException e) {
				// Result code 1 marks an IO failure and 0 marks success; onPostExecute switches on
				// these.
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");

		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
				case 0:
					images.add(compressPath);
					// Hides the add hint once four photos are held, the same cap the album screen
					// uses. For example, the fourth photo makes the size 4, which is more than 3.
					if (images.size() > 3) {
						tvImageHint.setVisibility(View.GONE);
					}
					setImages(compressPath);
					break;
				case 1:
					showTextDialog("图片压缩失败");
					break;

				default:
					break;
			}

		}
	}

	/**
	 * 图片item holder
	 *
	 */
	private class ItemViewHolder {
		/**
		 * References into one inflated thumbnail item: the image itself and its delete button.
		 */
		private ImageView imageview;
		private ImageView iv_delete;
	}

}
