/*
 * Shows one product's details: a swipeable image carousel with page-indicator dots, plus the
 * product's text fields, both loaded from the server. init runs two independent async requests,
 * and each response updates the views itself. The image-list response builds one dot and one empty
 * bitmap slot per image, then starts a download per image. onTouch moves currentPosition across
 * those parallel lists. The host activity must be attached before onCreateView, because init reads
 * its product IDs and go-shop flag.
 */
package com.belmevik.userapp.productcenter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragProductCenterDetails extends Fragment implements ViewSwitcher.ViewFactory, View.OnTouchListener{


	/**
	 * Set in onAttach; it supplies the product IDs, the go-shop flag and the switchViewType
	 * navigation used throughout.
	 */
	ActProductCenterDetails mActivity;
	TextView mNameTV, mNewPriceTV, mOldPriceTV, mIntroduceTV,mModelContentTV,mUnitContentTV;
	TextView mUserNameTV;
	RelativeLayout mGoShopRLay;


    ImageSwitcher mImageSwitcher;
    ImageView mDeleteImg;
    LinearLayout mLinearLayout;
    
    Map<String, Object> productMap = new HashMap<String, Object>();
    
    /**
     * Becomes true only after the product-info response succeeds.
     */
    Boolean isData = false;
    
    
    /**
     * ImgList and BmpList share indices: entry i of BmpList holds the downloaded bitmap for image
     * i of ImgList, or null until it arrives.
     */
    List<Map<String, Object>> ImgList = new ArrayList<Map<String, Object>>();
    List<Bitmap> BmpList = new ArrayList<Bitmap>();
    
    private float downX;
    /**
     * One indicator dot per image; it stays null until the image-list response creates it.
     */
    ImageView[] tips;
    
    /**
     * Index of the image currently shown. Before the list loads, ImgList is empty and this is 0,
     * so neither swipe branch in onTouch can fire.
     */
    int currentPosition;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_product_center_detail, null);
        
        init(view);
        
        return view;
    }
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
	private void init(View view){
        mImageSwitcher = (ImageSwitcher)view.findViewById(R.id.frag_product_center_detail_ImgSwitcher);
        mDeleteImg = (ImageView)view.findViewById(R.id.frag_product_center_detail_delect_IV);
        mLinearLayout = (LinearLayout)view.findViewById(R.id.frag_product_center_detail_LLay_viewGroup);
        
        mImageSwitcher.setFactory(this);
        mImageSwitcher.setOnTouchListener(this);
        
    	mNameTV = (TextView)view.findViewById(R.id.frag_product_center_detail_name_TV);
    	mNewPriceTV = (TextView)view.findViewById(R.id.frag_product_center_detail_newprice_TV);
    	mOldPriceTV = (TextView)view.findViewById(R.id.frag_product_center_detail_oldprice_TV);
    	mIntroduceTV = (TextView)view.findViewById(R.id.frag_product_center_detail_introduce_TV);
    	mGoShopRLay = (RelativeLayout)view.findViewById(R.id.frag_product_center_detail_goshop_RLay);
    	mUserNameTV = (TextView)view.findViewById(R.id.frag_product_center_userName_TV);
    	mModelContentTV = (TextView)view.findViewById(R.id.frag_product_center_modelContent_TV);
    	mUnitContentTV = (TextView)view.findViewById(R.id.frag_product_center_unitContent_TV);
    	
    	
    	// The list fragment sets this flag to false before opening details from its rows, which
    	// hides the go-shop row.
    	if (mActivity.isShowGoShop == true) {
			mGoShopRLay.setVisibility(View.VISIBLE);
		}else{
			mGoShopRLay.setVisibility(View.GONE);
		}
    	

    	// Both requests are asynchronous, so the carousel and the text fields fill in
    	// independently, in whichever order the responses arrive.
    	GetProductImageList();
    	GetProductInfo();
    	
    }

	/**
	 * Highlights only the dot at selectItems. For example, with 3 dots and selectItems 1, dot 1 is
	 * focused and dots 0 and 2 are unfocused.
	 */
	private void setImageBackground(int selectItems){

		for(int i=0; i<tips.length; i++){
			if(i == selectItems){
				tips[i].setBackgroundResource(R.drawable.a_page_indicator_focused);
			}else{
				tips[i].setBackgroundResource(R.drawable.a_page_indicator_unfocused);
			}
	    }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Asks for confirmation first; only the confirm callback switches the activity to view
		// type 2.
		mDeleteImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.showToast(mActivity, "" + currentPosition);
				ComFunc.showTxtSelDlg(mActivity, "提示", "是否确定删除这张图片！", "取消", "确定", new SimpleFuncListener() {
					
					@Override
					public void run() {
						mActivity.switchViewType(2);
					}
				});
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mActivity = (ActProductCenterDetails)activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			break;
			
		case MotionEvent.ACTION_CANCEL:
			Log.i("ACTION_UP", "**********ACTION_UP");
			// a cancelled gesture is handled like a released one
		case MotionEvent.ACTION_UP:
			float lastX = event.getX();
			// A rightward swipe goes back one image. For example, down at 120, up at 300 and
			// position 2 gives position 1; equal X values change nothing.
			if (lastX > downX && currentPosition>0) {
				mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.in_from_left));
				mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.out_to_right));
				currentPosition--;
				
				
					// BmpList holds one slot per image, filled when that image's download
					// finishes. Until then the default rectangle is shown.
					if (BmpList.get(currentPosition) != null) {
						Drawable drawable = new BitmapDrawable(BmpList.get(currentPosition));
						mImageSwitcher.setImageDrawable(drawable);
					}else{
						mImageSwitcher.setImageResource(R.drawable.img_rectangle_default);
					}
				setImageBackground(currentPosition);
			}
			// A leftward swipe advances, but not past the last index. For example, with 3 images,
			// position 2 stays at 2.
			if (lastX < downX && currentPosition<ImgList.size()-1) {
				mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.in_from_right));
				mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
						mActivity, R.anim.out_to_left));

				
				currentPosition++;
				
				
					if (BmpList.get(currentPosition) != null) {
						Drawable drawable = new BitmapDrawable(BmpList.get(currentPosition));
						mImageSwitcher.setImageDrawable(drawable);
					}else{
						mImageSwitcher.setImageResource(R.drawable.img_rectangle_default);
					}
				
				
				setImageBackground(currentPosition);

			}
			break;
		default:
			break;
		}

		return true;
	}
	
	@Override
	public View makeView() {
		ImageView i = new ImageView(mActivity);
		i.setBackgroundColor(0xffcccccc);
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return i;
	}
	
	private void GetProductImageList() {
		try {
			GetProductImageListHttpData getProductImageListHttpData = new GetProductImageListHttpData();
			Map<String, String> postSet = new HashMap<String, String>();
			// An empty goShopItemProID means no product was picked from the list, so the
			// activity's own itemProID is used.
			if (mActivity.goShopItemProID.equals("")) {
				postSet.put("ProID", mActivity.itemProID);
			}else{
				postSet.put("ProID", mActivity.goShopItemProID);
			}


			Log.i("itemProID", mActivity.itemProID);
			Log.i("goShopItemProID", mActivity.goShopItemProID);
			getProductImageListHttpData.setPostData("oalapp_GetProductImageList",
					postSet);
			getProductImageListHttpData.execute(new URL(
					GlobalData.linkApiUrl() + "ProductCenter/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }
	
	private class GetProductImageListHttpData extends GetItemsHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (aBoolean) {
				if (ErrorCode.intValue() == 0) {
					ImgList = getXmlData();
					
					// The dots array, the null bitmap slots and the indicator views are all sized
					// from the same response, which keeps the indices aligned.
					tips = new ImageView[ImgList.size()];
					for(int i=0;i<ImgList.size();i++){
						ImageView mImageView = new ImageView(mActivity);
						tips[i] = mImageView;
						BmpList.add(null);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						layoutParams.rightMargin = 3;
						layoutParams.leftMargin = 3;
						mImageView.setBackgroundResource(R.drawable.a_page_indicator_unfocused);
						mLinearLayout.addView(mImageView, layoutParams);
					}
					
					// While the downloads are being started the position is -1, so any callback
					// that runs before the loop ends does not set the image. Once it is reset to 0
					// afterwards, a later callback for image 0 displays it.
					currentPosition = -1;
					 for (int i = 0; i < ImgList.size(); i++) {
						 final int index = i;
						 HttpDownLoadPic.downLoadLogo(mActivity, ComFunc.Obj2Str(ImgList.get(i).get("ImageURL")), "Image", new OnDownLoadFin() {
								
								@Override
								public void run(Bitmap resBmp) {
									// index is a per-iteration final copy, so each download fills
									// its own slot regardless of completion order. Only image 0 is
									// pushed to the switcher, and only while it is still the shown
									// one; other images appear when swiped to.
									BmpList.set(index, resBmp);
									if (BmpList.get(0) != null && currentPosition == 0) {
										 Drawable drawable = new BitmapDrawable(BmpList.get(0));
										 mImageSwitcher.setImageDrawable(drawable);
									}
								}
							});
					}
					currentPosition = 0;
					setImageBackground(currentPosition);
				} else {
					ToastUtil.showToast(mActivity, ErrorInfo);
				}
			}
		}
	}
	
	private void GetProductInfo() {
		try {
			GetProductInfoHttpData getProductInfoHttpData = new GetProductInfoHttpData();
			Map<String, String> postSet = new HashMap<String, String>();
			if (mActivity.goShopItemProID.equals("")) {
				postSet.put("ProductID", mActivity.itemProID);
			}else{
				postSet.put("ProductID", mActivity.goShopItemProID);
			}

			getProductInfoHttpData.setPostData("oalapp_GetProductInfo",
					postSet);
			getProductInfoHttpData.execute(new URL(
					GlobalData.linkApiUrl() + "ProductCenter/API"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    }
	
	private class GetProductInfoHttpData extends GetItemHttpData {
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (aBoolean) {
				if (ErrorCode.intValue() == 0) {
					isData = true;
					productMap = getXmlData();
					mNameTV.setText(ComFunc.Obj2Str(productMap.get("Title")));
					mNewPriceTV.setText("¥ "+ComFunc.Obj2Str(productMap.get("YHPrice")));
					mOldPriceTV.setText("¥ "+ComFunc.Obj2Str(productMap.get("SCPrice")));
					// ORs the strike-through flag into the existing paint flags, so the other
					// flags are preserved.
					mOldPriceTV.setPaintFlags(mOldPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					mIntroduceTV.setText(ComFunc.Obj2Str(productMap.get("Detail")));
					mUserNameTV.setText(ComFunc.Obj2Str(productMap.get("BUName")));
					mModelContentTV.setText(ComFunc.Obj2Str(productMap.get("Model")));
					mUnitContentTV.setText(ComFunc.Obj2Str(productMap.get("UnitName")));
					// BUID is captured at response time. A go-shop tap stores it on the activity
					// as GoShopBUID, and the list fragment then prefers that value over NowBUID.
					final String BUID = ComFunc.Obj2Str(productMap.get("BUID"));
					mGoShopRLay.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mActivity.switchViewType(0);
							mActivity.GoShopBUID = BUID;
						}
					});
 				} else {
					ToastUtil.showToast(mActivity, ErrorInfo);
				}
			}
		}
	}
}
