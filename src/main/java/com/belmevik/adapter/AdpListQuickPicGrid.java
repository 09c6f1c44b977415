package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.interf.SimpleInnerTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 客户证件照片列表：每行一个标题和该分类的缩略图格子，缩略图为各项 "Thumb" 中已下载的 Bitmap。
 * A tap on a thumbnail reports the thumbnail position and the row position.
 */
public class AdpListQuickPicGrid extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> mTitleList;
    private List<List<Map<String, Object>>> mDataList;
    private SimpleInnerTouchListener mListener;

    public AdpListQuickPicGrid(Context context, List<String> titleList, List<List<Map<String, Object>>> dataList) {
        mInflater = LayoutInflater.from(context);
        mTitleList = titleList;
        mDataList = dataList;
    }

    public void setListInnerGridListener(SimpleInnerTouchListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adp_list_innr_grid, parent, false);
            holder = new ViewHolder();
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.adp_list_innr_grid_tv_title);
            holder.mGridView = (GridView) convertView.findViewById(R.id.adp_list_innr_grid_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTvTitle.setText(mTitleList.get(position));
        holder.mGridView.setAdapter(new ThumbAdapter(mDataList.get(position)));
        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int innerPosition, long id) {
                if (mListener != null) {
                    mListener.onInnerTouch(innerPosition, position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView mTvTitle;
        GridView mGridView;
    }

    /**
     * 一个分类的缩略图
     */
    private class ThumbAdapter extends BaseAdapter {
        private List<Map<String, Object>> mThumbList;

        ThumbAdapter(List<Map<String, Object>> thumbList) {
            mThumbList = thumbList;
        }

        @Override
        public int getCount() {
            return mThumbList.size();
        }

        @Override
        public Object getItem(int position) {
            return mThumbList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gridlay_inner_pic_view, parent, false);
                // 只看图，不显示上传状态
                convertView.findViewById(R.id.gridlay_inner_pic_view_text).setVisibility(View.GONE);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.gridlay_inner_pic_view_img);
            imageView.setImageBitmap((Bitmap) mThumbList.get(position).get("Thumb"));
            return convertView;
        }
    }
}
