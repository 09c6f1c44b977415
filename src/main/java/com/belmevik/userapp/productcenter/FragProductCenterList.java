/*
 * Lists the products of one business unit in a ListView. The unit is the activity's GoShopBUID
 * when that is set, otherwise NowBUID. The list is requested once from init. Each successful
 * response is appended to the accumulated list, and the adapter is rebuilt with four row
 * callbacks. The first callback opens the details view for the tapped product. The activity must
 * be attached before onCreateView, because init reads its window and IDs.
 */
package com.belmevik.userapp.productcenter;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragProductCenterList extends Fragment{

	ActProductCenterDetails mActivity;
	
	ListView mListView;
	
	AdpProductCenterList adpProductCenterList;
	
	View bottomView;
	
	TextView bottomTv;

	/**
	 * Screen width in pixels, read in init and handed to the adapter.
	 */
	int width = 0;
	
	int PagerNumber = 1;
	
	/**
	 * Accumulates rows across responses; this same list object backs the adapter.
	 */
	List<Map<String, Object>> allProductList = new ArrayList<Map<String, Object>>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_productcenter_list, null);

		init(view);

		return view;
	}

	private void init(View view){
		mListView = (ListView)view.findViewById(R.id.frag_productcenter_list_listView);
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		
		GetProductList();
	}
	
	
	private void addListener(){
		bottomTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!bottomTv.getText().equals("没有更多内容") && !bottomTv.getText().equals("正在加载")) {
					bottomTv.setText("正在加载");
					PagerNumber++;
					GetProductList();
				}
			}
		});
	}
	
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mActivity = (ActProductCenterDetails)activity;
	}
	
	//**************************数据***********************************
	
	private void GetProductList() {
		try {
			GetProductListHttpData getProductListHttpData = new GetProductListHttpData();
			Map<String, String> postSet = new HashMap<String, String>();
			// A non-empty GoShopBUID, set by the details fragment's go-shop tap, takes precedence
			// over the activity's current unit.
			if (mActivity.GoShopBUID.equals("")) {
				postSet.put("BUID", mActivity.NowBUID);
			}else{
				postSet.put("BUID", mActivity.GoShopBUID);
			}

			getProductListHttpData.setPostData("oalapp_GetProductList", postSet);
			getProductListHttpData.execute(new URL(GlobalData.linkApiUrl()
					+ "ProductCenter/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	private class GetProductListHttpData extends GetItemsHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (aBoolean) {
				if (ErrorCode.intValue() == 0) {
					if (ErrorCode.intValue() == 0) {
						List<Map<String, Object>> NowAllProductList = new ArrayList<Map<String, Object>>();
						NowAllProductList = getXmlData();

						allProductList.addAll(NowAllProductList);
						// The whole accumulated list is reversed in place, so with a single
						// response the rows show in the opposite order to the server's.
						Collections.reverse(allProductList);
						// A new adapter is built on every response. Row ids passed to the
						// callbacks index allProductList as it stands at tap time.
						adpProductCenterList = new AdpProductCenterList(mActivity, allProductList, width, mActivity.fromSource, new SimpleTouchListener() {

							@Override
							public void onItemTouch(int id) {
								// Stores the tapped product's ID for the details fragment, which
								// prefers goShopItemProID over itemProID, and hides its go-shop
								// row before switching to view type 2.
								mActivity.goShopItemProID = ComFunc.Obj2Str(allProductList.get(id).get("ProductID"));
								mActivity.isShowGoShop = false;
								mActivity.switchViewType(2);
							}
						}, new SimpleTouchListener() {
							
							@Override
							public void onItemTouch(int id) {
								ToastUtil.showToast(mActivity, "get money"+id);
							}
						}, new SimpleTouchListener() {
							
							@Override
							public void onItemTouch(int id) {
								ToastUtil.showToast(mActivity, "update ok");
							}
						}, new SimpleTouchListener() {
							
							@Override
							public void onItemTouch(int id) {
								ToastUtil.showToast(mActivity, "delete ok");
								
							}
						});
						mListView.setAdapter(adpProductCenterList);

					}

				} else {
					ToastUtil.showToast(mActivity, ErrorInfo);
				}
			}
		}
	}
	
	private void GetRemoveProduct(String ProductID) {
		try {
			GetRemoveProductHttpData getRemoveProductHttpData = new GetRemoveProductHttpData();
			Map<String, String> postSet = new HashMap<String, String>();
			postSet.put("ProductID", ProductID);
			getRemoveProductHttpData.setPostData("oalapp_RemoveProduct", postSet);
			getRemoveProductHttpData.execute(new URL(GlobalData.linkApiUrl()
					+ "ProductCenter/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private class GetRemoveProductHttpData extends GetItemsHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (aBoolean) {
				if (ErrorCode.intValue() == 0) {
					ToastUtil.showToast(mActivity, "成功下架产品");
				} else {
					ToastUtil.showToast(mActivity, ErrorInfo);
				}
			}
		}
	}
}
