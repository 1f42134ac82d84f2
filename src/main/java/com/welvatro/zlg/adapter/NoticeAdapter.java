/*
 * Binds a list of Notice objects to listitem_notice rows inside an XtomListView, and shows an
 * empty-state view when the list is empty. getView inflates or reuses a row, then setData fills
 * it, queues a rounded avatar load on the list view and attaches a click and a long-press handler.
 * A click reports the notice through the host BaseActivity's network worker with the current
 * user's token, then opens an order detail or a notice screen. A confirmed long press sends the
 * same kind of request. Both handlers overwrite the public notice field, which setNotice also
 * writes.
 */
package com.welvatro.zlg.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.R;
import com.welvatro.zlg.activity.NoticeInfoActivity;
import com.welvatro.zlg.activity.OrderDtlActivity;
import com.welvatro.zlg.model.Notice;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.view.XtomListView;

public class NoticeAdapter extends HemaAdapter {
	private Context mContext;
	private ArrayList<Notice> notices;
	private XtomListView listview;
	public Notice notice;
	HemaButtonDialog dialog;
	/**
	 * The list is stored by reference, so the caller's later changes to it appear once the list is
	 * redrawn.
	 */
	public NoticeAdapter(Context mContext, ArrayList<Notice> notices,
			XtomListView listview) {
		super(mContext);
		this.mContext = mContext;
		this.notices = notices;
		this.listview = listview;
	}
	
	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	@Override
	public int getCount() {
		// An empty list still yields one row so getView can return the empty view; for example 0
		// notices give a count of 1, and 3 notices give 3.
		return notices.size() == 0 ? 1 : notices.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not looked up through getItem or getItemId; each row carries its Notice as its
		// plain view tag instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (notices.size() == 0) {
			return getEmptyView(parent);
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_notice, null);
			ViewHolder holder = new ViewHolder();
			findView(convertView, holder);
			// The holder goes under the keyed tag TAG_VIEWHOLDER because setData puts the Notice
			// in the view's plain tag, and both must live on the same view.
			convertView.setTag(R.id.TAG_VIEWHOLDER, holder);
		}
		setData(position, convertView);
		return convertView;
	}
	
	private void setData(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView
				.getTag(R.id.TAG_VIEWHOLDER);
		 Notice notice = notices.get(position);
		 XtomImageTask iTask;
		try {
			// The avatar is requested at 180 by 180 and queued on the list view under this row's
			// position with index 0; on a malformed URL no task is queued, and the text fields
			// below are still filled.
			iTask = new ImageTask(holder.avatar,new URL(notice.getAvatar()), mContext, new XtomImageTask.Size(180, 180));
			listview.addTask(position, 0, iTask);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		holder.nickname.setText(notice.getNickname());
		holder.date.setText(notice.getRegdate());
		holder.content.setText(notice.getContent());
		// Looktype "1" shows the point marker; both branches set visibility because a reused row
		// may still show the previous notice's state.
		if ("1".equals(notice.getLooktype())) {
			holder.point.setVisibility(View.VISIBLE);
		}else {
			holder.point.setVisibility(View.GONE);
		}
		convertView.setTag(notice);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Notice comes from the clicked view's tag, so a reused row acts on the notice
				// bound to it last. mContext must be a BaseActivity and a current user must exist,
				// or this call throws.
				NoticeAdapter.this.notice = (Notice) v.getTag();
				((BaseActivity) mContext).getNetWorker().noticeOperate(BaseApplication.getInstance()
						.getCurrentUser().getToken(), NoticeAdapter.this.notice.getId(), "1", "sb", "1");
				// Keytype "2" opens OrderDtlActivity with keyid as the "id" extra; any other
				// keytype, including null, opens NoticeInfoActivity with the whole Notice, so
				// Notice must be Serializable or Parcelable to go into the Intent.
				Intent intent;
				// 订单
				if ("2".equals(NoticeAdapter.this.notice.getKeytype())) {
					intent = new Intent(mContext, OrderDtlActivity.class);
					intent.putExtra("id", NoticeAdapter.this.notice.getKeyid());
				// 系统消息
				}else {
					intent = new Intent(mContext, NoticeInfoActivity.class);
					intent.putExtra("notice",NoticeAdapter.this.notice);
				}
				mContext.startActivity(intent);
			}
		});
		
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Confirming this dialog sends operation "3" for the notice; a plain click sends
				// "1". The long press is consumed, so no click follows it.
				NoticeAdapter.this.notice = (Notice) v.getTag();
				// A new dialog is built on each long press and kept in the dialog field; the
				// request is sent only from the right button, after the dialog is cancelled, and
				// the left button only closes it.
				dialog = new HemaButtonDialog(mContext);
				dialog.setText("确定要删除该信息？");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("确定");
				dialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
					
					@Override
					public void onRightButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						((BaseActivity) mContext).getNetWorker().noticeOperate(BaseApplication.getInstance()
								.getCurrentUser().getToken(), NoticeAdapter.this.notice.getId(), "1", "sb", "3");
					}
					
					@Override
					public void onLeftButtonClick(HemaButtonDialog dialog) {
						dialog.cancel();
						
					}
				});
				return true;
			}
		});
		

	}

	private void findView(View convertView, ViewHolder holder) {
		holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
		holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
		holder.date = (TextView) convertView.findViewById(R.id.date);
		holder.content = (TextView) convertView.findViewById(R.id.content);
		holder.point = (ImageView) convertView.findViewById(R.id.point);
	}
	
	private class ViewHolder {
		private ImageView avatar;
		private TextView nickname;
		private TextView date;
		private TextView content;
		private ImageView point;
	}
	/**
	 * Loads images the same way as its base class, but passes each bitmap through
	 * XtomImageUtil.getRoundedCornerBitmap with radius 500 before it is set on the view; this
	 * adapter uses only the URL constructor.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String path, Object context,
				Size size) {
			super(imageView, path, context, size);
		}

		public ImageTask(ImageView imageView, URL url, Object context, Size size) {
			super(imageView, url, context, size);
		}

		@Override
		public void setBitmap(Bitmap bitmap) {
			bitmap = XtomImageUtil.getRoundedCornerBitmap(bitmap, 500);
			super.setBitmap(bitmap);
		}

	}
}
