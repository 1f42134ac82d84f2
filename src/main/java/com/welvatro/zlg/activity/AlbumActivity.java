/*
 * Lists the device's pictures grouped by folder and lets the user pick from them. onCreate fills
 * dirs from MediaStore through loadImages, then opens the folder with the most pictures in an
 * AlbumAdapter. Tapping the folder label swaps the adapter to another folder in place. The picked
 * paths come from the adapter's mSelectedImage and go back to the caller through selectOK, while
 * model and limitCount, read in getExras, shape the title bar and the adapter.
 */
package com.welvatro.zlg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.AlbumAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册：手机中的图片，按所在文件夹显示
 */
public class AlbumActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private Button titleRight;
	private GridView gridView;
	private TextView chooseDir;

	/** 0 picks one image and returns at once; 1 picks several and returns on "完成". Read by AlbumAdapter. */
	public int model;
	/**
	 * Read from the "limitCount" extra, 0 when absent, and handed to the adapter unchanged.
	 */
	private int limitCount;

	/** Folder path -> file names of its pictures, in MediaStore order (newest first). */
	private LinkedHashMap<String, ArrayList<String>> dirs = new LinkedHashMap<String, ArrayList<String>>();
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because gridView is already bound when
		// super.onCreate returns, so the view lookups run inside it.
		setContentView(R.layout.activity_album);
		super.onCreate(savedInstanceState);
		loadImages();
		String dir = null;
		// Starting below any real count lets the first folder win the first comparison. The strict
		// > keeps the earlier folder on a tie, e.g. A with 5 and B with 5 picks A, whose newest
		// picture is newer.
		int max = -1;
		// The folder with the most pictures is shown first.
		for (String d : dirs.keySet()) {
			if (dirs.get(d).size() > max) {
				max = dirs.get(d).size();
				dir = d;
			}
		}
		// With no pictures dir stays null, so the adapter gets an empty list and showDir shows the
		// no-pictures text.
		adapter = new AlbumAdapter(mContext, dir == null ? new ArrayList<String>() : dirs.get(dir),
				dir, limitCount);
		gridView.setAdapter(adapter);
		showDir(dir);
	}

	/**
	 * Reads every picture path from MediaStore.Images and groups the files by folder.
	 */
	private void loadImages() {
		Cursor cursor = null;
		try {
			// Only the path column is read, newest change first. Because dirs keeps insertion
			// order, folders are listed in the order of their newest picture.
			cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (isNull(path)) {
					continue;
				}
				File file = new File(path);
				String parent = file.getParent();
				if (parent == null) {
					continue;
				}
				ArrayList<String> names = dirs.get(parent);
				if (names == null) {
					names = new ArrayList<String>();
					dirs.put(parent, names);
				}
				names.add(file.getName());
			}
		} catch (Exception e) {
			// A failed query is only logged: whatever was grouped before the failure stays in
			// dirs, and the screen opens with it.
			log_i("album query failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void showDir(String dir) {
		if (dir == null) {
			chooseDir.setText("没有图片");
		} else {
			// The label is the last part of the path plus the count, e.g. a Camera folder holding
			// 12 files gives Camera（12张）.
			chooseDir.setText(new File(dir).getName() + "（" + dirs.get(dir).size() + "张）");
		}
	}

	/**
	 * Returns the chosen paths to the caller under "images".
	 */
	public void selectOK() {
		Intent it = new Intent();
		it.putStringArrayListExtra("images", adapter.mSelectedImage);
		setResult(RESULT_OK, it);
		finish();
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
		titleRight = (Button) findViewById(R.id.button_title_right);
		gridView = (GridView) findViewById(R.id.gridview);
		chooseDir = (TextView) findViewById(R.id.choose_dir);
	}

	@Override
	protected void getExras() {
		// Both extras default to 0, so a caller that sends neither gets single-pick mode.
		limitCount = mIntent.getIntExtra("limitCount", 0);
		model = mIntent.getIntExtra("model", 0);
	}

	@Override
	protected void setListener() {
		titleText.setText("相册");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (model == 1) {
			titleRight.setText("完成");
			titleRight.setVisibility(View.VISIBLE);
			titleRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectOK();
				}
			});
		} else {
			titleRight.setVisibility(View.GONE);
		}
		chooseDir.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no pictures were found there is nothing to choose, so no dialog opens.
				if (dirs.isEmpty()) {
					return;
				}
				// The keys are copied into a list so the dialog's item index maps back to a folder
				// path. The label array built next uses the same order.
				final ArrayList<String> paths = new ArrayList<String>(dirs.keySet());
				String[] items = new String[paths.size()];
				for (int i = 0; i < items.length; i++) {
					items[i] = new File(paths.get(i)).getName() + "（" + dirs.get(paths.get(i)).size() + "张）";
				}
				new AlertDialog.Builder(mContext).setTitle("选择相册")
						.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String dir = paths.get(which);
								// The same adapter is reused: its folder and data are replaced,
								// and it is then told to redraw.
								adapter.setDirPath(dir);
								adapter.setDatas(dirs.get(dir));
								adapter.notifyDataSetChanged();
								showDir(dir);
							}
						}).show();
			}
		});
	}
}
