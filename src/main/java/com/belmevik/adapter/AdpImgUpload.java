/*
 * Turns a list of maps into image tiles, each with a title, a picture and album and camera tap
 * areas. getView inflates the row layout once per recycled view, sets its container height from
 * the supplied width, and stores the views in a Holder kept in the view tag. setupView then fills
 * each row from the keys "title", "ImagePic" and "defaultImg". In upload mode, taps on the album
 * or camera area pass the row position to the listeners given through the two setters.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComFunc;
import com.belmevik.general.ImgUploadImageView;
import com.belmevik.interf.SimpleImgListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpImgUpload extends BaseAdapter{  
	SimpleImgListener albumListener = null;
	SimpleImgListener cameraListener = null;
	
	Context mContext;
	List<Map<String, Object>> mData;
	/**
	 * Chosen once in the constructor; decides whether setupView attaches the album and camera
	 * click handlers.
	 */
	boolean mIsDownLoad = false;
	/**
	 * Width the row container is sized from; only read when a row view is first inflated.
	 */
	int mWidth = 0;
	/*
	 * isDownload false: 上传    true: 展示
	 */
	public AdpImgUpload(Context context, List<Map<String, Object>> data, boolean isDownload, int width){
		this.mContext = context;
		this.mData = data;
		this.mIsDownLoad = isDownload;
		mWidth = width;
	}
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class Holder{
		TextView mTitleTV;
		ImgUploadImageView mImgIV;
		RelativeLayout mAlbumRLay;
		RelativeLayout mCamareRLay;
		RelativeLayout mRLay;
	}
	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_img_upload_layout, parent,false);
			holder.mTitleTV = (TextView)convertView.findViewById(R.id.act_img_upload_title_TV);
			holder.mImgIV = (ImgUploadImageView)convertView.findViewById(R.id.act_img_upload_img_IV);
			holder.mAlbumRLay = (RelativeLayout)convertView.findViewById(R.id.act_img_upload_album_Rlay);
			holder.mCamareRLay = (RelativeLayout)convertView.findViewById(R.id.act_img_upload_camera_Rlay);
			holder.mRLay = (RelativeLayout)convertView.findViewById(R.id.act_img_upload_RLay);
			RelativeLayout.LayoutParams LLayParams = (RelativeLayout.LayoutParams) holder.mRLay.getLayoutParams();
			// Integer division runs first: width 1000 gives 1000/4 = 250, times 3 = 750; width
			// 1001 also gives 750, because 1001/4 truncates to 250.
			LLayParams.height = mWidth/4*3;
			holder.mRLay.setLayoutParams(LLayParams);
			convertView.setTag(holder);
		}
		else{
			holder = (Holder)convertView.getTag();
		}
		setupView(holder, position);
		return convertView;
	}
	private void setupView(Holder holder, final int position){
		holder.mTitleTV.setText(ComFunc.Obj2Str(mData.get(position).get("title")));
		// The default resource is used when the image string is empty or contains "null" anywhere;
		// "defaultImg" must then hold an Integer, since it is cast and unboxed into
		// setImageResource.
		if (ComFunc.Obj2Str(mData.get(position).get("ImagePic")).isEmpty() 
				|| ComFunc.Obj2Str(mData.get(position).get("ImagePic")).contains("null")) {
			holder.mImgIV.setImageResource((Integer)mData.get(position).get("defaultImg"));
		}
		else{
			Glide.with(mContext).load(ComFunc.Obj2Str(mData.get(position).get("ImagePic")))
				.asBitmap().into(holder.mImgIV);
		}
		
		// In display mode no click handler is attached here, so the album and camera areas do
		// nothing on tap.
		if(!mIsDownLoad){
			holder.mAlbumRLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener field is read at click time, so a listener set after the row
					// was bound is still called.
					if(albumListener != null){
						albumListener.run(position);
					}
				}
			});
			holder.mCamareRLay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cameraListener != null){
						cameraListener.run(position);
					}
				}
			});
		}
	}
	
	public void setAlbumListener(SimpleImgListener listener){
		albumListener = listener;
	}
	public void setCameraListener(SimpleImgListener listener){
		cameraListener = listener;
	}
	
}
