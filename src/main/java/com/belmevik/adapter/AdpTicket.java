/*
 * Binds ticket rows for a list from a list of string-keyed maps, showing a title, content, a
 * validity line, a counts or name line, a price, a status label and a background image, and wiring
 * up to four click callbacks that receive the row position. getView inflates a row once, caches
 * its child views in a ViewHolder, and then runs setupView, which fills text, then picks the
 * image, then attaches click handlers. The two int flags given to the constructor, mBUName and
 * mIsUse, apply to every row and choose how lines, labels and backgrounds are shown.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdpTicket extends BaseAdapter {

	Context mContext;
	// 数据
	List<Map<String, Object>> mDataList = new ArrayList<>();
	LayoutInflater mInflater;
	// 相应方法触发
	SimpleTouchListener mBodyListener = null;
	SimpleTouchListener mUseListener = null;
	SimpleTouchListener mEditListener = null;
	SimpleTouchListener mDeleteListener = null;
	// 界面显示状态
	int mBUName = 0;
	int mIsUse = 0;
	View v;

	public AdpTicket(Context context, List<Map<String, Object>> dataList,
			SimpleTouchListener bodyListener, SimpleTouchListener useListener,
			SimpleTouchListener editListener,
			SimpleTouchListener deleteListener, int BUName, int IsUse) {
		this.mContext = context;
		this.mDataList = dataList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mBodyListener = bodyListener;
		this.mUseListener = useListener;
		this.mEditListener = editListener;
		this.mDeleteListener = deleteListener;
		this.mBUName = BUName;
		this.mIsUse = IsUse;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// With no list, this returns an empty map rather than null; in that case getCount is 0, so
		// normal list access never asks.
		return mDataList == null ? new HashMap<String, Object>()
				: mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {return position;}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row runs the findViewById lookups; a recycled row reuses the
		// holder kept in its tag, and every row is still rebound by setupView.
		if (view == null) {
			view = mInflater.inflate(R.layout.listlay_ticket, parent, false);
			holder = new ViewHolder();
			buildView(view, holder, parent);// 生成View记录在holder中
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();// 从view取出原有的holder
		}
		setupView(holder, position);// 初始化显示数据
		return view;
	}

	private void buildView(View view, ViewHolder holder, ViewGroup parent) {
		// 控件初始化
		holder.scrollView = (HorizontalScrollView) view
				.findViewById(R.id.listlay_ticket_scroll);
		holder.tvTitle = (TextView) view
				.findViewById(R.id.listlay_ticket_tv_title);
		holder.tvLine0 = (TextView) view
				.findViewById(R.id.listlay_ticket_tv_line0);
		holder.tvLine1 = (TextView) view
				.findViewById(R.id.listlay_ticket_tv_line1);
		holder.tvLine2 = (TextView) view
				.findViewById(R.id.listlay_ticket_tv_line2);
		holder.tvPrice = (TextView) view
				.findViewById(R.id.listlay_ticket_tv_price);
		holder.tvMark = (TextView) view
				.findViewById(R.id.listlay_ticket_tv_mark);
		holder.imgBack = (ImageView) view
				.findViewById(R.id.listlay_ticket_img_back);
		holder.llayTotal = (LinearLayout) view
				.findViewById(R.id.listlay_ticket_llay_total);
		// 右侧方块
		holder.llayTotalRight = (LinearLayout) view
				.findViewById(R.id.listlay_ticket_llay_total_right);// 总llay
		holder.llayTicket = (LinearLayout) view
				.findViewById(R.id.listlay_ticket_llay_ticket);// 方块
		LinearLayout.LayoutParams llay = (LinearLayout.LayoutParams) holder.llayTicket
				.getLayoutParams();
		// Sizes the ticket block to the parent's width at the moment the row is inflated. A
		// recycled row keeps the width it got when it was first built.
		llay.width = parent.getWidth();
		// 底层（左右两侧）
		holder.rlayBody = (LinearLayout) view
				.findViewById(R.id.listlay_ticket_rlay_word);
		holder.rlayUse = (RelativeLayout) view
				.findViewById(R.id.listlay_ticket_rlay_right);
		holder.imgEdit = (ImageView) view
				.findViewById(R.id.listlay_ticket_img_edit);
		holder.imgDelete = (ImageView) view
				.findViewById(R.id.listlay_ticket_img_delete);
	}

	/**
	 * 显示数据
	 */
	private void setupView(ViewHolder holder, int position) {
		setupTextView(holder, position);
		setupPicView(holder, position);
		setupButtonView(holder, position);
	}

	/**
	 * 设置文本View
	 */
	private void setupTextView(ViewHolder holder, int position) {
		Map<String, Object> tempMap = mDataList.get(position);

		String usecnt = ComFunc.Obj2Str(tempMap.get("UsedCount"));
		String sentcnt = ComFunc.Obj2Str(tempMap.get("SentCount"));
		String ClassValue = ComFunc.Obj2Str(tempMap.get("ClassValue"));

		String overTime = "";
		// ClassValue "2" shows a month count, and an empty MonthsValid shows 0: "6" gives
		// "有效日期:6个月". Any other class shows the OverTime text after a label that ends in a
		// full-width colon.
		if (TextUtils.equals("2", ClassValue)) {
			String str = ComFunc.Obj2Str(tempMap.get("MonthsValid"));
			overTime = "有效日期:";
			overTime += TextUtils.isEmpty(str) ? 0 : str;
			overTime += "个月";
		} else {
			overTime = "截止日期：" + ComFunc.Obj2Str(tempMap.get("OverTime"));
		}

		holder.tvTitle.setText(ComFunc.Obj2Str(tempMap.get("Title")));
		holder.tvLine0.setText(ComFunc.Obj2Str(tempMap.get("Content")));
		// The ASCII colon check matches a time part, because the deadline label uses a full-width
		// colon. So an OverTime of the form "<date> <time>" is cut at the first space, which keeps
		// the label and the date.
		if (overTime.contains(" ") && overTime.contains(":")) {
			String time[] = overTime.split(" ");
			overTime = time[0];
		}
		holder.tvLine1.setText(overTime);
		// The counts go through Html.fromHtml so the two numbers show in red. For example, sentcnt
		// "3" and usecnt "1" read "已赠送3张，已使用1张".
		if (mBUName == 1) {
			String yu = "已赠送<font color='red'>" + sentcnt + "</font>张，已使用<font color='red'>" + usecnt
					+ "</font>张";
			holder.tvLine2.setText(Html.fromHtml(yu), TextView.BufferType.SPANNABLE);
		} else {
			holder.tvLine2.setText(ComFunc.Obj2Str(tempMap.get("BUName")));
		}
		holder.tvPrice.setText(ComFunc.Obj2Str(tempMap.get("Price")));
		// Any mIsUse value other than 1, 2 or 3 hides the label entirely.
		if (mIsUse == 1) {
			holder.tvMark.setVisibility(View.VISIBLE);
			holder.tvMark.setText("立即使用");
		} else if (mIsUse == 2) {
			holder.tvMark.setVisibility(View.VISIBLE);
			holder.tvMark.setText("已过期");
		} else if (mIsUse == 3) {
			holder.tvMark.setVisibility(View.VISIBLE);
			holder.tvMark.setText("已使用");
		} else {
			holder.tvMark.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置图片View
	 */
	private void setupPicView(ViewHolder holder, int position) {
		Map<String, Object> tempMap = mDataList.get(position);
		int price = ComFunc.Obj2Int(tempMap.get("Price"));
		int isOver = ComFunc.Obj2Int(tempMap.get("IsOver"));
		int isUsed = ComFunc.Obj2Int(tempMap.get("IsUsed"));
		// Price bands: under 20 is blue, under 50 orange, under 100 pink, and anything else red.
		// So 19 is blue, 49 orange and 100 red. In this mode IsOver and mIsUse do not affect the
		// background.
		if (mBUName == 1) {
			if (price < 20) {
				holder.imgBack.setImageResource(R.drawable.ticket_bule);
			} else if (price < 50) {
				holder.imgBack.setImageResource(R.drawable.ticket_orange);
			} else if (price < 100) {
				holder.imgBack.setImageResource(R.drawable.ticket_pink);
			} else {
				holder.imgBack.setImageResource(R.drawable.ticket_red);
			}
		} else if (isOver == 1 || mIsUse == 3) {
			holder.imgBack.setImageResource(R.drawable.ticket_gray);
		} else {
			if (price < 20) {
				holder.imgBack.setImageResource(R.drawable.ticket_bule);
			} else if (price < 50) {
				holder.imgBack.setImageResource(R.drawable.ticket_orange);
			} else if (price < 100) {
				holder.imgBack.setImageResource(R.drawable.ticket_pink);
			} else {
				holder.imgBack.setImageResource(R.drawable.ticket_red);
			}
		}
	}

	/**
	 * 设置点击事件
	 */
	private void setupButtonView(ViewHolder holder, final int position) {
		// Handlers are attached on every bind so that each one captures the position of the row it
		// is now showing. Body and use handlers are attached only when their callback exists.
		if (this.mBodyListener != null) {
			holder.rlayBody.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mBodyListener.onItemTouch(position);
				}
			});
		}
		if (mUseListener != null) {
			holder.rlayUse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mUseListener.onItemTouch(position);
				}
			});
		}
		// Edit and delete icons are shown only when their callback was given, so one adapter can
		// serve lists that are read-only and lists that can be edited.
		if (mEditListener != null) {
			holder.imgEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mEditListener.onItemTouch(position);
				}
			});
			holder.imgEdit.setVisibility(View.VISIBLE);
		} else {
			holder.imgEdit.setVisibility(View.GONE);
		}
		if (mDeleteListener != null) {
			holder.imgDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDeleteListener.onItemTouch(position);
				}
			});
			holder.imgDelete.setVisibility(View.VISIBLE);
		} else {
			holder.imgDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the child views found once in buildView, so that rebinding a recycled row skips the
	 * lookups.
	 */
	class ViewHolder {
		HorizontalScrollView scrollView;
		TextView tvTitle;
		TextView tvLine0;
		TextView tvLine1;
		TextView tvLine2;
		TextView tvPrice;
		TextView tvMark;
		ImageView imgBack;
		LinearLayout llayTotal;
		LinearLayout llayTotalRight;
		LinearLayout llayTicket;
		LinearLayout rlayBody;
		RelativeLayout rlayUse;
		ImageView imgEdit;
		ImageView imgDelete;
	}

}
