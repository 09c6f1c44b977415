/*
 * Shows a list of records, one row per map, each with a formatted time, a status label, and place,
 * feedback and amount lines. getView builds a holder once per new row view, then binds every field
 * from the position's map. It also sets a click listener on the row root that reports the position
 * to the optional SimpleTouchListener. The list is held by reference and must not be null, since
 * getCount calls isEmpty on it.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpAccExpertList extends BaseAdapter{
	
	private Context context;
	private List<Map<String, Object>> mDataList;
	private LayoutInflater mInflater;
	private SimpleTouchListener simpleTouchListener;
	
	public AdpAccExpertList(Context context, List<Map<String, Object>> dataList,SimpleTouchListener simpleTouchListener) {
		this.context=context;
		mInflater=LayoutInflater.from(context);
		this.mDataList=dataList;
		this.simpleTouchListener=simpleTouchListener;
	}

	@Override
	public int getCount() {
		return mDataList.isEmpty()?0:mDataList.size();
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
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_acc_expert, parent, false);
			holder.dateTv=(TextView) convertView.findViewById(R.id.item_acc_expert_date);
			
			holder.AccStatus=(TextView) convertView.findViewById(R.id.item_acc_expert_status);
			holder.AccSpot=(TextView) convertView.findViewById(R.id.item_acc_expert_spot);
			holder.AccOpinion=(TextView) convertView.findViewById(R.id.item_acc_expert_opinion);
			holder.AccMoney=(TextView) convertView.findViewById(R.id.item_acc_expert_money);
			
			holder.root=(LinearLayout) convertView.findViewById(R.id.item_acc_expert_root);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		Map<String, Object> tempMap=mDataList.get(position);
		String dateStr=ComFunc.Obj2Str(tempMap.get("AccTime"));
		// The raw "AccTime" string is passed to DateUtil with the pattern yyyy-MM-dd HH:mm:ss, and
		// the result replaces it.
		dateStr=DateUtil.getDateFormat(dateStr, "yyyy-MM-dd HH:mm:ss");
		holder.dateTv.setText(dateStr);
		
		String state=ComFunc.Obj2Str(tempMap.get("State"));
		// States "1" and "7" use the inactive color, while "2" to "6" and "8" use red. States "4"
		// and "5" share one label by falling through.
		switch (state) {
		case "1":
			holder.AccStatus.setText("待提交");
			holder.AccStatus.setTextColor(context.getResources().getColor(R.color.color_unactive));
			break;
		case "2":
			holder.AccStatus.setText("已提交");
			holder.AccStatus.setTextColor(context.getResources().getColor(R.color.color_red));
			break;
		case "3":
			holder.AccStatus.setText("分配中");
			holder.AccStatus.setTextColor(context.getResources().getColor(R.color.color_red));
			break;
		case "4":
		case "5":
			holder.AccStatus.setText("定损中");
			holder.AccStatus.setTextColor(context.getResources().getColor(R.color.color_red));
			break;
		case "6":
			holder.AccStatus.setText("定损完成");
			holder.AccStatus.setTextColor(context.getResources().getColor(R.color.color_red));
			break;
		case "7":
			holder.AccStatus.setText("已评价");
			holder.AccStatus.setTextColor(context.getResources().getColor(R.color.color_unactive));
			break;
		case "8":
			holder.AccStatus.setText("未定损");
			holder.AccStatus.setTextColor(context.getResources().getColor(R.color.color_red));
			break;
		default:
			break;
		}
		
		
		// Each line is a fixed label followed by the map's value as converted by Obj2Str.
		holder.AccSpot.setText("事故地点:"+ComFunc.Obj2Str(tempMap.get("AccAddress")));
		holder.AccOpinion.setText("事故意见:"+ComFunc.Obj2Str(tempMap.get("Feedback")));
		holder.AccMoney.setText("定损金额:"+ComFunc.Obj2Str(tempMap.get("Money")));
		
		// The listener is reset on each bind so the captured position matches the current row;
		// with a null listener, taps do nothing.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(simpleTouchListener!=null)
					simpleTouchListener.onItemTouch(position);
			}
		});

		return convertView;
	}

	class ViewHolder{
		TextView dateTv;
		LinearLayout root;
		TextView AccStatus;
		TextView AccSpot;
		TextView AccOpinion;
		TextView AccMoney;
	}
}
