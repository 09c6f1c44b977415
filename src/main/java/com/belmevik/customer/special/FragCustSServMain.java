/*
 * Shows the entry grid of special services as four icon-and-label cells and passes the index of
 * the tapped cell to the host activity. onAttach stores the host as ActCustSpecialServ,
 * onCreateView finds the GridView, and onActivityCreated fills it. This order means mActivity is
 * set before any click can arrive.
 */
package com.belmevik.customer.special;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.belmevik.customer.ActCustSpecialServ;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragCustSServMain extends Fragment {

    ActCustSpecialServ mActivity;

    private GridView mGridView;
    /**
     * Labels and icons are parallel arrays: index i of each forms cell i, and that same index is
     * what switchViewType receives.
     */
    String[] mSpecialGridviewIconText = new String[]
            {"道路救援", "事故车代步", "代驾服务", "代办年检"};
    int[] mSpecialGridviewIconImg = new int[]
            {R.drawable.btn_special_serv_car, R.drawable.btn_special_serv_daibu,
                    R.drawable.btn_special_serv_daijia, R.drawable.btn_special_serv_inspection};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_cust_special_serv, container, false);

        mGridView = (GridView) view.findViewById(R.id.frag_special_swrv_gridview);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setGridView();
    }

    // ---------------------------------------------------------------------------------
    // 九宫格gridview
    // ---------------------------------------------------------------------------------
    private void setGridView() {
        List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
        // The loop bound comes from the label array, so the icon array must be at least as long.
        for (int i = 0; i < mSpecialGridviewIconText.length; ++i) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Text", mSpecialGridviewIconText[i]);
            map.put("Img", mSpecialGridviewIconImg[i]);
            tempList.add(map);
        }
        // The int stored under "Img" is bound as a drawable resource to grid_more_img, and the
        // string under "Text" goes to grid_more_tv.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                tempList,
                R.layout.gridlay_more_body,
                new String[]{"Text", "Img"},
                new int[]{R.id.grid_more_tv, R.id.grid_more_img});
        mGridView.setAdapter(adapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position follows array order, e.g. tapping the third cell passes 2.
                mActivity.switchViewType(position);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity hosts this fragment.
        mActivity = (ActCustSpecialServ) activity;
    }
}
