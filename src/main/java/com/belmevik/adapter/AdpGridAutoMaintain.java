/*
 * Backs a grid of car maintenance photos, one cell per map, each with a picture and an upload
 * status label. A cell whose ImagePic and ImageUrl are both empty shows an add-picture icon if it
 * is the first cell and a default image otherwise. Any other cell tries to decode ImagePic as a
 * file path and labels the cell as uploaded or not uploaded. All cells share one layout and one
 * holder type.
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

public class AdpGridAutoMaintain extends BaseAdapter {
    private List<Map<String, Object>> mDataList = null;
    LayoutInflater mInflater = null;

    public AdpGridAutoMaintain(Context context, List<Map<String, Object>> dataList){
        this.mDataList = dataList;
        this.mInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        PicViewHolder holder;
        // The holder is created only for a freshly inflated view. A recycled view brings its
        // holder in its tag.
        if (convertView == null){
            retView = mInflater.inflate(R.layout.gridlay_inner_pic_view,null);
            holder = new PicViewHolder();
            holder.imageView = (ImageView) retView.findViewById(R.id.gridlay_inner_pic_view_img);
            holder.textView = (TextView) retView.findViewById(R.id.gridlay_inner_pic_view_text);
            retView.setTag(holder);
        }else {
            holder = (PicViewHolder) retView.getTag();
        }
        this.setupPicView(holder,position);
        return retView;
    }

    private void setupPicView(PicViewHolder holder, int position) {
        if(mDataList != null){
            Map<String, Object> dataSet = mDataList.get(position);
            if(holder.imageView != null){
                String imagefile = ComFunc.Obj2Str(dataSet.get("ImagePic"));
                // An image counts as missing only when both keys are empty. A cell with only
                // ImageUrl still takes the file branch below, where it is decoded from ImagePic
                // alone.
                if (imagefile.isEmpty() && ComFunc.Obj2Str(dataSet.get("ImageUrl")).isEmpty()){
                    // Only position 0 gets the add icon. For example, in a grid of three empty
                    // cells the first shows the add icon and the other two show the default image.
                    if (position == 0){
                        holder.imageView.setImageResource(R.drawable.insurance_add_pic);
                    }else {
                        holder.imageView.setImageResource(R.drawable.img_default);
                    }
                }else {
                    Bitmap bitmap = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inJustDecodeBounds = false;
                    // The file is decoded at full size. A null result, such as for a missing or
                    // unreadable file, falls back to the default image.
                    bitmap = BitmapFactory.decodeFile(imagefile);
                    if (bitmap != null){
                        holder.imageView.setImageBitmap(bitmap);
                    }else {
                        holder.imageView.setImageResource(R.drawable.img_default);
                    }
                    if (holder.textView != null){
                        // A missing isUpload flag counts as uploaded, and only an explicit false
                        // shows the not-uploaded label.
                        Boolean isUpload = (Boolean) dataSet.get("isUpload");
                        if((isUpload == null || isUpload) ){
                            holder.textView.setText("已上传");
                        }else {
                            holder.textView.setText("未上传");
                        }
                    }
                }
            }
        }
    }

    /**
     * Caches a cell's image and status label.
     */
    private class PicViewHolder{
        ImageView imageView = null;
        TextView textView = null;
    }
}
