/*
 * Binds a list of row maps to points mall item views, and each inflated view keeps a ViewHolder in
 * its tag so that recycled views skip the lookups. getView reads the Title, Type, JF, Price and
 * IMG keys from the row map. It uses Type to choose the integral text and whether the lottery
 * label shows, then loads the thumbnail through Glide.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpIntegralMallHome extends BaseAdapter {

	private List<Map<String, Object>> mDataList;

	private LayoutInflater mInflater;

	private Context mContext;

	public AdpIntegralMallHome(List<Map<String, Object>> mData, Context ctx) {
		mDataList = mData;
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing instead of failing.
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
		View v = convertView;

		// Only a newly inflated view gets a new holder; a recycled view already carries its holder
		// in its tag, so the findViewById calls run once per view.
		if (v == null) {
			holder = new ViewHolder();

			v = mInflater.inflate(R.layout.listlay_act_integral_mall_home_item, parent, false);

			holder.title = (TextView) v.findViewById(R.id.listlay_integral_mall_home_item_title);
			holder.integral = (TextView) v.findViewById(R.id.listlay_integral_mall_home_item_integral);
			holder.lottery = (TextView) v.findViewById(R.id.listlay_integral_mall_home_item_lottery);
			holder.thumbnail = (ImageView) v.findViewById(R.id.listlay_integral_mall_home_item_thumbnail);

			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		Map<String, Object> tempMap = mDataList.get(position);

		holder.title.setText(ComFunc.Obj2Str(tempMap.get("Title")));

		String type = ComFunc.Obj2Str(tempMap.get("Type"));
		String JF = ComFunc.Obj2Str(tempMap.get("JF"));
		String Price = ComFunc.Obj2Str(tempMap.get("Price"));
		String imgUrl = ComFunc.Obj2Str(tempMap.get("IMG"));

		// Type "1" shows the lottery label. Types "2" and "3" hide it. Any other type hides the
		// label and clears the integral text.
		switch(type) {
		case "1":
			holder.lottery.setVisibility(View.VISIBLE);
			holder.integral.setText(TextUtils.isEmpty(JF) ? "" : JF + "积分");
			break;
		case "2":
			holder.lottery.setVisibility(View.GONE);
			holder.integral.setText(TextUtils.isEmpty(JF) ? "" : JF + "积分");
			break;
		case "3":
			holder.lottery.setVisibility(View.GONE);
			// For example, JF "100" and Price "5" give "100积分+5元", and an empty JF with Price "5"
			// gives just "+5元".
			holder.integral.setText((TextUtils.isEmpty(JF) ? "" : JF + "积分") + (TextUtils.isEmpty(Price) ? "" :  "+" + Price +"元"));
			break;
		default:
			holder.lottery.setVisibility(View.GONE);
			holder.integral.setText("");
			break;
		}


		// The placeholder shows until the image arrives. SOURCE disk caching keeps the downloaded
		// source image, and the same ImageView is reused across rows, so each bind starts a new
		// load into it.
		Glide.with(mContext)
				.load(imgUrl)
				.crossFade()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.placeholder(R.drawable.points_mall_goods_pic_default)
				.into(holder.thumbnail);

		return v;
	}

	class ViewHolder {
		TextView title;
		TextView integral;
		TextView lottery;
		ImageView thumbnail;
	}

}
