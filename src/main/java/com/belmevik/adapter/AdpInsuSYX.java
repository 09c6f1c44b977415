/*
 * Lists the items inside an insurance package. Each item is a map with a "Valid" flag, "title",
 * "Content", an optional "conList" and "Price". getView builds or reuses a ViewHolder and tints
 * rows whose title contains the third-party liability B text. setupView then binds the check
 * image, title, description line and price. Taps on the title or check image send the row position
 * to the check listener, and taps on the intro or price send it to the content listener; the
 * adapter does not change the maps itself.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

/**
 * 数据适配器，用于显示保险的包内项目。
 */
public class AdpInsuSYX extends BaseAdapter {
	List<Map<String, Object>>	mDataList		= null;
	LayoutInflater	mInflater		= null;
	Context			mContext		= null;
	/**
	 * Policy state fixed at construction; it only controls whether prices are shown.
	 */
	int				mState			= 0;

	SimpleTouchListener		mCheckListener		= null;
	SimpleTouchListener		mContentListener		= null;
	SimpleTouchListener		mEditTextListener			= null;

	/**
	 * 构造。
	 * 
	 * @param context
	 *            上下文环境
	 * @param dataList
	 *            保险包内项目数据集
	 * @param checkListener
	 *            选中按钮的监听
	 * @param contentListener
	 *            描述内容监听（点击）
	 * @param editListener
	 *            输入框监听
	 * @param state
	 *            保险状态
	 */
	public AdpInsuSYX(Context context, List<Map<String, Object>> dataList, SimpleTouchListener checkListener, SimpleTouchListener contentListener, SimpleTouchListener editListener, int state) {
		this.mInflater = LayoutInflater.from(context);
		this.mDataList = dataList;
		this.mContext = context;
		this.mCheckListener = checkListener;
		this.mContentListener = contentListener;
		this.mEditTextListener = editListener;
		this.mState = state;
	}

	@Override
	public int getCount() {
		return (mDataList == null ? 0 : mDataList.size());
	}

	@Override
	public Object getItem(int position) {
		return (mDataList == null ? null : mDataList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	class ViewHolder {
		RelativeLayout bgRLay;
		ImageView imgCheck;
		TextView textTitle;
		TextView textState;
		TextView textIntro;
		TextView textValue;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// Inflated with no parent, so the layout params on the XML root are not applied.
			convertView = mInflater.inflate(R.layout.listlay_general_newinsu_syx, null);

			holder = new ViewHolder();

			holder.imgCheck = (ImageView) convertView.findViewById(R.id.listlay_general_newinsu_syx_ibtn_check);
			holder.textTitle = (TextView) convertView.findViewById(R.id.listlay_general_newinsu_syx_tv_title);
			holder.textState = (TextView) convertView.findViewById(R.id.listlay_general_newinsu_syx_tv_state);
			holder.textIntro = (TextView) convertView.findViewById(R.id.listlay_general_newinsu_syx_tv_intro);
			holder.textValue = (TextView) convertView.findViewById(R.id.listlay_general_newinsu_syx_tv_price);
			holder.bgRLay = (RelativeLayout) convertView.findViewById(R.id.listlay_general_newinsu_syx_bg_RLay);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the color, so a recycled row tinted for one item is reset for the
		// next.
		if (ComFunc.Obj2Str(mDataList.get(position).get("title")).contains("第三者责任险B")) {
			holder.bgRLay.setBackgroundColor(mContext.getResources().getColor(R.color.color_background));
		}
		else {
			holder.bgRLay.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
		}
		
		this.setupView(holder, position);
		return convertView;
	}

	private void setupView(ViewHolder holder, final int position) {
		final Map<String, Object> tempMap = mDataList.get(position);

		// checkbox
		String valid = ComFunc.Obj2Str(tempMap.get("Valid"));
		// A missing or empty "Valid" counts as unchecked; only the exact value "1" shows the
		// checked image.
		if (valid.isEmpty()) {
			valid = "0"; // default is unchecked
		}
		holder.imgCheck.setImageResource((valid.equals("1")) ? R.drawable.btn_sales_insu_pkg_check : R.drawable.btn_sales_insu_pkg_uncheck);
		if (mCheckListener != null) {
			// The title and the check image report the same position, so either one can toggle the
			// item.
			holder.textTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCheckListener.onItemTouch(position);
				}
			});
			holder.imgCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCheckListener.onItemTouch(position);
				}
			});
		}

		// title
		holder.textTitle.setText(ComFunc.Obj2Str(tempMap.get("title")));

		// state or intro
		if(!valid.equals("1")){
			holder.textIntro.setVisibility(View.GONE);
			holder.textState.setVisibility(View.GONE);
			
		}
		else if (tempMap.get("conList") == null) {
			holder.textState.setVisibility(View.VISIBLE);
			holder.textState.setText(ComFunc.Obj2Str(tempMap.get("Content")));
			holder.textIntro.setVisibility(View.GONE);
		}
		else {
			holder.textState.setVisibility(View.GONE);
			holder.textIntro.setVisibility(View.VISIBLE);
			
			holder.textIntro.setText(ComFunc.Obj2Str(tempMap.get("Content")));
			
			if (mContentListener != null) {
				holder.textIntro.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mContentListener.onItemTouch(position);
					}
				});
			}
		}

		// price is hidden in states 8 and 6
		if (mState == 8 || mState == 6) {
			holder.textValue.setText("");
		}
		else {
			holder.textValue.setText(ComFunc.Obj2Str(tempMap.get("Price")));
		}
		// The price stays tappable whenever a content listener exists, even in states 6 and 8 when
		// its text is blank.
		if (mContentListener != null) {
			holder.textValue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContentListener.onItemTouch(position);
				}
			});
		}
	}
}
