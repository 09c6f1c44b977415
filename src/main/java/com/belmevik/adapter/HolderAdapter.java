package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 带 ViewHolder 的通用适配器。
 * A new row is built by buildConvertView and buildHolder and keeps its holder in its tag; every
 * row, new or recycled, is then filled by bindViewDatas. The list is held by reference.
 *
 * @param <T> 数据项类型
 * @param <H> ViewHolder 类型
 */
public abstract class HolderAdapter<T, H> extends BaseAdapter {
    protected Context context;
    protected List<T> listData;
    private LayoutInflater layoutInflater;

    public HolderAdapter(Context context, List<T> listData) {
        this.context = context;
        this.listData = listData;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public T getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        T t = getItem(position);
        H holder;
        if (convertView == null) {
            convertView = buildConvertView(layoutInflater, t, position);
            holder = buildHolder(convertView, t, position);
            convertView.setTag(holder);
        } else {
            holder = (H) convertView.getTag();
        }
        bindViewDatas(holder, t, position);
        return convertView;
    }

    /**
     * 加载布局
     */
    public View inflate(int layoutId) {
        return layoutInflater.inflate(layoutId, null);
    }

    public abstract View buildConvertView(LayoutInflater layoutInflater, T t, int position);

    public abstract H buildHolder(View convertView, T t, int position);

    public abstract void bindViewDatas(H holder, T t, int position);
}
