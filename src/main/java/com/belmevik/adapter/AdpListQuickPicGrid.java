/*
 * Reuses the row layout and tap handling of AdpListInnrGrid but swaps in its own grid adapter.
 * That adapter shows each item's ready Bitmap and reports the row as the cell id. Because the
 * listener gets the cell position plus that id, a tap names both the thumbnail and its category
 * row.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 客户证件照片列表：每行一个标题和该分类的缩略图格子，缩略图为各项 "Thumb" 中已下载的 Bitmap。
 * A tap on a thumbnail reports the thumbnail position and the row position.
 */
public class AdpListQuickPicGrid extends AdpListInnrGrid {

    public AdpListQuickPicGrid(Context context, List<String> titleList, List<List<Map<String, Object>>> dataList) {
        super(context, titleList, dataList);
    }

    @Override
    protected BaseAdapter gridAdapter(List<Map<String, Object>> picList, int position) {
        // Called from AdpListInnrGrid.getView, so each row gets a new ThumbAdapter whenever it is
        // bound.
        return new ThumbAdapter(picList, position);
    }

    /**
     * 一个分类的缩略图
     */
    private class ThumbAdapter extends BaseAdapter {
        private List<Map<String, Object>> mThumbList;
        /**
         * The category row this grid belongs to, returned as the id of every cell.
         */
        private int mRow;

        ThumbAdapter(List<Map<String, Object>> thumbList, int row) {
            mThumbList = thumbList;
            mRow = row;
        }

        @Override
        public int getCount() {
            // There is no null check, so every row's list must be non-null.
            return mThumbList.size();
        }

        @Override
        public Object getItem(int position) {
            return mThumbList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // the row, as AdpGridInner gives it, so that a tap reports the thumbnail and its row
            return mRow;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The text view is hidden once, when the cell is inflated, and recycled cells keep
                // it hidden.
                convertView = mInflater.inflate(R.layout.gridlay_inner_pic_view, parent, false);
                // 只看图，不显示上传状态
                convertView.findViewById(R.id.gridlay_inner_pic_view_text).setVisibility(View.GONE);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.gridlay_inner_pic_view_img);
            // "Thumb" must be a Bitmap or absent; an absent one leaves the cell with no image.
            // Setting the image on every bind replaces the one a recycled cell last showed.
            imageView.setImageBitmap((Bitmap) mThumbList.get(position).get("Thumb"));
            return convertView;
        }
    }
}
