/*
 * Shows searched users as rows of a logo and a login name. getView reuses a tagged holder, starts
 * an asynchronous logo download on each bind and sets the text from the row's map.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpSearchUser extends BaseAdapter {
	
	Context mContext;
	/**
	 * Must be non-null, because getCount and getItem use it without a check.
	 */
	List<Map<String, Object>> data = null;
	
	public AdpSearchUser(Context c, List<Map<String, Object>> retList) {
		mContext = c;
    	data = retList ;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/*存储页面控件*/
		AdpSearchUserHolder holder;
		if(convertView == null){
			holder = new AdpSearchUserHolder();
			// Inflated without a parent, so layout parameters on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listlay_search_user_item, null);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.listlay_my_follow_item_img_qr);
			holder.mTextView = (TextView) convertView.findViewById(R.id.listlay_my_follow_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (AdpSearchUserHolder) convertView.getTag();
		}
		
		// The download callback needs a final reference and sets the image on the holder captured
		// at bind time, only while that view is still bound to the same logo.
		final AdpSearchUserHolder finalHolder = holder;
		final String logo = ComFunc.Obj2Str(data.get(position).get("Logo"));
		finalHolder.mImageView.setTag(logo);
		
		HttpDownLoadPic.downLoadLogo(mContext, logo, "Logo",
				new OnDownLoadFin() {
					
					@Override
					public void run( Bitmap resBmp ) {
						// Compares references, so the image is set only if the tag still holds the
						// exact String object stored for this bind.
						if (finalHolder.mImageView.getTag() == logo) {
							finalHolder.mImageView.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1) );
						}
					}
		});
		holder.mTextView.setText(ComFunc.Obj2Str(data.get(position).get("LoginName")));
		
		return convertView;
	}
	
	class AdpSearchUserHolder {
		ImageView mImageView;
		TextView mTextView;
	}

}
