/*
 * Plans routes between two points through the AMap route search service and lists the bus, driving
 * and walking results, one mode at a time. A search is a chain of asynchronous queries:
 * startSearch asks for bus routes, the bus callback asks for driving routes, the driving callback
 * asks for walking routes, and the walking callback calls serachFinish. Each callback fills its
 * own route list, and those lists back the three adapters. The radio group picks which adapter the
 * list shows, and the turn button swaps the two end points and runs the whole chain again.
 */
package com.welvatro.zlg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.zlg.BaseActivity;
import com.welvatro.zlg.BaseHttpInformation;
import com.welvatro.zlg.BaseUtil;
import com.welvatro.zlg.R;
import com.welvatro.zlg.adapter.RouteListAdapter;
import com.welvatro.zlg.model.Route;

import java.util.ArrayList;
import java.util.List;

public class RouteSearchActivity extends BaseActivity implements
		RouteSearch.OnRouteSearchListener {
	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	/**
	 * Start and end points come from the intent extras "fromPoint" and "toPoint"; the turn button
	 * swaps these two fields before each repeat search.
	 */
	private LatLonPoint fromPointExra;
	private LatLonPoint toPointExra;
	private String toNameExra;
	private RouteSearch routeSearch;
	/**
	 * These three lists are passed to the adapters in onCreate; startSearch clears them and the
	 * search callbacks append to them.
	 */
	private ArrayList<Route> busRoutes = new ArrayList<Route>();
	private ArrayList<Route> carRoutes = new ArrayList<Route>();
	private ArrayList<Route> walkRoutes = new ArrayList<Route>();
	private RouteListAdapter busAdapter;
	private RouteListAdapter carAdapter;
	private RouteListAdapter walkAdapter;
	private TextView fromNameText;
	private TextView toNameText;
	private ImageButton turnbtn;
	private RadioGroup radioGroup;
	private ListView route_list;
	private ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup done during the base class
		// setup finds the inflated views; startSearch below uses route_list, progressbar and
		// turnbtn, which must already be bound.
		super.setContentView(R.layout.activity_routesearch);
		super.onCreate(savedInstanceState);
		// The listener must be registered before startSearch, because every result, including the
		// one that advances the chain, comes back through the on*RouteSearched callbacks.
		routeSearch = new RouteSearch(RouteSearchActivity.this);
		routeSearch.setRouteSearchListener(this);
		busAdapter = new RouteListAdapter(RouteSearchActivity.this, busRoutes);
		busAdapter.setEmptyString("抱歉\n没有查到公交线路");
		carAdapter = new RouteListAdapter(RouteSearchActivity.this, carRoutes);
		carAdapter.setEmptyString("抱歉\n没有查到驾车线路");
		walkAdapter = new RouteListAdapter(RouteSearchActivity.this, walkRoutes);
		walkAdapter.setEmptyString("抱歉\n没有查到步行线路");
		startSearch();
	}

	/**
	 * Hides the list and shows the progress bar until serachFinish runs. It removes the turn
	 * listener so the end points cannot be swapped while a chain is in flight, then empties all
	 * three lists so results from a previous search do not pile up.
	 */
	private void startSearch() {
		route_list.setVisibility(View.INVISIBLE);
		progressbar.setVisibility(View.VISIBLE);
		turnbtn.setOnClickListener(null);
		busRoutes.clear();
		carRoutes.clear();
		walkRoutes.clear();
		searchRouteResult(1);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only ADVICE_ADD shows a progress dialog; every other request passes through without UI.
		switch (information) {
		case ADVICE_ADD:
			showProgressDialog("正在提交您的宝贵意见");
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
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.text_title);
		titleLeft = (ImageButton) findViewById(R.id.button_title_left);
		titleRight = (Button) findViewById(R.id.button_title_right);
		fromNameText = (TextView) findViewById(R.id.temp_t1);
		toNameText = (TextView) findViewById(R.id.temp_t2);
		turnbtn = (ImageButton) findViewById(R.id.turnbtn);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		route_list = (ListView) findViewById(R.id.route_list);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		toPointExra = mIntent.getParcelableExtra("toPoint");
		fromPointExra = mIntent.getParcelableExtra("fromPoint");
		toNameExra = mIntent.getStringExtra("toName");
	}

	@Override
	protected void setListener() {
		titleText.setText("查看线路");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RouteSearchActivity.this.finish();
			}
		});
		titleRight.setVisibility(View.GONE);
		fromNameText.setText("我的位置");
		toNameText.setText(toNameExra);
		radioGroup.setOnCheckedChangeListener(new CheckedChangeListener());

	}

	/**
	 * Type 1 queries bus routes, 2 driving and 3 walking; any other value sends no query, so no
	 * callback follows and the chain stops.
	 */
	public void searchRouteResult(int routeType) {
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				fromPointExra, toPointExra);
		if (routeType == 1) {// 公交路径规划

			// 第一个参数表示路径规划的起终点信息对象，第二个参数表示公交查询模式，第三个参数表示公交换乘查询的城市区号，第四个参数表示是否计算夜班车，0表示不计算
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
					fromAndTo, 0, getCityId(), 0);
			routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
		} else if (routeType == 2) {// 驾车路径规划
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
					fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起终点信息对象，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		} else if (routeType == 3) {// 步行路径规划
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
					fromAndTo, 0);
			routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
		}
	}

	/**
	 * Results are kept whatever rCode is. A null or empty result is only logged, and the drive
	 * search still starts, so one failed mode never stops the later ones.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		if (result != null && result.getPaths() != null
				&& result.getPaths().size() > 0) {
			List<BusPath> paths = result.getPaths();
			for (BusPath busPath : paths) {
				long duration = busPath.getDuration();
				String time = "预计" + BaseUtil.transDuration(duration);

				float dist = busPath.getDistance();
				String distance = "总计" + BaseUtil.transDistance(dist);

				List<BusStep> steps = busPath.getSteps();
				String name = "";
				// Steps without a bus line, such as walking segments, add nothing to the name.
				for (BusStep busStep : steps) {
					RouteBusLineItem item = busStep.getBusLine();
					if (item != null) {
						String lineName = item.getBusLineName();
						// Keeps the text before the first "路". For example, "12路(A--B)" gives
						// "12", so the name grows by "12路转"; two buses give "12路转35路转", trimmed
						// below to "12路转35路". A line name without "路" is kept whole.
						String[] lineNames = lineName.split("路");
						name += (lineNames[0] + "路转");
					}
				}
				// 去掉末尾多余的“转”
				if (name.length() > 0)
					name = name.substring(0, name.length() - 1);
				// Only the bus path argument is set. If no step had a bus line, the name stays
				// empty.
				busRoutes.add(new Route(name, time, distance, busPath, null,
						null, fromPointExra, toPointExra));
			}
		} else
			log_i("公交路线查询失败");
		searchRouteResult(2);
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (result != null && result.getPaths() != null
				&& result.getPaths().size() > 0) {
			List<DrivePath> paths = result.getPaths();
			for (DrivePath drivePath : paths) {
				long duration = drivePath.getDuration();
				String time = "预计" + BaseUtil.transDuration(duration);
				float dist = drivePath.getDistance();
				String distance = "总计" + BaseUtil.transDistance(dist);
				// The list label joins the distance and time strings with a comma, e.g. "总计…,预计…".
				String name = distance + "," + time;
				carRoutes.add(new Route(name, time, distance, null, drivePath,
						null, fromPointExra, toPointExra));
			}
		} else
			log_i("驾车路线查询失败");
		// The walk search starts whether or not driving routes were found.
		searchRouteResult(3);
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		if (result != null && result.getPaths() != null
				&& result.getPaths().size() > 0) {
			List<WalkPath> paths = result.getPaths();
			for (WalkPath walkPath : paths) {
				long duration = walkPath.getDuration();
				String time = "预计" + BaseUtil.transDuration(duration);
				float dist = walkPath.getDistance();
				String distance = "总计" + BaseUtil.transDistance(dist);
				String name = distance + "," + time;
				walkRoutes.add(new Route(name, time, distance, null, null,
						walkPath, fromPointExra, toPointExra));
			}
		} else
			log_i("步行路线查询失败");
		// Walking is the last mode in the chain, so the results view is shown here.
		serachFinish();
	}

	/**
	 * Chooses the adapter from whichever radio button is checked. If none is checked, no adapter
	 * is set until the user picks a mode.
	 */
	private void serachFinish() {
		route_list.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		int checkedId = radioGroup.getCheckedRadioButtonId();
		switch (checkedId) {
		case R.id.bus_btn:
			route_list.setAdapter(busAdapter);
			break;
		case R.id.car_btn:
			route_list.setAdapter(carAdapter);
			break;
		case R.id.walk_btn:
			route_list.setAdapter(walkAdapter);
			break;
		}
		// The turn listener is attached only here, so swapping is possible only after a full bus,
		// drive and walk chain has finished.
		turnbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the points and the two labels so they stay in step, then reruns all three
				// searches for the reversed trip.
				LatLonPoint temPoint = toPointExra;
				toPointExra = fromPointExra;
				fromPointExra = temPoint;
				String fromName = fromNameText.getText().toString();
				String toName = toNameText.getText().toString();
				toNameText.setText(fromName);
				fromNameText.setText(toName);
				startSearch();
			}
		});
	}

	/**
	 * Switching modes only swaps the adapter and sends no new query, because one chain fills all
	 * three lists.
	 */
	private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.bus_btn:
				route_list.setAdapter(busAdapter);
				break;
			case R.id.car_btn:
				route_list.setAdapter(carAdapter);
				break;
			case R.id.walk_btn:
				route_list.setAdapter(walkAdapter);
				break;
			}
		}
	}
}
