/*
 * Lets the user send a feedback complaint: on creation it fetches the list of complaint types, and
 * only a non-empty result builds the popup that the type label opens. Picking a row shows its
 * itemname in the label and keeps its itemvalue in Type. The bottom button validates the form and
 * posts user ID, type, type name, content and contact. While that request runs, the swipe spinner
 * shows and the busy flag blocks repeat sends. Success shows a dialog whose confirm leaves the
 * activity, the same way the back key and the title back button leave.
 */
package com.belmevik.userapp.mine;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.comlib.httpUtil.HttpGeneralItemsRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMineFeedback extends BaseActivity{
	/**
	 * UserID问题类型说明问题类型联系方式
	 * **/
	SwipeRefreshLayout mSwipe;
	TextView mTvType,mTvBottom;
	EditText mEditContent,mEditcontack;
	
	/**
	 * True only between the send request's pre-callback and its success or failure callback, so
	 * feekback ignores taps while a submission is in flight; false means idle.
	 */
	Boolean isAsycFinsh = false;
	/**
	 * Complaint type rows from the server, each map read by its itemname and itemvalue keys; empty
	 * until getIndex succeeds, then backs both the popup list and the position-based item clicks.
	 */
	List<Map<String,Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Stays null when the type request fails or returns an empty list, and in that case tapping
	 * the type label does nothing.
	 */
	private PopupWindow popupWindow;
	private View popupWindowView;
	
	/**
	 * Value submitted as the complaint type; empty until a popup row is picked, and feekback
	 * refuses to send while it is empty.
	 */
	String Type = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mine_feedback);
		// Runs before setupView; the popup built on success reads mTvType only when a row is
		// clicked.
		getIndex();
		setFragTitle();
		setupView();
	}

	private void setFragTitle(){
		FragTitle tempFrag = FragTitle.newInstance("意见反馈");
		tempFrag.setLeft(true, "", R.drawable.nav_back);
		tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
			@Override
			public void run() {
				ComActFun.backAct4Flag(ActMineFeedback.this);
			}
		});
		ComFunc.setupFragment(this, R.id.act_mine_feeback_flay, tempFrag);
	}
	
	private void setupView(){
		mSwipe = (SwipeRefreshLayout) findViewById(R.id.act_mine_feeback_swipe);
		mTvType = (TextView) findViewById(R.id.act_mine_feeback_tv_type);
		mTvBottom = (TextView) findViewById(R.id.act_mine_feeback_tv_bottom);
		mEditContent = (EditText) findViewById(R.id.act_mine_feeback_edit);
		mEditcontack = (EditText) findViewById(R.id.act_mine_feeback_edit_phone);
		if (null != mTvType) {
			mTvType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != popupWindow) {
						// Passes 0.7f here, and the dismiss listener set in setupPop passes 1f
						// back, so the two calls pair on every show and dismiss.
						popupWindow.showAtLocation(mTvType, Gravity.CENTER,0, 0);
						setWindowBackground(0.7f);
					}
				}
			});
		}
		
		if (null != mTvBottom) {
			mTvBottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					feekback();
				}
			});
		}
	}
	
	private void getIndex(){
		if (NetUtils.isConnected(this)) {
			Map<String,String> map = new HashMap<String, String>();
			// The single quotes are part of the string value sent for CODE.
			map.put("CODE", "'ComplainType'");
			putItemsAsyncTask(new HttpGeneralItemsRequest("oalapp_GetItemList", "DfcmPublic/API", map, new HttpItemsAsyncCallBack() {
				@Override
				public void onSuccess(List<Map<String, Object>> mDataList) {
					// An empty list leaves mData and popupWindow untouched, so the type picker
					// stays inert and no message is shown.
					if (!mDataList.isEmpty()) {
						mData = mDataList;
						setupPop();
					}
				}
				@Override
				public void onFailed(String ErrorInfo) {
					ComFunc.showTxtChkDlg(ActMineFeedback.this, "温馨提示", "问题类型加载失败!");
				}
				
				@Override
				public void onPreCallBack() {
					
				}
			}));
		}else {
			ToastUtil.showToast(this, mNoNetwork);
		}
	}
	
	/**
	 * Builds the popup that lists the complaint types.
	 */
	private void setupPop() {
	    LayoutInflater mLayoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    popupWindowView = mLayoutInflater.inflate(R.layout.pop_new_preinsu_list, null); 
	    popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true); 
	    popupWindow.setOutsideTouchable(false);
	    popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
	    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 
	        @Override
	        public void onDismiss() { 
	        	setWindowBackground(1f);
	        }
	    });
	    popupWindow.setAnimationStyle(R.style.popupAnimation);
	    ListView listView = (ListView) popupWindowView.findViewById(R.id.pop_new_preinsu_list_listview);
	    RelativeLayout mRlay = (RelativeLayout) popupWindowView.findViewById(R.id.pop_new_preinsu_list_rlay);
	    // The layout's RelativeLayout acts as a tap-to-close area around the list.
	    mRlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	    PopAdapter adapter = new PopAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		        popupWindow.dismiss();
				// position indexes mData directly, matching the adapter's getItem; both the label
				// text and Type must be set, because feekback checks both.
				mTvType.setText(ComFunc.Obj2Str(mData.get(position).get("itemname")));
				Type = ComFunc.Obj2Str(mData.get(position).get("itemvalue"));
			}
		});
	}
	
	class PopAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Equivalent to mData.size(); an empty list yields 0 rows.
			return mData.size() <= 0 ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles rows: a view is inflated only when the ListView supplies none, and the text
			// is rebound on every call so that reused rows show the current item.
			if (null == convertView) {
				convertView = LayoutInflater.from(ActMineFeedback.this).inflate(R.layout.pop_preinsu_list_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.pop_preinsu_list_item_tv);
			tv.setText(ComFunc.Obj2Str(mData.get(position).get("itemname")));
			return convertView;
		}
	}
	
	private void feekback() {
		// Checks run in this order: busy flag, network, type chosen, content filled. A busy flag
		// returns silently, and each later failure shows its own toast or dialog and sends
		// nothing.
		if (!isAsycFinsh) {
			if (NetUtils.isConnected(ActMineFeedback.this)) {
			    if(!mTvType.getText().toString().isEmpty() && !Type.isEmpty()){
		    		if(!mEditContent.getText().toString().isEmpty() ){
		    			Map<String, String> postSet = new HashMap<String, String>();
		    			postSet.put("UserID", GlobalData.getUserData("UserID"));
		    			postSet.put("Type", Type);
		    			postSet.put("TypeName", mTvType.getText().toString());
		    			String context = mEditContent.getText().toString().isEmpty() ? "":mEditContent.getText().toString();
		    			postSet.put("Content", context);
		    			// Contact is optional and may be sent as an empty string.
		    			String contack = mEditcontack.getText().toString().isEmpty() ? "":mEditcontack.getText().toString();
		    			postSet.put("Contact", contack);
		    			putItemAsyncTask(new HttpGeneralItemRequest("oalapp_UserApplyComPlaint3", "UserComplaint/API", postSet, new HttpItemAsyncCallBack() {
							@Override
							public void onSuccess(Map<String, Object> mData) {
								setupAsync(false);
								ComFunc.showTxtChkDlg(ActMineFeedback.this, "温馨提示", "反馈成功!",  new SimpleFuncListener() {
							            @Override
							            public void run() {
							            	ComActFun.backAct4Flag(ActMineFeedback.this);
							            }
							        });
							}
							@Override
							public void onFailed(String ErrorInfo) {
								setupAsync(false);
								ComFunc.showTxtChkDlg(ActMineFeedback.this, "温馨提示", "反馈失败!");
							}
							@Override
							public void onPreCallBack() {
								// Runs before the request so that the spinner and busy flag are
								// set; both success and failure clear them again.
								setupAsync(true);
							}
						}));  
		    		}else {
		    			ComFunc.showTxtChkDlg(this, "温馨提示", "反馈内容未填!");
					}
				}else {
					ComFunc.showTxtChkDlg(this, "温馨提示", "问题类型未选择!");
				}
			}else {
				ToastUtil.showToast(ActMineFeedback.this, mNoNetwork);
			}
		}
	}
	
	private void setupAsync(boolean asyncFlag){
        mSwipe.setRefreshing(asyncFlag);
        isAsycFinsh = asyncFlag;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press event is handled here; auto-repeats from a held key go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ComActFun.backAct4Flag(this);
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
