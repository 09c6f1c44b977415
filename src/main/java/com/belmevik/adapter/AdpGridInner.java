/*
 * Backs a grid of inner photos in which an empty map marks an add-picture cell and any other map
 * is a picture cell with an upload status. getItemViewType chooses between the two layouts based
 * on whether the map is empty, and getView inflates or reuses the holder for that type. Picture
 * cells load their thumbnail from the file path in ThumbPic. Every position reports the same item
 * id, the one passed to the constructor.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpGridInner extends BaseAdapter {
    LayoutInflater mInflater = null;
    private List<Map<String, Object>> mDataList = null;
    private int mId = 0;

    /**
     * Type codes for the two recycle pools. They must match the holder casts in getView.
     */
    final int TYPE_ADD = 0;
    final int TYPE_PIC = 1;
    final int TYPE_COUNT = 2;

    public AdpGridInner(Context context, List<Map<String, Object>> dataList, int id){
        this.mDataList = dataList;
        this.mId = id;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty map is an add cell. For example, the list [{}, {ThumbPic: path}] renders the
        // add icon first and a photo second.
        return mDataList.get(position).isEmpty() ? TYPE_ADD : TYPE_PIC;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        switch (this.getItemViewType(position)){
            case TYPE_ADD:
                AddViewHolder holder;
                if(convertView == null) {
                    retView = mInflater.inflate(R.layout.gridlay_inner_add_view, null);
                    holder = new AddViewHolder();
                    holder.imageView = (ImageView) retView.findViewById(R.id.gridlay_inner_add_view_img);
                    retView.setTag(holder);
                }else{
                    holder = (AddViewHolder) retView.getTag();
                }
                // The add icon is set again on every bind, recycled or not.
                holder.imageView.setImageResource(R.drawable.insurance_add_pic);
                break;
            case TYPE_PIC:
                PicViewHolder holder0;
                if (convertView == null){
                    retView = mInflater.inflate(R.layout.gridlay_inner_pic_view,null);
                    holder0 = new PicViewHolder();
                    holder0.imageView = (ImageView) retView.findViewById(R.id.gridlay_inner_pic_view_img);
                    holder0.textView = (TextView) retView.findViewById(R.id.gridlay_inner_pic_view_text);
                    retView.setTag(holder0);
                }else {
                    holder0 = (PicViewHolder) retView.getTag();
                }
                this.setupPicView(holder0,position);
                break;
        }
        return retView;
    }

    private void setupPicView(PicViewHolder holder, int position) {
        if(mDataList != null){
            Map<String, Object> dataSet = mDataList.get(position);
            if(holder.imageView != null){
                String imagefile = ComFunc.Obj2Str(dataSet.get("ThumbPic"));
                // With no thumbnail path the method returns at once, which skips the status label
                // below as well.
                if (imagefile.isEmpty()){
                    return;
                }
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inJustDecodeBounds = false;
                // The thumbnail is decoded at full size. If decoding yields null, the image view
                // is left as it was.
                bitmap = BitmapFactory.decodeFile(imagefile);
                if (bitmap != null){
                    holder.imageView.setImageBitmap(bitmap);
                }
            }
            if (holder.textView != null){
                Boolean isUpload = (Boolean) dataSet.get("isUpload");
                // Only an explicit false shows the not-uploaded label; null or true shows
                // uploaded. This gives the same result as the status check in AdpGridAutoMaintain.
                if(isUpload != null && !isUpload){
                    holder.textView.setText("未上传");
                }else {
                    holder.textView.setText("已上传");
                }
            }
        }
    }

    /**
     * Caches a picture cell's image and status label.
     */
    private class PicViewHolder{
        ImageView imageView = null;
        TextView textView = null;
    }

    /**
     * Caches the add cell's single image.
     */
    private class AddViewHolder{
        ImageView imageView = null;
    }
}
