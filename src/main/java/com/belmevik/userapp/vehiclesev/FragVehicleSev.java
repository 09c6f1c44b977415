/*
 * Builds a grid menu of vehicle services. Labels come from the host activity's
 * mVehicleGridviewIconText and icons from a local drawable array, paired by index. Tapping a cell
 * passes its position to the host's switchViewType. onAttach stores the host before
 * onActivityCreated builds the grid, which depends on it.
 */
package com.belmevik.userapp.vehiclesev;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.belmevik.userapp.ActVehicleSevAgent;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragVehicleSev extends Fragment {

    ActVehicleSevAgent mActivity;
	private GridView mGridView;
    //画面显示Gridview Icon 图片
    int[] mSpecialGridviewIconImg = new int[]{
            R.drawable.btn_vehiclesev_car_transfer,
            R.drawable.btn_vehiclesev_on_card,
            R.drawable.btn_vehiclesev_transfer,
            R.drawable.btn_special_serv_inspection,
            R.drawable.btn_vehiclesev_settlement,
            R.drawable.btn_vehiclesev_temporary_card,
    };

    public FragVehicleSev() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.frag_cust_special_serv, container, false);
		mGridView = (GridView) convertView.findViewById(R.id.frag_special_swrv_gridview);
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setGridView();
    }

    private void setGridView(){
		List<Map<String,Object>> tempList = new ArrayList<>();
		// The label array sets the count; the icon array holds six drawables, and index i picks
		// from both, so label and icon pair by position.
		for(int i=0; i<mActivity.mVehicleGridviewIconText.length; i++){
			Map<String,Object> map = new HashMap<>();
			map.put("Text", mActivity.mVehicleGridviewIconText[i]);
			map.put("Img", mSpecialGridviewIconImg[i]);
			tempList.add(map);
		}
		// "Text" binds to grid_more_tv and "Img" to grid_more_img; the key and id arrays must stay
		// in the same order.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),tempList , R.layout.gridlay_more_body,new String[]{"Text","Img"},new int[]{R.id.grid_more_tv, R.id.grid_more_img});
		mGridView.setAdapter(adapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position is the label index, so tapping the third cell passes 2 to the host.
				mActivity.switchViewType(position);
			}
		});
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host reference must be set before onActivityCreated reads its label array.
        mActivity = (ActVehicleSevAgent)activity;
    }
}
