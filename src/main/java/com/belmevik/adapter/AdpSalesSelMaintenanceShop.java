/*
 * Lists repair shops with their distance from a reference point, a rating and a selection toggle.
 * The reference coordinates come in through the constructor, and setDistance measures each shop
 * against them. Selection state lives in static members of ActSalesSelMaintenanceShop: a
 * position-to-Boolean map and a set of chosen shop IDs. The toggle updates both and then calls
 * notifyDataSetChanged to redraw the checkmarks.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belmevik.comlib.Arith;
import com.belmevik.comlib.ComFunc;
import com.belmevik.salesman.ActSalesSelMaintenanceShop;
import com.belmevik.userapp.R;
import com.belmevik.userapp.view.RatingBar;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务员模块-选择维修厂Adapter
 */
public class AdpSalesSelMaintenanceShop extends BaseAdapter {


	LayoutInflater mInflater;

	Context mContext;

	/**
	 * Held by reference; getCount treats null as empty and getItem returns an empty map for it.
	 */
	public List<Map<String, Object>> mDataList = null;// 声明列表，传入所有实例

	/**
	 * LNG and LAT are decimal strings; an empty one turns the distance display off, and a
	 * non-numeric one makes Double.parseDouble throw when rows bind.
	 */
	public AdpSalesSelMaintenanceShop(Context c,
			List<Map<String, Object>> data, String LNG, String LAT) {
		mContext = c;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataList = data;
		this.LAT = LAT;
		this.LNG = LNG;
	}

	String LAT;
	String LNG;

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? new HashMap<String, Object>() : mDataList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		final Map<String, Object> map = mDataList.get(position);

		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(
					R.layout.listlay_sel_maintenance_shop_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) view
					.findViewById(R.id.listlay_sel_maintenance_shop_tv_title);
			holder.tvDistance = (TextView) view
					.findViewById(R.id.listlay_sel_maintenance_shop_tv_distance);
			holder.tvAddres = (TextView) view
					.findViewById(R.id.listlay_sel_maintenance_shop_tv_addres);
			holder.tvExdusire = (TextView) view
					.findViewById(R.id.listlay_sel_maintenance_shop_tv_exclusive);
			holder.tvDetails = (TextView) view
					.findViewById(R.id.listlay_sel_maintenance_shop_tv_details);
			holder.ibTel = (ImageView) view
					.findViewById(R.id.listlay_sel_maintenance_shop_img_tel);
			holder.mImgSelect = (ImageView) view
					.findViewById(R.id.listlay_sel_maintenance_shop_img_select);
			
			holder.tvService = (TextView) view.findViewById(R.id.listlay_sel_maintenance_shop_tv_one);
			
			holder.tvDivide = (TextView) view.findViewById(R.id.listlay_sel_maintenance_shop_tv_divide);
			holder.ratingBar = (RatingBar) view.findViewById(R.id.listlay_sel_maintenance_shop_rag_evaluate);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		holder.tvDistance.setText(ComFunc.Obj2Str(map.get("Addr")));
		if (!ComFunc.Obj2Str(map.get("ServiceAptitudeTitle")).isEmpty()) {
			holder.tvService.setText( ComFunc.Obj2Str(map.get("ServiceAptitudeTitle")) );
		}else {
			holder.tvService.setText("暂无");
		}
		
		
		// Only an exact "0" hides the exclusive tag; a missing value shows it.
		if ( ComFunc.Obj2Str( map.get("IsExclusive") ) .equals( "0" ) )
			holder.tvExdusire.setVisibility(View.GONE);
		else
			holder.tvExdusire.setVisibility(View.VISIBLE);

		holder.tvTitle.setText(ComFunc.Obj2Str(map.get("Name")));
		// Overwrites the address set earlier on this view with the distance string, which is empty
		// when any coordinate is missing.
		holder.tvDistance.setText(setDistance(
				ComFunc.Obj2Str(map.get("Lat")),
				ComFunc.Obj2Str(map.get("Lon"))));
		holder.tvAddres.setText(ComFunc.Obj2Str(map.get("Addr")));
		holder.tvDetails.setText(ComFunc.Obj2Str(map.get("Remark")));
		
		// LevelGrade is divided by 20 with integer division, so 90 gives 4 stars and the text "4.0
		// 分", and any value under 20 gives 0.
		holder.ratingBar.setStarCount(ComFunc.Obj2Int(ComFunc.Obj2Str(map.get("LevelGrade")))/20);
		holder.tvDivide.setText(ComFunc.Obj2Int(ComFunc.Obj2Str(map.get("LevelGrade")))/20+".0 分");
		holder.ibTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComFunc.showTelDialog(mContext,
						ComFunc.Obj2Str(map.get("ContactTel")), "联系维修厂");
			}
		});

		// Unboxed at once, so the selection map must hold an entry for every position.
		Boolean sel = ActSalesSelMaintenanceShop.getIsSelected().get(
				position);
		if (sel) {
			holder.mImgSelect
					.setImageResource(R.drawable.btn_insurance_pay_check);
		} else {
			holder.mImgSelect
					.setImageResource(R.drawable.btn_insurance_uncheck);
		}

		// Uses sel as captured at bind time; notifyDataSetChanged rebinds the row, so the next
		// click sees the new value.
		holder.mImgSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sel) {
					ActSalesSelMaintenanceShop.mSet.remove(ComFunc.Obj2Str(map
							.get("ID")));
					ActSalesSelMaintenanceShop.isSelected.put(position, false);
				} else {
					// at most two shops can be selected
					if(ActSalesSelMaintenanceShop.mSet.size()>=2){
						return;
					}
					
					ActSalesSelMaintenanceShop.mSet.add(ComFunc.Obj2Str(map
							.get("ID")));
					ActSalesSelMaintenanceShop.isSelected.put(position, true);
				}
				Log.i("-----", "-----"+ActSalesSelMaintenanceShop.mSet);
				ActSalesSelMaintenanceShop
						.setIsSelected(ActSalesSelMaintenanceShop.isSelected);
				AdpSalesSelMaintenanceShop.this.notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Returns kilometres with two decimals, e.g. 1534 m becomes 1.534 and prints as "1.53Km";
	 * returns an empty string if any of the four coordinates is empty.
	 */
	private String setDistance(String Lat, String Lon) {
		
		String s = "";
		
		if ( !Lat.isEmpty()  && !Lon.isEmpty() 
				&& !LAT.isEmpty() && !LNG.isEmpty() ) {
			
			LatLng pt1 = new LatLng(Double.parseDouble(Lat),
					Double.parseDouble(Lon));
			// The constructor values are latitude LAT and longitude LNG, matching LatLng's
			// (latitude, longitude) order.
			LatLng pt2 = new LatLng(Double.parseDouble(LAT),
					Double.parseDouble(LNG));
			double distance = DistanceUtil.getDistance(pt1, pt2);

			DecimalFormat df = new DecimalFormat("0.00");

			s =df.format(Arith.div(distance, 1000.0))+"Km";
		}
			
		return s;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvDistance;
		TextView tvAddres;
		TextView tvExdusire;
		TextView tvDetails;
		ImageView ibTel;
		ImageView mImgSelect;
		TextView tvService;
		TextView tvDivide;
		RatingBar ratingBar;
		
	}
}
