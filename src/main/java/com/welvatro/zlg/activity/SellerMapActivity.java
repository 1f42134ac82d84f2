/*
 * Shows one shop, passed in as the Serializable extra "merchant", by its name and address and as a
 * marker on an AMap map. The MapView receives the activity's creation state before its map is
 * taken. showShop then centres the camera at zoom 16 on the shop's position and adds a marker with
 * the shop name and the location2 icon. It makes no network calls, so the five callbacks are
 * empty.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.R;
import com.welvatro.zlg.model.Shops;

/**
 * 商家位置：地图上标出店铺
 */
public class SellerMapActivity extends BaseActivity {
	private ImageButton titleLeft;
	private TextView titleText;
	private TextView nameText;
	private TextView addressText;
	private MapView mapView;
	private AMap aMap;

	private Shops shop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sellermap);
		super.onCreate(savedInstanceState);
		// The map view has to receive onCreate before getMap is used, so this call must stay ahead
		// of the next line.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		showShop();
	}

	private void showShop() {
		// With no shop extra, the text and the map stay as the layout sets them.
		if (shop == null) {
			return;
		}
		nameText.setText(shop.getName());
		addressText.setText(shop.getAddress());
		try {
			// lat and lng arrive as text. A null or non-numeric value makes parseDouble throw; the
			// catch below logs it, and the map gets no camera move and no marker. For example, lat
			// "31.23" and lng "121.47" centre the map on that point.
			LatLng latLng = new LatLng(Double.parseDouble(shop.getLat()),
					Double.parseDouble(shop.getLng()));
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
			aMap.addMarker(new MarkerOptions().position(latLng)
					.title(shop.getName())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.location2)));
		} catch (Exception e) {
			// no usable position: the name and address are still shown
			log_i("shop position: " + e);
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
		nameText = (TextView) findViewById(R.id.name);
		addressText = (TextView) findViewById(R.id.address);
		mapView = (MapView) findViewById(R.id.mapView);
	}

	@Override
	protected void getExras() {
		shop = (Shops) mIntent.getSerializableExtra("merchant");
	}

	@Override
	protected void setListener() {
		titleText.setText("商家位置");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
