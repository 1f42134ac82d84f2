// Stand-in for the ShareSDK, written from the project's callers (not the real SDK); it shares nothing.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import cn.sharesdk.framework.PlatformActionListener;

/**
 * The share menu. show() opens a plain list dialog of the custom items added with
 * setCustomerLogo; tapping one calls its listener. There are no share platforms, so the share
 * parameters and the callback are kept but never used.
 */
public class OnekeyShare {
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private final List<String> labels = new ArrayList<String>();
	private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setTheme(OnekeyShareTheme theme) {
		params.put("theme", theme);
	}

	public void setDialogMode() {
		params.put("dialogMode", true);
	}

	public void setCallback(PlatformActionListener callback) {
		params.put("callback", callback);
	}

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
			View.OnClickListener listener) {
		labels.add(label);
		listeners.add(listener);
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setItems(labels.toArray(new String[labels.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener gets the tapped row, or the list when the row is not laid out.
						ListView list = ((AlertDialog) dialog).getListView();
						View row = list.getChildAt(which - list.getFirstVisiblePosition());
						listeners.get(which).onClick(row != null ? row : list);
					}
				}).show();
	}
}
