/*
 * Shows one image per map in a grid, loading each map's "uri" string with Glide. The placeholder
 * shown until the image loads depends only on the position: positions 0 to 4 each have their own
 * drawable, and any later position shows the add-picture drawable, so position 3 gets
 * damaged_parts_photo.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpAccExpertNewGridItem extends BaseAdapter{
	
	private Context context;
	private List<Map<String, Object>> mGridItemList;
	
	public AdpAccExpertNewGridItem(Context context,List<Map<String, Object>> mGridItemList){
		this.context=context;
		this.mGridItemList=mGridItemList;
	}

	@Override
	public int getCount() {
		// The list must not be null, since isEmpty is called on it.
		return mGridItemList.isEmpty()?0:mGridItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGridItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			// The layout is inflated only when no recycled view is given; the holder then keeps
			// the ImageView for reuse.
			convertView= LayoutInflater.from(context).inflate(R.layout.frag_acc_expert_gridview_item, parent,false);
			holder.gridImage=(ImageView) convertView.findViewById(R.id.frag_acc_expert_item_image);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		String uri=ComFunc.Obj2Str(mGridItemList.get(position).get("uri"));
		// Placeholders follow the row position, not the map contents, so reordering the list
		// leaves each slot's placeholder where it was.
		switch (position) {
		case 0:
			Glide.with(context).load(uri).placeholder(R.drawable.sphere_photo).into(holder.gridImage);
			break;
		case 1:
			Glide.with(context).load(uri).placeholder(R.drawable.positive_photo).into(holder.gridImage);
			break;
		case 2:
			Glide.with(context).load(uri).placeholder(R.drawable.collision_point_photo).into(holder.gridImage);
			break;
		case 3:
			Glide.with(context).load(uri).placeholder(R.drawable.damaged_parts_photo).into(holder.gridImage);
			break;
		case 4:
			Glide.with(context).load(uri).placeholder(R.drawable.other_loss_photo).into(holder.gridImage);
			break;
		default:
			Glide.with(context).load(uri).placeholder(R.drawable.insurance_add_pic).into(holder.gridImage);
			break;
		}
		return convertView;
	}
	class ViewHolder{
		ImageView gridImage;
	}
}
