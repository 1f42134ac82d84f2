/*
 * Lets the user pick an address on an AMap map and returns it to the caller as the extras lng,
 * lat, province, city, area and address. The starting point comes from lat/lng extras or, if
 * either is missing, from a single network location fix. Map taps and a preset start point are
 * reverse-geocoded, and the part of the result after the township feeds a keyword POI search. Each
 * POI search, nearby within 2000 m or by keyword in the cached city code, refills an AdapterAddr
 * list; the selected row writes its coordinates and address into the activity's shared fields and
 * the address box, and the right title button sends whatever those fields hold at that moment.
 */
package com.welvatro.zlg.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseApplication;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;

/**
 * The activity is its own listener for clicks, location fixes, geocoding and POI searches, so
 * every asynchronous result lands in the callbacks below and writes the same shared fields.
 */
public class EditAddressMap extends BaseActivity implements OnClickListener,
		AMapLocationListener, OnGeocodeSearchListener, OnPoiSearchListener,
		OnMarkerClickListener {
	private FrameLayout titleLayout;
	private ImageButton titleBack;
	private TextView titleText;
	private Button titleRight;

	private MapView mapView;
	private String lng;
	private String lat;
	private String province;
	private String city;
	private String address;
	/**
	 * preLng and preLat hold the caller's starting point exactly as passed as extras; lng and lat
	 * hold the current choice.
	 */
	private String preLng;// 地图初始化
	private String preLat;// 地图初始化
	private String area;
	
	private LocationManagerProxy mLocationManagerProxy;
	private GeocodeSearch geocodeSearch;// 根据经纬度获取地址
	private AMap aMap;
	/**
	 * Starts true and nothing in this class changes it, so reverse-geocode results are always
	 * shortened and searched.
	 */
	private boolean simpleAddress = true;

	private EditText mapAddrEtSerach;
	private EditText mapAddrEtAddr;
	private ImageView mapAddrIvEdit, mapAddrIvLocation;
	private TextView map_addr_tv_serach;
	private AdapterAddr addrAdapter;
	private Query query;
	private ListView mapAddrListv;
	private LatLng latLng;// 标示位置
	/**
	 * At most one marker is shown; showMarker replaces it on each call.
	 */
	private Marker marker;
	private LinearLayout linearLayout1;
	private LinearLayout layout_address_edit;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views exist when findView looks them up;
		// the title fields used just below are only assigned in findView, so they must be filled
		// in by the time these lines run.
		setContentView(R.layout.activity_editaddressmap);
		super.onCreate(savedInstanceState);
		titleText.setText("详细地址");
		titleRight.setText("完成");
		titleRight.setVisibility(View.VISIBLE);

		mapView = (MapView) findViewById(R.id.mapView);
		// MapView must receive the activity's lifecycle calls, starting with this onCreate.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mapView.getMap();
		 aMap.setMyLocationEnabled(true);// 显示定位蓝点
		aMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				// Coordinates are kept as strings because they are returned as string extras.
				lng = latLng.longitude + "";
				lat = latLng.latitude + "";
				showMarker(latLng);
				// The reverse geocode runs asynchronously; its answer arrives in
				// onRegeocodeSearched.
				getAddress(latLng.latitude, latLng.longitude);
			}
		});

		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// startLocation later turns GPS off again and uses network positioning only.
		mLocationManagerProxy.setGpsEnable(true);

		geocodeSearch = new GeocodeSearch(this.getApplication());
		geocodeSearch.setOnGeocodeSearchListener(this);
		// init may start an asynchronous request, but its callbacks run later, so the empty
		// adapter set below is in place before any result replaces it.
		init();
		addrAdapter = new AdapterAddr(new ArrayList<PoiItem>());
		mapAddrListv.setAdapter(addrAdapter);
		mapAddrListv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Selecting a row also copies that row's coordinates and address into the activity
				// fields, through the adapter's notifyDataSetChanged.
				addrAdapter.select(position);
			}
		});
	}

	/**
	 * Chooses the starting point: with both extras present it centres at zoom 15, marks the point
	 * and reverse-geocodes it; otherwise it waits for a location fix.
	 */
	private void init() {
		if (isNull(preLat) || isNull(preLng)) {
			startLocation();
			return;
		}
		// The extras must be decimal strings such as "30.25"; anything else makes parseDouble
		// throw.
		double lat = Double.parseDouble(preLat);
		double lng = Double.parseDouble(preLng);
		this.lat = preLat;
		this.lng = preLng;
		getAddress(lat, lng);
		LatLng latLng = new LatLng(lat, lng);
		CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, 15);
		aMap.moveCamera(cu);
		showMarker(latLng);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates so the proxy no longer calls back into a destroyed activity.
		stopLocation();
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
		titleLayout = (FrameLayout) findViewById(R.id.title);
		titleBack = (ImageButton) findViewById(R.id.button_title_left);
		titleText = (TextView) findViewById(R.id.text_title);
		titleRight = (Button) findViewById(R.id.button_title_right);
		// From KitKat on, the title bar is made 50dp plus the status bar height, so its content
		// sits below the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			titleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,BaseUtil.getStatusBarHeight(mContext)
					+ BaseUtil.dip2px(mContext, 50)));
		} else{
			titleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					BaseUtil.dip2px(mContext, 50)));
		}
		
		mapView = (MapView) findViewById(R.id.mapView);
		mapAddrEtSerach = (EditText) findViewById(R.id.map_addr_et_serach);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		layout_address_edit = (LinearLayout) findViewById(R.id.layout_address_edit);

		mapAddrEtAddr = (EditText) findViewById(R.id.map_addr_et_addr);
		mapAddrIvEdit = (ImageView) findViewById(R.id.map_addr_iv_edit);

		mapAddrListv = (ListView) findViewById(R.id.map_addr_listv);
		mapAddrIvLocation = (ImageView) findViewById(R.id.map_addr_iv_location);
		map_addr_tv_serach = (TextView) findViewById(R.id.map_addr_tv_serach);
	}

	@Override
	protected void getExras() {
		// These extras use the same keys as the result sent back when the right title button is
		// pressed.
		preLng = mIntent.getStringExtra("lng");
		preLat = mIntent.getStringExtra("lat");
	}

	@Override
	protected void setListener() {
		titleBack.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		mapAddrIvLocation.setOnClickListener(this);
		map_addr_tv_serach.setOnClickListener(this);
		// The keyboard's search action runs the same search as the search text button.
		mapAddrEtSerach.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String k = mapAddrEtSerach.getText().toString();
					if (!isNull(k)) {
						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						queryKey(k.trim());
					} else
						XtomToastUtil.showShortToast(mContext, "请输入搜索关键字");

				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// These are separate if statements rather than an else-if chain; each view matches at most
		// one branch.
		if (v == titleBack)// 返回
			finish();
		if (v == titleRight) {
			// Fields never filled by a fix, a geocode or a selection are sent as null extras.
			Intent data = new Intent();
			data.putExtra("lng", lng);
			data.putExtra("lat", lat);
			data.putExtra("province", province);
			data.putExtra("city", city);
			data.putExtra("area", area);
			data.putExtra("address", address);
			setResult(RESULT_OK, data);
			finish();
		}
		if (v == mapAddrIvLocation) {
			// Uses a location cached on the application object; a successful fix in
			// onLocationChanged stores one there.
			AMapLocation location = getApplicationContext().getLocation();
			if (location != null) {
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						location.getLatitude(), location.getLongitude())));// 设置地图中心点
				queryRound(location);
			} else {
				// Without a cached location a new fix is requested, and onLocationChanged then
				// does the centring and nearby search.
				startLocation();
				XtomToastUtil.showShortToast(mContext, "正在定位");
			}
		}
		if (v == map_addr_tv_serach) {
			String k = mapAddrEtSerach.getText().toString();
			if (!isNull(k)) {
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				queryKey(k.trim());
			} else
				XtomToastUtil.showShortToast(mContext, "请输入搜索关键字");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Handles a single location fix: it fills the shared fields, caches the location and city code
	 * for later adapters and keyword searches, moves the map, stops further updates and starts a
	 * nearby POI search.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 means the fix succeeded; other fixes are ignored and updates keep
		// coming.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			lng = geoLng + "";
			lat = geoLat + "";
			city = amapLocation.getCity();
			province = amapLocation.getProvince();
			area = amapLocation.getDistrict();

			// This must come before the new AdapterAddr below, since the adapter reads the cached
			// location when constructed and then shows a current-location row first.
			BaseApplication.getInstance().setLocation(amapLocation);
			BaseApplication.getInstance().saveCityCode(
					amapLocation.getCityCode());

			showMarker(new LatLng(amapLocation.getLatitude(), amapLocation
					.getLongitude()));

			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					amapLocation.getLatitude(), amapLocation.getLongitude())));// 设置地图中心点
			// The zoom is set separately because changeLatLng only moves the centre.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
			mapAddrEtAddr.setText(amapLocation.getAddress());
			address = amapLocation.getAddress();
			// Resets the list to just the current-location row until the nearby search answers.
			addrAdapter = new AdapterAddr(new ArrayList<PoiItem>());
			mapAddrListv.setAdapter(addrAdapter);
			// Stopping here makes this a one-shot fix, even though the request asked for repeated
			// updates.
			stopLocation();
			queryRound(amapLocation);
		}
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		// stopLocation nulls the proxy, so a later start has to create a fresh one.
		if (mLocationManagerProxy == null) {
			BaseApplication application = BaseApplication.getInstance();
			mLocationManagerProxy = LocationManagerProxy
					.getInstance(application);
		}
		// The request below asks for network updates at least 5000 ms and 10 m apart.
		mLocationManagerProxy.setGpsEnable(false);
		// 设置定位监听
		// 网络定位，最短间隔5秒，最小距离10米
		mLocationManagerProxy.requestLocationData(
				"lbs", 5000, 10, this);
	
		XtomToastUtil.showShortToast(mContext, "正在定位");
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// Removing updates, then destroying, then nulling lets onDestroy call this again after an
		// earlier stop without harm.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}

	/**
	 * 根据经纬度获取地址
	 */
	private void getAddress(final Double mlat, final Double mLon) {
		LatLonPoint latLonPoint = new LatLonPoint(mlat, mLon);
		// Searches within 200 m of the point, with the coordinates given in the AMap system.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		geocodeSearch.getFromLocationAsyn(query);
	}

	/**
	 * Searches with no keyword, limited to the categories listed, within a 2000 m circle around
	 * the location; only the first page of at most 5 POIs is requested.
	 */
	private void queryRound(AMapLocation location) {
		// The query is kept in a field, but each search builds its own PoiSearch from it.
		query = new Query("", "地名地址信息|政府机构及社会团体|公司企业|商务住宅", "");
		query.setPageSize(5);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.setBound(new SearchBound(new LatLonPoint(location
				.getLatitude(), location.getLongitude()), 2000, true));
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * The keyword search is limited to the city code cached by the application, with the same
	 * first page of 5 results as the nearby search.
	 */
	private void queryKey(String key) {
		String cityCode = getApplicationContext().getCityCode();
		query = new Query(key, "", cityCode);
		query.setPageSize(5);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int resultCode) {
	}

	/**
	 * Turns a reverse-geocode result into the working address; with simpleAddress set it also
	 * updates province, city and area and searches for the shortened address.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
		if (regeocodeResult == null
				|| regeocodeResult.getRegeocodeAddress() == null
				|| regeocodeResult.getRegeocodeAddress().getFormatAddress() == null)
			return;
		address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
		// Any exception in this block is swallowed, leaving the fields as they were at the failing
		// step.
		if (simpleAddress) {
			try {
				String townString = regeocodeResult.getRegeocodeAddress()
						.getTownship();
				// Keeps the text after the township. For example, "ProvCityDistTownRoad 8" with
				// township "Town" splits into "ProvCityDist" and "Road 8", so address becomes
				// "Road 8". If the township does not occur, index 1 throws and address keeps the
				// full formatted text.
				address = address.split(townString)[1];// 取乡镇之后的部分
				province = regeocodeResult.getRegeocodeAddress().getProvince();
				city = regeocodeResult.getRegeocodeAddress().getCity();
				area = regeocodeResult.getRegeocodeAddress().getDistrict();
				// The keyword result refills the list through onPoiSearched and replaces any
				// nearby results.
				queryKey(address);
			} catch (Exception e) {
			}
		}
		// The toast shows the shortened address, or the full one if shortening failed.
		XtomToastUtil.showShortToast(mContext, address);
	}

	/**
	 * The marker title uses whatever address holds at the moment of the call.
	 */
	private void showMarker(final LatLng latLng) {
		if (marker == null) {
			marker = aMap.addMarker(new MarkerOptions().position(latLng)// 设置marker位置
			.title(address)// 设置marker标题
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.location2)));
		} else {
			// The old marker is removed before the new one is added, so the map never shows two.
			marker.remove();
			marker = aMap.addMarker(new MarkerOptions().position(latLng)// 设置marker位置
			.title(address)// 设置marker标题
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.location2)));
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int resultCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// A failed search brings no result; the list keeps what it shows.
		if (result == null)
			return;
		// A new adapter resets the selection to its default, with the first POI selected when a
		// location is cached and the first row otherwise.
		addrAdapter = new AdapterAddr(result.getPois());
		mapAddrListv.setAdapter(addrAdapter);
	}

	/**
	 * Returning true reports the click as handled by this listener.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return true;
	}

	/**
	 * Row positions depend on whether a cached location existed when the adapter was built: with
	 * one, row 0 is the current location and row i shows POI i-1; without one, row i shows POI i.
	 */
	class AdapterAddr extends BaseAdapter {
		private ArrayList<PoiItem> poiitems;
		/**
		 * The selected row is the one whose data getaddress copies into the activity.
		 */
		private int selectPosition = 0;
		/**
		 * Read once at construction; later fixes reach the list only through a new adapter.
		 */
		AMapLocation location = BaseApplication.getInstance().getLocation();

		/**
		 * 有当前位置时，第0项为当前位置，默认选中第一个POI
		 * 
		 * @param poiitems
		 *            搜索到的POI
		 */
		public AdapterAddr(ArrayList<PoiItem> poiitems) {
			if (location != null)
				selectPosition = 1;
			this.poiitems = poiitems;
		}

		/**
		 * Resets the selection to row 0, which is the current-location row when a location is
		 * cached.
		 */
		public void setData(ArrayList<PoiItem> poiitems) {
			this.poiitems = poiitems;
			selectPosition = 0;
			this.notifyDataSetChanged();
		}

		/**
		 * Positions at or beyond getCount are ignored and the selection does not change.
		 */
		public void select(int position) {
			if (position < getCount()) {
				this.selectPosition = position;
				notifyDataSetChanged();
			}
		}

		/**
		 * Each refresh copies the selected row's address into the address box, and through
		 * getaddress into the activity fields.
		 */
		@Override
		public void notifyDataSetChanged() {
			mapAddrEtAddr.setText(getaddress());
			super.notifyDataSetChanged();
		}

		/**
		 * Writes the selected row's coordinates, province, city, area and address into the
		 * activity fields and returns the address for the text box.
		 */
		public String getaddress() {
			String address = "";
			if (location != null) {
				if (selectPosition == 0) {
					lng = location.getLongitude() + "";
					lat = location.getLatitude() + "";
					province = location.getProvince();
					city = location.getCity();
					area = location.getDistrict();
					EditAddressMap.this.address = location.getAddress();
					address = location.getAddress();
				} else {
					// With a cached location, selectPosition 3 reads poiitems.get(2), because row
					// 0 is the current location.
					PoiItem poi = poiitems.get(selectPosition - 1);
					LatLonPoint latlon = poi.getLatLonPoint();
					lng = latlon.getLongitude() + "";
					lat = latlon.getLatitude() + "";
					province = poi.getProvinceName();
					city = poi.getCityName();
					area = poi.getAdName();
					EditAddressMap.this.address = poi.getSnippet();
					address = poi.getSnippet();
				}
			} else {
				PoiItem poi = poiitems.get(selectPosition);
				LatLonPoint latlon = poi.getLatLonPoint();
				lng = latlon.getLongitude() + "";
				lat = latlon.getLatitude() + "";
				province = poi.getProvinceName();
				city = poi.getCityName();
				area = poi.getAdName();
				EditAddressMap.this.address = poi.getSnippet();
				address = poiitems.get(selectPosition).getSnippet();
			}
			return address;
		}

		/**
		 * With a cached location and 5 POIs the count is 6; with a null list it is 1 with a
		 * location and 0 without.
		 */
		@Override
		public int getCount() {
			return location != null ? (poiitems == null ? 1 : poiitems.size() + 1)
					: (poiitems == null ? 0 : poiitems.size());
		}

		/**
		 * Items are found by position through poiitems, so getItem and getItemId are not used for
		 * lookups.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; only a new one is inflated.
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_addr_map, null);
			TextView tv1 = (TextView) convertView.findViewById(R.id.item_addr_tv1);
			TextView tv2 = (TextView) convertView.findViewById(R.id.item_addr_tv2);
			ImageView iv1 = (ImageView) convertView.findViewById(R.id.item_addr_iv_location);
			ImageView iv2 = (ImageView) convertView.findViewById(R.id.item_addr_iv_select);
			// INVISIBLE keeps the check mark's space, so rows stay aligned whether selected or
			// not.
			if (position == selectPosition)
				iv2.setVisibility(View.VISIBLE);
			else
				iv2.setVisibility(View.INVISIBLE);
			// The location icon shows only on the current-location row; POI rows use GONE for it.
			if (location != null) {
				if (position == 0) {
					tv1.setText("当前位置");
					tv2.setText(location.getAddress());
					iv1.setVisibility(View.VISIBLE);
				} else {
					tv1.setText(poiitems.get(position - 1).getTitle());
					tv2.setText(poiitems.get(position - 1).getSnippet());
					iv1.setVisibility(View.GONE);

				}
			} else {
				tv1.setText(poiitems.get(position).getTitle());
				tv2.setText(poiitems.get(position).getSnippet());
				iv1.setVisibility(View.GONE);

			}
			return convertView;
		}
	}
}
