/*
 * Lists vehicle maintenance records with plate, time, mileage and an optional delete button. The
 * adapter shows data only: taps on the delete text and on the row body go, with the row index, to
 * the two SimpleTouchListener callbacks given to the constructor. The addable flag, fixed for the
 * adapter's lifetime, decides whether the delete button is shown.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpAutoMaintainList extends BaseAdapter {
    List<Map<String, Object>> mListData;
    LayoutInflater mInflater;
    SimpleTouchListener deletaListener = null;
    SimpleTouchListener onItemListener = null;
    Boolean mAddble = false;

    public AdpAutoMaintainList(Boolean addble, List<Map<String, Object>> data, Context c,
                               SimpleTouchListener Listener, SimpleTouchListener ItemListener) {
        mAddble = addble;
        mListData = data;
        deletaListener = Listener;
        onItemListener = ItemListener;
        mInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list this returns the boxed Integer 0 rather than null.
        return mListData == null ? 0 : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHodler hodler;
        if (view == null) {
            hodler = new ViewHodler();
            view = mInflater.inflate(R.layout.listlay_frag_cust_maintain_list_item, null);
            hodler.mTextLpn = (TextView) view.findViewById(R.id.listlay_frag_cust_maintain_list_item_tv_lpn);
            hodler.mTextTime = (TextView) view.findViewById(R.id.listlay_frag_cust_maintain_list_item_tv_time);
            hodler.mTextcompany = (TextView) view.findViewById(R.id.listlay_frag_cust_maintain_list_item_tv_company);
            hodler.mTextDelete = (TextView) view.findViewById(R.id.listlay_frag_cust_maintain_list_item_tv_delete);
            hodler.mRlay = (RelativeLayout) view.findViewById(R.id.listlay_frag_cust_maintain_list_item_rlay);
            // Visibility is set only on inflation, which is enough because mAddble never changes
            // after construction, so recycled views keep the right state.
            if(mAddble){
                hodler.mTextDelete.setVisibility(View.VISIBLE);
            }else {
                hodler.mTextDelete.setVisibility(View.GONE);
            }
            view.setTag(hodler);
        } else {
            hodler = (ViewHodler) view.getTag();
        }
        hodler.mTextLpn.setText(ComFunc.Obj2Str(mListData.get(position).get("LPN")));
        hodler.mTextTime.setText(ComFunc.Obj2Str(mListData.get(position).get("Time")));
        String s = ComFunc.Obj2Str(mListData.get(position).get("Mileage"));
        // An empty mileage shows as 0, e.g. "" gives "行驶里程:0公里" and "1200" gives "行驶里程:1200公里".
        hodler.mTextcompany.setText("行驶里程:" + (s.isEmpty()? 0 : s ) + "公里");

        // Click listeners are reset on every bind so the captured position is the row now shown,
        // not the row the recycled view was first made for.
        hodler.mTextDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the row index; both callbacks must be non-null by the time a row is
                // tapped.
                deletaListener.onItemTouch(position);
            }
        });

        hodler.mRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemListener.onItemTouch(position);
            }
        });
        return view;
    }

    class ViewHodler {
        TextView mTextLpn;
        TextView mTextTime;
        TextView mTextcompany;
        TextView mTextDelete;
        RelativeLayout mRlay;
    }

}
