/*
 * Shows one row per category, each with a title and a GridView of that category's items. Titles
 * and item lists are matched by position. On every bind the grid gets a new adapter from
 * gridAdapter, which subclasses override, and a tap on a grid cell goes to the listener set by
 * setListInnerGridListener.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belmevik.interf.SimpleInnerTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 分类图片列表：每行一个标题和该分类的图片格子（AdpGridInner）。
 * A tap on a tile reports the tile position and the row position (the grid item id).
 */
public class AdpListInnrGrid extends BaseAdapter {
    /**
     * Kept only to build the inner grid adapters in gridAdapter.
     */
    private Context mContext;
    /**
     * Protected so inner adapters in subclasses can inflate their cells with it.
     */
    protected LayoutInflater mInflater;
    /**
     * Read at the same positions as mDataList, and the row count comes from mDataList, so this
     * list must be at least as long.
     */
    private List<String> mTitleList;
    private List<List<Map<String, Object>>> mDataList;
    /**
     * Stays null until setListInnerGridListener is called; until then, taps on grid cells are
     * ignored.
     */
    private SimpleInnerTouchListener mListener;

    public AdpListInnrGrid(Context context, List<String> titleList, List<List<Map<String, Object>>> dataList) {
        mContext = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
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
        // A new adapter on every bind makes a recycled row show the current row's items, not the
        // ones it last showed.
        holder.mGridView.setAdapter(gridAdapter(mDataList.get(position), position));
        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int innerPosition, long id) {
                if (mListener != null) {
                    mListener.onInnerTouch(innerPosition, id);
                }
            }
        });
        return convertView;
    }

    /** The grid of one row's pictures. */
    protected BaseAdapter gridAdapter(List<Map<String, Object>> picList, int position) {
        // Subclasses override this hook to change how a row's cells are shown.
        return new AdpGridInner(mContext, picList, position);
    }

    class ViewHolder {
        TextView mTvTitle;
        GridView mGridView;
    }
}
