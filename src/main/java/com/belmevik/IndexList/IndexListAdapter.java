/*
 * Gives a SimpleAdapter list two kinds of rows, heading rows and content rows. getItemViewType
 * checks each row's "index" entry to pick the kind. getView binds content rows through
 * SimpleAdapter as usual and binds heading rows itself, inflating the heading layout when needed.
 */
package com.belmevik.IndexList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 带字母分组标题的列表适配器。
 * A row whose "index" is Boolean true is a group heading showing its "indexWord"; every other row
 * is bound like SimpleAdapter does, from the keys in "from" to the views in "to".
 */
public class IndexListAdapter extends SimpleAdapter {
    /**
     * View type values must lie in 0 to getViewTypeCount() - 1, so these two are 0 and 1.
     */
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_INDEX = 1;

    /**
     * This is the same list the superclass binds, held by reference, so a position means the same
     * row here and in SimpleAdapter.
     */
    private List<? extends Map<String, ?>> mDataList;
    private LayoutInflater mInflater;

    public IndexListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        mDataList = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Only a Boolean true makes a heading; a missing key, a String "true" or any other value
        // gives a content row.
        return Boolean.TRUE.equals(mDataList.get(position).get("index")) ? TYPE_INDEX : TYPE_CONTENT;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, ListView only passes a heading view back into a heading row, so
        // convertView below always holds the heading TextView.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_CONTENT) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listlay_general_index_index, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.listlay_general_index_index_tv);
        textView.setText(ComFunc.Obj2Str(mDataList.get(position).get("indexWord")));
        return convertView;
    }
}
