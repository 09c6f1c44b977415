/*
 * Builds and submits a new accident-assessment form: accident time, address and a list of
 * vehicles, each with a title, plate (LPN), six photo slots and a remark. Building the view stamps
 * the current time, starts a location client whose first fix with a city fills the address, and
 * adds the user's own vehicle as the first entry of mItemList. All form state sits in fields of
 * the host ActAccExpert, which the adapter and the activity also read. Submit runs checkLpnAndPic,
 * asks for confirmation, then posts the form through putItemAsyncTask. onDetach clears accId and
 * mItemList, so the next attach starts a fresh form.
 */
package com.belmevik.userapp.accidentExpert;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belmevik.adapter.AdpAccExpertNewList;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragAccExpertNew extends BaseFragment {
	/**
	 * Counts the own vehicle too: adding is allowed while the list holds fewer than 4 entries,
	 * which leaves room for at most 3 other parties.
	 */
	private static final int MAX_AUTO = 4;
	private ListView vehicleLv;
	private Button vehicleAdd, submit;
	private EditText accDate, accAddr;
	private ActAccExpert mActivity;
	private AdpAccExpertNewList mAdapter;
	private boolean mAsyncFlag;
	private View view;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_acc_expert_new, container, false);
		initView();
		initLocation();
		// Makes no network call here; it only adds the own-vehicle entry and binds the list.
		getHttpData();
		return view;
	}

	private void initLocation() {
		// Offline, no client is created, so mLocClient stays null and both onStart and
		// stopLocClient skip it.
		if (!NetUtils.isConnected(mActivity)) {
			ToastUtil.showToast(mActivity, mNoNetwork);
		} else {
			mLocClient = new LocationClient(mActivity);
			mLocClient.registerLocationListener(listener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			// Asks for an update every 500 ms; the listener stops the client after the first
			// usable fix.
			option.setScanSpan(500);
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			option.setLocationNotify(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	public void getHttpData() {
		// Appends on every call; the list is emptied only in onDetach.
		Map<String, Object> mSubMap = getModelMap("我的车辆");
		mActivity.mItemList.add(mSubMap);
		if (mAdapter == null) {
			mAdapter = new AdpAccExpertNewList(mActivity, this, mActivity.mItemList);
			vehicleLv.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		vehicleLv = (ListView) view.findViewById(R.id.frag_acc_expert_new_vehicle_lv);
		vehicleAdd = (Button) view.findViewById(R.id.frag_acc_expert_new_add_vehicle);
		accDate = (EditText) view.findViewById(R.id.frag_acc_expert_acc_date);
		submit = (Button) view.findViewById(R.id.frag_acc_expert_new_submit);
		// The time is fixed when the view is built and is sent as AccTime; nothing in this
		// fragment changes it later.
		mActivity.accTimeStr = DateUtil.getDateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
		accDate.setText(mActivity.accTimeStr);
		accAddr = (EditText) view.findViewById(R.id.frag_acc_expert_acc_address);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
	}

	private void initListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLpnAndPic()) {
					ComFunc.showTxtSelDlg(mActivity, "新增评估", "确定提交", "取消", "确定",
							new SimpleFuncListener() {
								@Override
								public void run() {
									httpSubmitAccLoss();
								}
							});
				}
			}
		});
		accAddr.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText also fires this watcher, so an address filled in by the location fix
				// reaches accAddrStr the same way as typed text.
				mActivity.accAddrStr = s.toString();
			}
		});
		vehicleAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with the own vehicle and two others the size is 3, so a fourth
				// entry titled with suffix 3 is added; at size 4 only the toast shows.
				if (mActivity.mItemList.size() < MAX_AUTO) {
					// Entry 0 is always the own vehicle; a photo slot counts as filled once its
					// map has a non-empty ImgID.
					List<Map<String, Object>> autoImgList = (List<Map<String, Object>>) mActivity.mItemList.get(0).get("BitmapList");
					boolean hasMyAutoImg = false;
					for (Map<String, Object> map : autoImgList) {
						if (!TextUtils.isEmpty(ComFunc.Obj2Str(map.get("ImgID")))) {
							hasMyAutoImg = true;
						}
					}
					if (!hasMyAutoImg) {
						ComFunc.showTxtChkDlg(mActivity, "新增评估", "请先添加我的车辆照片");
					} else {
						// The suffix is the current size, so the other parties are numbered 1, 2
						// and 3 in the order they are added.
						Map<String, Object> mSubMap = getModelMap("涉事方" + mActivity.mItemList.size());
						mActivity.mItemList.add(mSubMap);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtil.showToast(mActivity, "最多只能添加3个涉事方");
				}
			}
		});
		// Gives the activity a hook that redraws the vehicle list; it does nothing until the
		// adapter exists.
		mActivity.listener = new SimpleFuncListener() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	private boolean checkLpnAndPic() {
		boolean result;
		// accId is set outside this fragment; while it is empty, submit is refused before any
		// other check.
		if (TextUtils.isEmpty(mActivity.accId)) {
			ComFunc.showTxtChkDlg(mActivity, "新增评估", "请先输入车牌和照片信息");
			result = false;
		} else if (TextUtils.isEmpty(mActivity.accAddrStr)) {
			ComFunc.showTxtChkDlg(mActivity, "新增评估", "事故地址不能为空");
			result = false;
		} else {
			// Only the first vehicle's plate is checked. matches() needs the whole string to fit,
			// so a lowercase second letter or a trailing space is rejected.
			String lpn = ComFunc.Obj2Str(mActivity.mItemList.get(0).get("LPN"));
			// Plate number: one Chinese character, one letter, then five letters/digits
			String regex = "[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(lpn);
			if (!m.matches()) {
				ComFunc.showTxtChkDlg(mActivity, "新增评估", "请输入正确的车牌号");
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	private void httpSubmitAccLoss() {
		if (!NetUtils.isConnected(mActivity)) {
			ToastUtil.showToast(mActivity, mNoNetwork);
		} else {
			Map<String, String> tempMap = new HashMap<>();
			tempMap.put("AccID", mActivity.accId);
			tempMap.put("AccTime", mActivity.accTimeStr);
			tempMap.put("AccAddress", mActivity.accAddrStr);
			// The vehicle list is sent as one string built by the activity.
			tempMap.put("AutoInfoList", mActivity.getAutoInfoList());
			putItemAsyncTask(new HttpGeneralItemRequest("oalapp_AccidentApply3", "Accident/API", tempMap, new HttpItemAsyncCallBack() {
				@Override
				public void onPreCallBack() {}

				@Override
				public void onSuccess(Map<String, Object> mData) {
					// On success the response data is not used; the fragment just leaves through
					// the activity's back navigation.
					mActivity.onBackPressed();
				}

				@Override
				public void onFailed(String ErrorInfo) {
					ComFunc.showTxtChkDlg(mActivity, "新增评估", ErrorInfo);
				}
			}));
		}
	}

	private Map<String, Object> getModelMap(String title) {
		Map<String, Object> mSubMap = new HashMap<>();
		mSubMap.put("title", title);
		mSubMap.put("LPN", "");
		List<Map<String, Object>> bitmapList = new ArrayList<>();
		// Six empty maps make six photo slots; an empty map has no ImgID, so the add-vehicle check
		// treats it as having no photo.
		bitmapList.add(new HashMap<String, Object>());
		bitmapList.add(new HashMap<String, Object>());
		bitmapList.add(new HashMap<String, Object>());
		bitmapList.add(new HashMap<String, Object>());
		bitmapList.add(new HashMap<String, Object>());
		bitmapList.add(new HashMap<String, Object>());
		mSubMap.put("BitmapList", bitmapList);
		mSubMap.put("remark", "");
		return mSubMap;
	}

	LocationClient mLocClient;
	private boolean isFirstLoc =true;
	BDLocationListener listener =new BDLocationListener(){
		@Override
		public void onReceiveLocation(final BDLocation bdLocation) {
			// Only the first fix that carries a city is used. onAttach resets the flag, so each
			// new attach takes a fresh location.
			if (isFirstLoc && !TextUtils.isEmpty(bdLocation.getCity())) {
				isFirstLoc = false;
				mActivity.mLat = bdLocation.getLatitude()+"";
				mActivity.mLng = bdLocation.getLongitude()+"";
				mActivity.mProvince = bdLocation.getProvince();
				mActivity.mCity = bdLocation.getCity();
				mActivity.mDistrict = bdLocation.getDistrict();
				final String addrStr = bdLocation.getCity() + ComFunc.Obj2Str(bdLocation.getDistrict())
						+ ComFunc.Obj2Str(bdLocation.getStreet());
				// Stopped before the UI update is posted, so later fixes no longer arrive.
				stopLocClient();

				// setText must run on the main thread; the Thread object is only passed as a
				// Runnable and is never started.
				mActivity.runOnUiThread(new Thread() {
					@Override
					public void run() {
						accAddr.setText(addrStr);
					}
				});
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isFirstLoc=true;
		// Set here, before onCreateView runs, because initView and initLocation read mActivity
		// right away.
		mActivity=(ActAccExpert) activity;
	}

	@Override
	public void onStop() {
		// Stops location updates while the fragment is not visible.
		stopLocClient();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A client stopped by onStop before its first fix starts again.
		if (isFirstLoc && mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
	}

	public void stopLocClient(){
		if ((mLocClient != null) && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}
	@Override
	public void onDetach() {
		// Clears the shared form state, so a new instance begins with only its own-vehicle entry
		// and must obtain accId again.
		mActivity.accId="";
		mActivity.mItemList.clear();
		super.onDetach();
	}
}
