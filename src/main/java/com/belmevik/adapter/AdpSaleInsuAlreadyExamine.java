/*
 * Shows a list of maps as rows in five layouts, picked per row by the map's "ACT_TYPE" value: a
 * header with company logo, name, time and state; title/value rows; plain separator rows; an
 * insurance row with an editable received price; and an address row. getView switches on
 * getItemViewType and reuses recycled rows through holders kept in each view's tag. Header and
 * insurance rows open ActPreInsu with different extras when the network is up. Edits to the price
 * field are written back into mDataList under "SSMoney" and reported through the
 * SimpleEditCallBack. touchedPosition is shared by the touch listener, getView and the text
 * watchers, and decides which row keeps focus and which edits are stored.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpSaleInsuAlreadyExamine extends BaseAdapter {
	/**
	 * The caller's list itself is kept, not a copy, so "SSMoney" values written by the price
	 * watchers show up in the list the caller holds.
	 */
	public List<Map<String, Object>> mDataList;
	Context mContext;
	/**
	 * The other type constants are offsets from this one: TYPE_TITLE 0, TYPE_BODY 1, TYPE_LINE 2,
	 * TYPE_SYX 3, TYPE_ADDR 4.
	 */
	public static final int TYPE_BODY = 1;

	/**
	 * Evaluates to 5, so every "ACT_TYPE" value must fall in 0..4 for ListView recycling to work.
	 */
	public static final int TYPE_COUNT = TYPE_BODY+4;

	private LayoutInflater mInflater;

	public AdpSaleInsuAlreadyExamine(Context mContext,List<Map<String, Object>> list,SimpleEditCallBack simpleEditCallBack){
		this.mContext=mContext;
		this.mDataList=list;
		this.mInflater = LayoutInflater.from(mContext);
		this.mSimpleEditCallBack = simpleEditCallBack;
	}
	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		return (mDataList == null) ? 0: mDataList.size();
	}

	public Object getItem(int position) {
		return (mDataList == null) ? null:mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * With a null list this falls back to TYPE_BODY; otherwise the row's "ACT_TYPE" entry chooses
	 * which getView case builds the row.
	 */
	public int getItemViewType(int position){
		return (mDataList == null) ? TYPE_BODY : ComFunc.Obj2Int(mDataList.get(position).get("ACT_TYPE"));
	}
	public int getViewTypeCount(){
		return TYPE_COUNT;
	}

	/**
	 * Holds -1 until a price field gets a finger-up. getView gives focus back to the row at this
	 * position, and watchers store text only when their row matches it.
	 */
	int touchedPosition = -1;
	/**
	 * May be null; the watcher checks for null before calling it.
	 */
	SimpleEditCallBack mSimpleEditCallBack = null;
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row's map is captured by the listeners created below, so each bind must install
		// fresh listeners that point at the current row.
		Map<String, Object> map = mDataList.get(position);
		View v = convertView;
		switch (getItemViewType(position)) {
			case TYPE_TITLE:{
				ViewHolderTitle holderTitle;
				if(v==null){
					holderTitle = new ViewHolderTitle();
					v=mInflater.inflate(R.layout.listlay_sale_insu_alread_examine_top, null);
					holderTitle.mTvTitle = (TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_top_tv_bx);
					holderTitle.mTvTime = (TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_top_tv_time);
					holderTitle.mTvState = (TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_top_tv_state);
					holderTitle.mImgIcon = (ImageView) v.findViewById(R.id.listlay_sale_insu_alread_examine_top_img);
					holderTitle.mRlay = (RelativeLayout) v.findViewById(R.id.listlay_sale_insu_alread_examine_top_rlay);
					v.setTag(holderTitle);
				}else{
					holderTitle = (ViewHolderTitle) v.getTag();
				}

				// The listener is replaced on every bind because the recycled view may have served
				// another position.
				holderTitle.mRlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ActPreInsu is started only when connected; otherwise the user sees a
						// toast.
						if(NetUtils.isConnected(mContext)){
							Intent intent = new Intent(mContext, ActPreInsu.class);
							Bundle bundle = new Bundle();
							bundle.putString("fromSource","messagecenterlist");
							bundle.putInt("state",2);
							bundle.putString("BxID", ComFunc.Obj2Str(map.get("BxID")));
							bundle.putInt("countType", 2);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						} else {
							ToastUtil.showToast(mContext,"网络无法连接");
						}
					}
				});

				setImg(holderTitle, ComFunc.Obj2Str(map.get("BXComCode")));
				holderTitle.mTvTitle.setText(ComFunc.Obj2Str(map.get("BXComName")));
				holderTitle.mTvTime.setText(ComFunc.Obj2Str(map.get("StartTime")));
				holderTitle.mTvState.setText(ComFunc.Obj2Str(map.get("state")));
				// Either of the two listed state texts gets color_unactive and anything else
				// color_active. Both branches set a colour so that a recycled view never keeps the
				// previous row's colour.
				if (ComFunc.Obj2Str(map.get("state")).equals("已完成") || ComFunc.Obj2Str(map.get("state")).equals("已过期")) {
					holderTitle.mTvState.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
				} else {
					holderTitle.mTvState.setTextColor(mContext.getResources().getColor(R.color.color_active));
				}
			}
			break;
			case TYPE_BODY:{
				ViewHolderContext holderContext;
				if(v==null){
					holderContext = new ViewHolderContext();
					// Inflating against the parent without attaching keeps the layout's own layout
					// params.
					v = mInflater.inflate(R.layout.listlay_sale_insu_alread_examine_value, parent, false);
					buildContextHolder(v, holderContext);
				}else{
					holderContext = (ViewHolderContext) v.getTag();
				}
				String tempTitle = ComFunc.Obj2Str(map.get("title"));
				String tempValue = ComFunc.Obj2Str(map.get("value"));
				String count = ComFunc.Obj2Str(map.get("key"));
				// Rows whose "key" is "count" show the title, "x" plus the count and "￥" plus the
				// value, all in color_unactive, then return early, skipping the drawable and
				// remark handling below. For example, count "3" and value "12.00" give "x3" and
				// "￥12.00".
				if(count.equals("count")){
					holderContext.textCount.setVisibility(View.VISIBLE);
					tempValue = ComFunc.Obj2Str(map.get("count"));
					holderContext.textTitle.setText(tempTitle);
					if (!tempValue.isEmpty()) {
						holderContext.textCount.setText("x" + tempValue);
					}
					holderContext.textValue.setText("￥" + ComFunc.Obj2Str(map.get("value")));
					holderContext.textTitle.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
					holderContext.textCount.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
					holderContext.textValue.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
					return v;
				}   else {
					// Other rows hide the count and reset all three colours, since the recycled
					// view may come from a count row.
					holderContext.textCount.setVisibility(View.GONE);
					holderContext.textTitle.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
					holderContext.textCount.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
					holderContext.textValue.setTextColor(mContext.getResources().getColor(R.color.color_lightblack));
				}


				holderContext.textTitle.setText(tempTitle);

				// A "drawable" entry other than "0" is read as a resource id and drawn at the end
				// of the value text. setBounds is needed because setCompoundDrawables draws using
				// the drawable's own bounds. "0" removes any drawable left by a recycled row.
				if(!ComFunc.Obj2Str(map.get("drawable")).equals("0")){
					Drawable nav_up=mContext.getResources().getDrawable(ComFunc.Obj2Int(map.get("drawable")));
					nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
					holderContext.textValue.setCompoundDrawables(null, null, nav_up, null);
					holderContext.textValue.setCompoundDrawablePadding(10);
				}else{
					holderContext.textValue.setText( ComFunc.Obj2Str(map.get("value")));
					holderContext.textValue.setCompoundDrawables(null, null, null,null);
				}
				// A title equal to the listed text has its value cut to 10 characters plus "...".
				// A 14-character value shows its first 10 characters followed by "...", and a
				// 10-character value shows in full.
				if (TextUtils.equals(tempTitle,"备注")) {
					if (tempValue.length() >10) {
						holderContext.textValue.setText(tempValue.substring(0,10)+"...");
					} else {
						holderContext.textValue.setText(tempValue);
					}
				} else {
					holderContext.textValue.setText(tempValue);
				}
			}
			break;
			case TYPE_LINE:{
				if(v==null){
					// Separator rows bind no data, so they need no holder.
					v=mInflater.inflate(R.layout.listlay_minestate_index, null);
				}
			}
			break;
			case TYPE_SYX:{

                    ViewHolderSYX viewHolderSYX;
                    if (v == null) {
                        viewHolderSYX = new ViewHolderSYX();
                        v = mInflater.inflate(R.layout.listlay_sale_insu_alread_examine_syx, parent, false);
                        viewHolderSYX.textTitle = (TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_syx_tv_title);
                        viewHolderSYX.textUnPrice = (TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_syx_tv_unprice);
                        viewHolderSYX.textPrice = (TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_syx_tv_price);
                        viewHolderSYX.textSSPrice = (TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_syx_tv_sstitle);
                        viewHolderSYX.editSSPrice = (EditText) v.findViewById(R.id.listlay_sale_insu_alread_examine_syx_edit_ssprice);
                        viewHolderSYX.mLLay = (LinearLayout) v.findViewById(R.id.listlay_sale_insu_alread_examine_syx_llay);
                        v.setTag(viewHolderSYX);
                    } else {
                        viewHolderSYX = (ViewHolderSYX) v.getTag();
                    }
                // This click opens ActPreInsu with fromSource "state7", countType 3 and the row's
                // BxID.
                viewHolderSYX.mLLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(NetUtils.isConnected(mContext)){
							Intent intent = new Intent(mContext, ActPreInsu.class);
							Bundle bundle = new Bundle();
							bundle.putString("fromSource","state7");
							bundle.putString("BxID",ComFunc.Obj2Str(map.get("BxID")));
							bundle.putInt("countType",3);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						} else {
							ToastUtil.showToast(mContext,"网络无法连接");
						}
					}
				});
                    viewHolderSYX.textSSPrice.setText("实收价格");
                    // The field's view id stores the row position, which is read back just below
                    // for the watcher.
                    viewHolderSYX.editSSPrice.setId(position);
					// The title shows one of two labels followed by "三者" plus "Info" (or "三者无"
					// when "Info" is empty) inside brackets, with the bracketed text coloured
					// #ff571a through Html.fromHtml.
					String info = ComFunc.Obj2Str(map.get("Info"));
				    String tempTitle = ComFunc.Obj2Str(map.get("title"));
					String temp;
					if (info.isEmpty()) {
						temp = "三者无";
					} else {
						temp = "三者"+info;
					}

					// Only the exact title "商业险A" maps to the first label; any other title,
					// including an empty one, maps to the second.
					if (tempTitle.equals("商业险A")) {
						tempTitle = "保险A";
					} else {
						tempTitle = "保险B";
					}

					viewHolderSYX.textTitle.setText(Html.fromHtml(tempTitle+"(<font color=\"#ff571a\">"+temp+"</font>)"));

					// "YHMoney" is shown as the price and also used as the minimum in the
					// empty-field hint.
					String tempSYX = ComFunc.Obj2Str(map.get("YHMoney"));

					if(!ComFunc.Obj2Str(map.get("drawable")).equals("0")){
						Drawable nav_up=mContext.getResources().getDrawable(ComFunc.Obj2Int(map.get("drawable")));
						nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
						viewHolderSYX.textPrice.setCompoundDrawables(null, null, nav_up, null);
						viewHolderSYX.textPrice.setCompoundDrawablePadding(10);
					}else{
						viewHolderSYX.textPrice.setText( ComFunc.Obj2Str(map.get("value")));
						viewHolderSYX.textPrice.setCompoundDrawables(null, null, null,null);
					}
                    // State "6" blanks both prices. Otherwise the struck-through price is "￥" plus
                    // "TotalPrice" (or "￥0.00" when empty) and the price is "￥" plus "YHMoney" (or
                    // "￥0.00"). Both branches set the price text.
                    if(ComFunc.Obj2Str(map.get("state")).equals("6")){
						viewHolderSYX.textPrice.setText("");
                        viewHolderSYX.textUnPrice.setText("");
                    } else {
						viewHolderSYX.textUnPrice.setText("￥"+(ComFunc.Obj2Str(map.get("TotalPrice")).isEmpty()?"0.00":ComFunc.Obj2Str(map.get("TotalPrice"))));
                        viewHolderSYX.textPrice.setText(tempSYX.isEmpty()?"￥0.00":"￥"+tempSYX);
                        viewHolderSYX.textUnPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
                    }

                    // Finger-up records which row's field was touched. Returning false lets the
                    // EditText still handle the touch for focus and cursor placement.
                    viewHolderSYX.editSSPrice.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                touchedPosition = position;
                            }
                            return false;
                        }
                    });
					// the edit field's id was set to this row's position above
					final int tag_position = viewHolderSYX.editSSPrice.getId();
					// The previous watcher is detached before the setText calls below. Otherwise
					// those calls would fire a watcher bound to the view's old position, and
					// watchers would pile up on a recycled field.
					if (viewHolderSYX.ssWatcher != null) {
						viewHolderSYX.editSSPrice.removeTextChangedListener(viewHolderSYX.ssWatcher);
					}
                    // With no "SSMoney", the field is empty and the hint shows the minimum
                    // ("YHMoney", or "0"). With a stored value, only state "7" shows it as text.
                    if (ComFunc.Obj2Str(map.get("SSMoney")).isEmpty()) {
						viewHolderSYX.editSSPrice
								.setHint("输入价格不可低于" + (tempSYX.isEmpty() ? "0" : tempSYX) + "元");
						viewHolderSYX.editSSPrice.setText("");
                    } else if (ComFunc.Obj2Str(map.get("state")).equals("7")) {
                        viewHolderSYX.editSSPrice.setText(ComFunc.Obj2Str(map.get("SSMoney")));
                    } else {
                        viewHolderSYX.editSSPrice.setText("");
                    }
					// Outside state "7" the field cannot take focus and shows the stored "SSMoney"
					// only as a hint, so only state "7" rows are editable.
					if (!ComFunc.Obj2Str(map.get("state")).equals("7")) {
						viewHolderSYX.editSSPrice.setFocusable(false);
						viewHolderSYX.editSSPrice.setHint(ComFunc.Obj2Str(map.get("SSMoney")));
					}
                    // After a rebind, for example from notifyDataSetChanged or scrolling, the
                    // touched row gets its focus and stored value back, and all other rows drop
                    // focus.
                    if (touchedPosition == position) {
                        viewHolderSYX.editSSPrice.requestFocus();
                        viewHolderSYX.editSSPrice.setText(ComFunc.Obj2Str(map.get("SSMoney")));
                    } else {
                        viewHolderSYX.editSSPrice.clearFocus();
                    }
					// The cursor goes to the end of the stored value; for "1200" the selection is
					// 4.
					if (!ComFunc.Obj2Str(map.get("SSMoney")).isEmpty() && ComFunc.Obj2Str(map.get("state")).equals("7")) {
						viewHolderSYX.editSSPrice.setSelection(ComFunc.Obj2Str(map.get("SSMoney")).length());
					}
                    final ViewHolderSYX syx = viewHolderSYX;
                    // The watcher is created after every programmatic setText above, so none of
                    // those calls trigger it.
                    viewHolderSYX.ssWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            // Text is stored only for the touched row and only when it differs
                            // from the stored "SSMoney", so re-setting the same value does
                            // nothing. Typing "5" after "1" stores "15" and calls back with this
                            // position and "15".
                            if (tag_position == touchedPosition) {
                                if (!s.toString().equals(ComFunc.Obj2Str(mDataList.get(tag_position).get("SSMoney")))) {
                                    mDataList.get(tag_position).put("SSMoney", s.toString());
									if (mSimpleEditCallBack != null) {
										mSimpleEditCallBack.onEditCallback(position, syx.editSSPrice.getText().toString());
									}
                                }
                            }
                        }

                    };
                    viewHolderSYX.editSSPrice.addTextChangedListener(viewHolderSYX.ssWatcher);

				break;
			}
			case TYPE_ADDR:{
				ViewHolderAddr holderAddr;
				if(v==null){
					holderAddr = new ViewHolderAddr();
					v=mInflater.inflate(R.layout.listlay_sale_insu_alread_examine_addr, null);
					holderAddr.textName=(TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_addr_tv_name);
					holderAddr.textTitle=(TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_addr_tv_title);
					holderAddr.textAddr=(TextView) v.findViewById(R.id.listlay_sale_insu_alread_examine_addr_tv_addr);
					holderAddr.imgLine=(ImageView) v.findViewById(R.id.listlay_sale_insu_alread_examine_addr_img_line0);
					holderAddr.imgNext=(ImageView) v.findViewById(R.id.listlay_sale_insu_alread_examine_addr_img_next);
					v.setTag(holderAddr);
				}else{
					holderAddr = (ViewHolderAddr) v.getTag();
				}
				// "isShow" must hold a non-null Boolean: the cast and unboxing throw on null or on
				// any other type.
				holderAddr.textTitle.setText(ComFunc.Obj2Str(map.get("title")));
				if( (Boolean) map.get("isShow")){
				    holderAddr.textName.setVisibility(View.VISIBLE);
				    holderAddr.textAddr.setVisibility(View.VISIBLE);
				    // This calls equals on the object itself, so "state" must be non-null here.
				    // State "3" hides the next arrow.
				    if (map.get("state").equals("3")) {
						holderAddr.imgNext.setVisibility(View.GONE);
					} else {
						holderAddr.imgNext.setVisibility(View.VISIBLE);
					}
				    holderAddr.imgLine.setVisibility(View.VISIBLE);
				    holderAddr.textName.setText(ComFunc.Obj2Str(map.get("context")));
					holderAddr.textAddr.setText(ComFunc.Obj2Str(map.get("addr")));
				}else{
					// When collapsed, the name, address and divider are hidden and only the arrow
					// stays visible.
					holderAddr.textName.setVisibility(View.GONE);
					holderAddr.textAddr.setVisibility(View.GONE);
					holderAddr.imgNext.setVisibility(View.VISIBLE);
					holderAddr.imgLine.setVisibility(View.GONE);
				}
			}
			break;
		}
		return v;
	}

	/**
	 * Finds the four views once and stores the holder as the view's tag. The TYPE_BODY branch
	 * relies on that tag when the view is recycled.
	 */
	private void buildContextHolder(View convertView, ViewHolderContext holderContext) {
		holderContext.textTitle=(TextView) convertView.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_title);
		holderContext.textValue=(TextView) convertView.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_value);
		holderContext.textCount=(TextView) convertView.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_count);
		holderContext.textLine=(TextView) convertView.findViewById(R.id.listlay_sale_insu_alread_examine_value_tv_line);
		convertView.setTag(holderContext);
	}

	/**
	 * These are compile-time constants, so using them in getView's switch before this declaration
	 * is valid.
	 */
	public static final int TYPE_TITLE = TYPE_BODY-1;
	public static final int TYPE_LINE = TYPE_BODY+1;
	public static final int TYPE_SYX = TYPE_BODY+2;
	public static final int TYPE_ADDR = TYPE_BODY+3;
	class ViewHolderContext{
		TextView textTitle;
		TextView textValue;
		TextView textLine;
		TextView textCount;
	}
	class ViewHolderTitle{
		TextView mTvTitle;
		TextView mTvTime;
		TextView mTvState;
		ImageView mImgIcon;
		RelativeLayout mRlay;
	}
	class ViewHolderSYX{
		TextView textTitle;
		TextView textPrice;
		EditText editSSPrice;
		TextView textUnPrice;
		TextView textSSPrice;
		LinearLayout mLLay;
		/**
		 * The watcher currently attached to editSSPrice, kept so the next bind can detach it.
		 */
		TextWatcher ssWatcher;

	}
	class ViewHolderAddr{
		TextView textTitle;
		TextView textName;
		TextView textAddr;
		ImageView imgLine;
		ImageView imgNext;
	}
	/**
	 * Glide loads the picture that BxComUtil maps from the company code and shows the placeholder
	 * until the load finishes.
	 */
	private void setImg(ViewHolderTitle viewHolder,String type){
		Glide.with(mContext)
				.load(BxComUtil.getBxComCode2Pic(type))
				.placeholder(R.drawable.img_rectangle_default)
				.into(viewHolder.mImgIcon);
	}
}
