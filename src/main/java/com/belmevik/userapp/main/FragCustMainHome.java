/*
 * Builds the customer home screen: a banner carousel, a menu grid, an insurance-offer list, a
 * recommended-shop list and a points-product grid. onActivityCreated first binds each view to an
 * adapter over a list field seeded with blank rows. It then starts asynchronous requests whose
 * success callbacks refill those lists and notify the adapters, so the adapters must exist before
 * any response arrives. Taps pass a fast-click guard and, for most targets, a login check that
 * opens the login screen, then start a detail activity with values from the tapped row's map. The
 * host MainActivity captured in onAttach is the context for every adapter and navigation.
 */
package com.belmevik.userapp.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belmevik.adapter.HolderAdapter;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.comlib.NoDoubleClickUtils;
import com.belmevik.comlib.NoScrollGridView;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.customer.ActCustInsuCheck2;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.homeMore.ActInsuranceDiscount;
import com.belmevik.userapp.integralmall.integralMallDetails.ActIntegralMallOrderDetails;
import com.belmevik.userapp.login.ActLogin;
import com.belmevik.userapp.maintenance.ActMaintenanShop;
import com.belmevik.userapp.messagecentre.ActMessageItemH5;
import com.belmevik.userapp.myorder.ActCustOrderLocation;
import com.belmevik.userapp.view.ImageCycleView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragCustMainHome extends BaseFragment implements View.OnClickListener {

	private ImageCycleView mImgCycle ;
	private NoScrollGridView mMenuGrid ;
	private NoScrollListView mDiscountList , mShopList ;
	private NoScrollGridView mProductGrid ;
	private RelativeLayout mRlayDiscoun ;

	private List<Map<String, Object>> mMenuOptions ;
	/**
	 * Raw server rows for the banner and the insurance offers; both stay null until their first
	 * successful response, which is why every click handler that reads them checks for null first.
	 */
	private List<Map<String, Object>> mCycleImgs , mDiscounts ;
	/**
	 * These lists are handed to their adapters once and afterwards only cleared and refilled in
	 * place, so each adapter keeps reading the same object; assigning a new list here would leave
	 * the adapter showing stale rows.
	 */
	private List<String> mDiscountUrls = new ArrayList<>() ;
	private List<Map<String , Object>> mShops = new ArrayList<>() ;
	private List<Map<String , Object>> mProducts = new ArrayList<>() ;
    MainActivity myActivity = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity,
		// because the product shortcut needs MainActivity's own view-switching methods.
		myActivity = (MainActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_cust_main_home, container,false);
		setupView(view);
		String city = GlobalData.getUserData("city");
		Log.i("city",city);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The set* calls must run before the requests below, because each request's success
		// callback notifies the adapter that setDiscount, setShop or setProduct creates.
		setImgCycle() ;
		setMenuGridView() ;
		// Seeds two blank rows per list so the sections have visible height before data arrives.
		setupListDatas() ;
		setDiscount() ;
		setShop() ;
		setProduct() ;
		// Users with the "bxcom" role get neither the insurance section nor its request, so
		// mDiscounts stays null for them.
		if(!GlobalData.getUserData("Roles").equals("bxcom")){
			mDiscountList.setVisibility(View.VISIBLE);
			mRlayDiscoun.setVisibility(View.VISIBLE);
			getDiscountInfoUrl() ;
		}else {
			mDiscountList.setVisibility(View.GONE);
			mRlayDiscoun.setVisibility(View.GONE);
		}
		getShopInfo() ;
		getProdutInfo() ;
	}
	private void setupListDatas(){
		for (int i = 0; i < 2; i++) {
			mDiscountUrls.add("") ;
			mShops.add(new HashMap<String, Object>()) ;
			mProducts.add(new HashMap<String, Object>()) ;
		}
	}
	private void setupView(View view) {
		mImgCycle = (ImageCycleView) view.findViewById(R.id.frag_cust_main_home_img_cycle) ;

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mImgCycle.getLayoutParams(); //取轮播控件当前的布局参数

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Integer division truncates before the multiply: a 1080 px screen gives 1080 / 5 = 216,
        // times 2 = 432 px; 1082 px gives the same 432.
        linearParams.height =  dm.widthPixels / 5 * 2;// 高度为屏幕宽度的五分之二

        mImgCycle.setLayoutParams(linearParams); //使设置好的布局参数应用到控件


		mMenuGrid = (NoScrollGridView) view.findViewById(R.id.frag_cust_main_home_menu_gridview) ;
		mProductGrid = (NoScrollGridView) view.findViewById(R.id.frag_cust_main_home_product_gridview) ;
		mDiscountList = (NoScrollListView) view.findViewById(R.id.frag_cust_main_home_insu_listview) ;
		mShopList = (NoScrollListView) view.findViewById(R.id.frag_cust_main_home_shop_listview) ;
		mRlayDiscoun = (RelativeLayout) view.findViewById(R.id.frag_cust_main_home_insu_rlay) ;
		// The header rows are looked up defensively; a layout without one simply has no click
		// target for that section.
		if(mRlayDiscoun != null) {
			mRlayDiscoun.setOnClickListener(this);
		}
		RelativeLayout mRlayShop = (RelativeLayout) view.findViewById(R.id.frag_cust_main_home_shop_rlay) ;
		if(mRlayShop != null){
			mRlayShop.setOnClickListener(this);
		}
		RelativeLayout mRlayProduct = (RelativeLayout) view.findViewById(R.id.frag_cust_main_home_product_rlay) ;
		if(mRlayProduct != null){
			mRlayProduct.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		//点击过快
		if (NoDoubleClickUtils.isFastClick()) {
			return;
		}
		// Every header action needs a signed-in user, so the login check runs before the view id
		// is examined.
		if (!GlobalData.isLogin()) {
			goLogin() ;
			return;
		}
		if(myActivity == null){
			return;
		}
		switch(v.getId()){
			case R.id.frag_cust_main_home_insu_rlay:
				// The offer rows are passed whole as a Serializable, so the header does nothing
				// until the offers request has succeeded.
				if(mDiscounts != null){
					Bundle bundle = new Bundle() ;
					bundle.putSerializable("Discounts", (Serializable) mDiscounts);
					ComActFun.nextAct4Flag(myActivity, ActInsuranceDiscount.class, bundle, null);
				}
				break;
			case R.id.frag_cust_main_home_shop_rlay:
				ComActFun.nextAct4Flag(myActivity, ActMaintenanShop.class, null, null);
				break;
			case R.id.frag_cust_main_home_product_rlay:
				// The product header does not start an activity; it asks the host activity to
				// switch its own tab and view.
				myActivity.switchViewType(7);
				myActivity.buttomClick(1);
				break;
		}
	}
	private void setImgCycle(){
		if(mImgCycle != null){
			// Bundled images are installed and shown first (isNetwork false) so the carousel is
			// filled while the server list is loading; a failed request leaves them in place.
			mImgCycle.setDefaultDrawable(new int[]{R.drawable.ads_1,R.drawable.ads_2,R.drawable.ads_3});
			showImgCycle(null,false) ;
			getImgCycleUrl() ;
		}
	}


	private void showImgCycle(ArrayList<String> mData,boolean isNetwork){
		mImgCycle.setImageResources(mData, new ImageCycleView.ImageCycleViewListener() {
			@Override
			public void onImageClick(int position, View imageView) {
				// Position indexes mCycleImgs, whose order matches the URL list built in
				// onSuccess. Before any non-empty response the field is null, so taps on the
				// bundled images do nothing.
				if(mCycleImgs != null){
					String url = ComFunc.Obj2Str(mCycleImgs.get(position).get("Content")) ;
					if(!url.isEmpty()){
						Bundle bundle = new Bundle() ;
						bundle.putString("Url",url);
						ComActFun.nextAct4Flag(myActivity, ActMessageItemH5.class, bundle, null);
					}
				}
			}
		},isNetwork) ;
	}
	//获取滚动图片
	private void getImgCycleUrl() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CODE", "OwnerHomePageImage");
		putItemsAsyncTask(new HttpGeneralItemsRequest(
				"oalapp_GetExtendValueByCode",
				"DfcmPublic/API",
				map, new HttpItemsAsyncCallBack() {

			@Override
			public void onPreCallBack() {
			}

			@Override
			public void onSuccess(List<Map<String, Object>> mDataList) {
				// Each returned row supplies its image from "Url" and its click target from
				// "Content"; an empty list falls back to the bundled images.
				if(!mDataList.isEmpty()){
					mCycleImgs = mDataList ;
					ArrayList<String> mImageUrl = new ArrayList<String>() ;
					for(int i = 0 ; i < mDataList.size() ; i++){
						mImageUrl.add((String) mDataList.get(i).get("Url")) ;
					}
					showImgCycle(mImageUrl,true) ;
				}else{
					showImgCycle(null,false) ;
				}

			}

			@Override
			public void onFailed(String ErrorInfo) {
			}
		}));
	}

	private void setMenuGridView() {
		mMenuOptions = MainGridUISet.getMainGridViewList() ;

		if (myActivity != null) {
			// SimpleAdapter copies each menu map's "text" and "icon" entries into the text view
			// and image view of the item layout, in that key order.
			SimpleAdapter adapter = new SimpleAdapter(myActivity, mMenuOptions,
					R.layout.gridlay_cust_main_body, new String[] { "text",
					"icon" }, new int[] { R.id.gridlay_cust_main_body_tv,
					R.id.gridlay_cust_main_body_img });// 新建适配器

			if(mMenuGrid != null){
				mMenuGrid.setAdapter(adapter);
				mMenuGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {

								if (NoDoubleClickUtils.isFastClick()) {/*过快点击*/return;}
								onUserGridViewClick(position) ;
							}
						});
			}
		}
	}

	private void onUserGridViewClick(int position) {
		String tempTitle = ComFunc.Obj2Str(mMenuOptions.get(position).get("text")) ;
		// These three entries work for guests; every other entry requires login before
		// MainGridUISet runs it by title.
		if(tempTitle.equals("特色服务") || tempTitle.equals("代驾服务") || tempTitle.equals("车务代办")){
			MainGridUISet.runGridFunc(myActivity, tempTitle) ;
		}else{
			if(GlobalData.isLogin()){
				MainGridUISet.runGridFunc(myActivity, tempTitle) ;
			}else{
				goLogin() ;
			}
		}
	}


	private void goLogin(){
		Bundle bundle = new Bundle();
		// TYPE 1 is the only extra the login screen receives from this fragment.
		bundle.putInt("TYPE", 1);
		ComActFun.nextActivity(myActivity, ActLogin.class, bundle);
	}
//保险优惠
	DiscountAdapter discountAdapter ;
	private void setDiscount(){
		if(mDiscountList != null){
			if(myActivity != null){
				discountAdapter = new DiscountAdapter(myActivity, mDiscountUrls);
				mDiscountList.setAdapter(discountAdapter);
				mDiscountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						if (NoDoubleClickUtils.isFastClick()) {/*过快点击*/
							return;
						}
						if(!GlobalData.isLogin()){
							goLogin();
						}else{
							// The list always shows three rows once offers load, even if fewer
							// offers came back, so the size check makes taps on the padding rows
							// do nothing.
							if (mDiscounts != null && position < mDiscounts.size()) {
								Bundle bundle = new Bundle();
								bundle.putString("bxCode",ComFunc.Obj2Str(mDiscounts.get(position).get("Content")));
								// A missing role or the "cz" role goes to the customer insurance
								// check; any other role opens the pre-insurance screen with the
								// offer code and the extra flags it needs.
								if(TextUtils.isEmpty(GlobalData.getUserData("Roles"))||
								   TextUtils.equals(GlobalData.getUserData("Roles"),"cz")) {
									ComActFun.nextAct4Flag(myActivity, ActCustInsuCheck2.class, bundle, null);
								}else{
									bundle.putInt("countType",1);
									bundle.putInt("state",0);
									bundle.putString("fromSource","Discount");
									ComActFun.nextAct4Flag(myActivity, ActPreInsu.class, bundle, null);
								}
							}
						}
					}
				});
			}
		}
	}
	private void getDiscountInfoUrl() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CODE", "OwnerBxImage");
		putItemsAsyncTask(new HttpGeneralItemsRequest(
				"oalapp_GetExtendValueByCode",
				"DfcmPublic/API",
				map, new HttpItemsAsyncCallBack() {

			@Override
			public void onPreCallBack() {
			}

			@Override
			public void onSuccess(List<Map<String, Object>> mDataList) {
				mDiscounts = mDataList ;
				mDiscountUrls.clear() ;
				// The URL list is forced to exactly three entries: two offers give [url1, url2,
				// padding], five give only the first three. A missing row becomes an empty map so
				// the "Url" lookup never runs on null.
				for (int i = 0; i < 3; i++) {
					Map<String , Object> mapSet = null ;
					if(i < mDataList.size()){
						mapSet = mDataList.get(i) ;
					}
					if(mapSet == null){
						mapSet = new HashMap<>() ;
					}
					mDiscountUrls.add(ComFunc.Obj2Str(mapSet.get("Url"))) ;
				}
				discountAdapter.notifyDataSetChanged() ;
			}

			@Override
			public void onFailed(String ErrorInfo) {
			}
		}));
	}



    //获取到推荐门店
	private void getShopInfo(){
		Map<String, String> map = new HashMap<String, String>();
		// The shop query is scoped to the current user id and the stored city name.
		map.put("AUID",GlobalData.getUserData("UserID"));
		map.put("CityName",GlobalData.getUserData("CityName"));
		putItemsAsyncTask(new HttpGeneralItemsRequest(
				"oalapp_GetExpandUnitByAU3",
				"CarRepaire/API",
				map, new HttpItemsAsyncCallBack() {

			@Override
			public void onPreCallBack() {
			}

			@Override
			public void onSuccess(List<Map<String, Object>> mDataList) {
				// An empty response keeps whatever rows are shown, so the blank placeholder rows
				// from setupListDatas stay until a non-empty list arrives.
				if(!mDataList.isEmpty()){
					mShops.clear() ;
					mShops.addAll(mDataList) ;
					shoptAdapter.notifyDataSetChanged() ;
				}
			}

			@Override
			public void onFailed(String ErrorInfo) {
			}
		}));
	}
	ShoptAdapter shoptAdapter ;
	private void setShop(){
		if(mShopList != null){
			if(myActivity != null){
				shoptAdapter = new ShoptAdapter(myActivity, mShops);
				mShopList.setAdapter(shoptAdapter) ;
				mShopList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if (NoDoubleClickUtils.isFastClick()) {/*过快点击*/
							return;
						}
						if(!GlobalData.isLogin()){
							goLogin();
							return;
						}
						Map<String, Object> tempMap = mShops.get(position) ;

						Bundle b = new Bundle() ;
						// Every column of the tapped row is copied into the extras as a string,
						// with "ID" renamed to "BUID"; tapping a blank placeholder row sends only
						// isExclusive.
						b.putBoolean("isExclusive", false) ;
						for(Map.Entry<String, Object> mapSet : tempMap.entrySet()){
							if(mapSet.getKey().equals("ID")){
								b.putString("BUID", ComFunc.Obj2Str(mapSet.getValue())) ;
							}else{
								b.putString(mapSet.getKey(), ComFunc.Obj2Str(mapSet.getValue())) ;
							}
						}
						ComActFun.nextAct4Flag(myActivity, ActMaintenanShop.class, b, null) ;
					}
				});
			}
		}
	}
	/**
	 * Holds the row's views so they are looked up once per inflated row, not on every bind.
	 */
	public static class ShopViewHolder {
		ImageView mImg , mLine ;
		TextView mTvTitle , mTvAddr , mTvKm ;
	}
	class ShoptAdapter extends HolderAdapter<Map<String , Object>,ShopViewHolder>{
		private List<Map<String, Object>> mData ;
		/**
		 * mData is the same list object as mShops, so the last-row check sees the current size
		 * after each refill.
		 */
		public ShoptAdapter(Context context, List listData) {
			super(context, listData);
			mData = listData ;
		}

		@Override
		public View buildConvertView(LayoutInflater layoutInflater, Map<String, Object> stringObjectMap, int position) {
			return inflate(R.layout.listlay_cust_main_home_shop);
		}

		@Override
		public ShopViewHolder buildHolder(View convertView, Map<String, Object> stringObjectMap, int position) {
			ShopViewHolder holder = new ShopViewHolder() ;
			holder.mImg = (ImageView) convertView.findViewById(R.id.listlay_cust_main_home_shop_img) ;
			holder.mLine = (ImageView) convertView.findViewById(R.id.listlay_cust_main_home_shop_img_line) ;
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.listlay_cust_main_home_shop_title) ;
			holder.mTvAddr = (TextView) convertView.findViewById(R.id.listlay_cust_main_home_shop_tv_addr) ;
			holder.mTvKm = (TextView) convertView.findViewById(R.id.listlay_cust_main_home_shop_tv_km) ;
			return holder;
		}

		@Override
		public void bindViewDatas(final ShopViewHolder holder, Map<String, Object> stringObjectMap, int position) {
			final String imgUrl = ComFunc.Obj2Str(stringObjectMap.get("Logo")) ;
			// A late download is shown only while the view is still bound to the same logo.
			holder.mImg.setTag(imgUrl);
			if(!imgUrl.isEmpty()){
				HttpDownLoadPic.downLoadLogo(myActivity, imgUrl, "homeImg", new OnDownLoadFin() {
					@Override
					public void run(Bitmap resBmp) {
						// The comparison is by reference, against the exact string object stored
						// as the tag when this row was bound.
						if (holder.mImg.getTag() == imgUrl)
							holder.mImg.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
					}
				}) ;
			}else{
				holder.mImg.setImageResource(R.drawable.img_rectangle_default);
			}
            holder.mTvTitle.setText(ComFunc.Obj2Str(stringObjectMap.get("Name"))) ;
			holder.mTvAddr.setText(ComFunc.Obj2Str(stringObjectMap.get("Addr"))) ;
			final String tempLat = ComFunc.Obj2Str(stringObjectMap.get("Lat")) ;
			final String tempLon = ComFunc.Obj2Str(stringObjectMap.get("Lon")) ;
			// The label is text built by setDistance, while dis below is the raw distance in
			// metres passed to the map screen; the two are computed separately.
			holder.mTvKm.setText(setDistance(tempLat,tempLon)) ;
			// The divider under the last row is hidden so the list doesn't end with a separator
			// line.
			if(position == mData.size() - 1){
				holder.mLine.setVisibility(View.GONE);
			}else{
				holder.mLine.setVisibility(View.VISIBLE);
			}
			final String tempName = ComFunc.Obj2Str(stringObjectMap.get("Name")) ;
			final String tempAddr = ComFunc.Obj2Str(stringObjectMap.get("Addr")) ;

			final double dis = DistanceUtil.getDistance(new LatLng(ComFunc.Obj2Double(tempLat),ComFunc.Obj2Double(tempLon)),
					new LatLng(ComFunc.Obj2Double(GlobalData.getUserData("LAT")),ComFunc.Obj2Double(GlobalData.getUserData("LNG"))));

			holder.mTvAddr.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NoDoubleClickUtils.isFastClick()) {/*过快点击*/
						return;
					}
					// Navigation needs the shop's own coordinates; without them a toast is shown
					// instead of opening the location screen.
					if (!tempLat.isEmpty() && !tempLon.isEmpty()) {
						Bundle b = new Bundle();
						b.putString("buLat", tempLat);
						b.putString("buLon", tempLon);
						b.putString("buName", tempName);
						b.putString("buAddr", tempAddr);
						b.putDouble("dis", dis);
						ComActFun.nextAct4Flag(myActivity, ActCustOrderLocation.class, b, null) ;
					} else {
						ToastUtil.showToast(myActivity, "获取位置有误");
					}
				}
			});
		}

	}
	//计算距离
	private String setDistance(String Lat , String Lon){
		String s = "暂无里程" ;
		String UserLat = GlobalData.getUserData("LAT");
		String UserLng = GlobalData.getUserData("LNG");
		// All four coordinates must be non-empty; otherwise the placeholder text is returned
		// unchanged.
		if(!Lat.isEmpty() && !Lon.isEmpty() && !UserLat.isEmpty() && !UserLng.isEmpty()){
			LatLng pt1 = new LatLng(Double.parseDouble(Lat) , Double.parseDouble(Lon)) ;
			LatLng pt2 = new LatLng(Double.parseDouble(UserLat) , Double.parseDouble(UserLng)) ;
			double distance = DistanceUtil.getDistance(pt1, pt2) ;

			DecimalFormat df = new DecimalFormat("0.00");
			// DistanceUtil returns metres, so the value is divided by 1000 and shown to two
			// decimals: 2500 m becomes "2.50Km".
			s = df.format(Arith.div(distance,1000.0)) + "Km";
		}
		return s ;
	}

	//获取积分商品
	private void getProdutInfo(){
		// The product request sends no parameters.
		putItemsAsyncTask(new HttpGeneralItemsRequest(
				"oalapp_JFGoodsTopList3",
				"JFGoods/API",
				new HashMap<String, String>(), new HttpItemsAsyncCallBack() {

			@Override
			public void onPreCallBack() {
			}

			@Override
			public void onSuccess(List<Map<String, Object>> mDataList) {
				if(!mDataList.isEmpty()){
					mProducts.clear() ;
					mProducts.addAll(mDataList) ;
					// An odd count gets one empty map appended, so 5 products become 6 cells; the
					// extra cell has no "ID" and ignores taps.
					if(mProducts.size() % 2 != 0){
						mProducts.add(new HashMap<String, Object>());
					}
					productAdapter.notifyDataSetChanged() ;
				}
			}

			@Override
			public void onFailed(String ErrorInfo) {
			}
		}));
	}
	ProductAdapter productAdapter ;
	private void setProduct(){
		if(mProductGrid != null){
			if(myActivity != null){
				productAdapter = new ProductAdapter(myActivity, mProducts);
				mProductGrid.setAdapter(productAdapter) ;
				mProductGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if (NoDoubleClickUtils.isFastClick()) {/*过快点击*/
							return;
						}
						String ProductID = ComFunc.Obj2Str(mProducts.get(position).get("ID")) ;
						// Padding and placeholder cells have no ID, so taps on them return before
						// the login check.
						if(!ProductID.isEmpty()){
							if (!GlobalData.isLogin()) {
								goLogin();
							}else{
								Bundle b = new Bundle() ;
								b.putString("ID", ProductID);
								ComActFun.nextAct4Flag(myActivity, ActIntegralMallOrderDetails.class, b, null);
							}

						}
					}
				});
			}
		}
	}
	public static class ProductViewHolder {
		TextView mTitle ;
		TextView mIntegral ;
		TextView mLottery ;
		ImageView mThumbnail ;
	}
	class ProductAdapter extends HolderAdapter<Map<String , Object>,ProductViewHolder>{
		public ProductAdapter(Context context, List listData) {
			super(context, listData);
		}

		@Override
		public View buildConvertView(LayoutInflater layoutInflater, Map<String, Object> stringObjectMap, int position) {
			return inflate(R.layout.listlay_act_integral_mall_home_item);
		}

		@Override
		public ProductViewHolder buildHolder(View convertView, Map<String, Object> stringObjectMap, int position) {
			ProductViewHolder holder = new ProductViewHolder() ;
			holder.mTitle = (TextView) convertView.findViewById(R.id.listlay_integral_mall_home_item_title) ;
			holder.mIntegral = (TextView) convertView.findViewById(R.id.listlay_integral_mall_home_item_integral);
			holder.mLottery = (TextView) convertView.findViewById(R.id.listlay_integral_mall_home_item_lottery);
			holder.mThumbnail = (ImageView) convertView.findViewById(R.id.listlay_integral_mall_home_item_thumbnail);
			return holder ;
		}

		@Override
		public void bindViewDatas(ProductViewHolder holder, Map<String, Object> stringObjectMap, int position) {
			holder.mTitle.setText(ComFunc.Obj2Str(stringObjectMap.get("Title"))) ;
			String type = ComFunc.Obj2Str(stringObjectMap.get("Type"));
			String JF = ComFunc.Obj2Str(stringObjectMap.get("JF"));
			String Price = ComFunc.Obj2Str(stringObjectMap.get("Price"));
			String imgUrl = ComFunc.Obj2Str(stringObjectMap.get("IMG"));
			holder.mTitle.setText(ComFunc.Obj2Str(stringObjectMap.get("Title"))) ;
			holder.mIntegral.setText(ComFunc.Obj2Str(stringObjectMap.get(""))) ;
			holder.mLottery.setText(ComFunc.Obj2Str(stringObjectMap.get(""))) ;
			// The lottery label starts hidden on every bind because recycled cells may have shown
			// it for a type "1" item.
			holder.mLottery.setVisibility(View.GONE);
			// The default text is the points amount with its suffix, or empty when no points value
			// is present.
			holder.mIntegral.setText(TextUtils.isEmpty(JF)?"" :JF+"积分");
			if(!imgUrl.isEmpty()){
				Glide.with(context)
						.load(imgUrl)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.crossFade()
						.placeholder(R.drawable.points_mall_goods_pic_default)
						.into(holder.mThumbnail) ;
			}
			switch (type){
				case "1":
					holder.mLottery.setVisibility(View.VISIBLE);
					break;
				case "3":
					// Type "3" items combine points and cash: JF "100" with Price "9.9" gives the
					// points text followed by "+9.9" and the currency suffix; either part is
					// dropped when its value is empty.
					holder.mIntegral.setText(new StringBuilder().append(TextUtils.isEmpty(JF)?"" :JF+"积分").append(TextUtils.isEmpty(Price)?"":"+"+Price+"元").toString());
					break;
				case "2":
				default:
					break;
			}

		}
	}

	public static class DiscountViewHolder {
		ImageView mImg ;
		ImageView mImgLine ;
	}

	class DiscountAdapter extends HolderAdapter<String , DiscountViewHolder>{
		private List<String> mDataUrls ;
		public DiscountAdapter(Context context, List listData) {
			super(context, listData);
			mDataUrls = listData ;
		}

		@Override
		public View buildConvertView(LayoutInflater layoutInflater, String s, int position) {
			return inflate(R.layout.listlay_cust_main_discount_item);
		}

		@Override
		public DiscountViewHolder buildHolder(View convertView,String s, int position) {
			DiscountViewHolder holder = new DiscountViewHolder() ;
			holder.mImg = (ImageView) convertView.findViewById(R.id.listlay_cust_main_discount_item_img) ;
			holder.mImgLine = (ImageView) convertView.findViewById(R.id.listlay_cust_main_discount_item_img_line0) ;

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mImg.getLayoutParams();//取图片控件当前的布局参数
			DisplayMetrics dm =  getResources().getDisplayMetrics();
			// Same truncating integer arithmetic as the banner: a 1080 px screen gives 1080 / 15 =
			// 72, times 4 = 288 px.
			layoutParams.height = dm.widthPixels / 15 * 4;
			holder.mImg.setLayoutParams(layoutParams); //使设置好的布局参数应用到控件
			return holder ;
		}

		@Override
		public void bindViewDatas(DiscountViewHolder holder,String s, int position) {

			// mDataUrls is the fragment's mDiscountUrls list, so the last-row divider tracks the
			// three rows set after loading.
			if(position == mDataUrls.size() - 1){
				holder.mImgLine.setVisibility(View.GONE);
			}else{
				holder.mImgLine.setVisibility(View.VISIBLE);
			}
			// Padding rows carry an empty URL and skip the image load.
			if(!s.isEmpty()){
				Glide.with(context)
						.load(s)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.into(holder.mImg) ;
			}
		}
	}

}
