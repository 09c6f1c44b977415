/*
 * Shows insurance policies, one map per row, in either the customer view (TYPE_CUSTOM) or the
 * sales view (TYPE_SALES). The constructor copies the given rows into its own list, so later
 * additions or removals on the caller's list are not seen here. getView reuses a ViewHolder stored
 * in the view tag, and setupView fills the row in fixed steps: body click handler, company logo,
 * owner and price, plate or manager name, start date and state label, and the delete button. The
 * numeric "BXState" value drives the price color, the state label and whether a sales user sees
 * the delete button.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdpInsuList extends BaseAdapter {
	LayoutInflater	mInflater			= null;
	List<Map<String, Object>>	mDataList	= new ArrayList<Map<String, Object>>();
	Context			mContext		= null;
	/**
	 * Selects which fields the top and middle lines show; any value other than TYPE_SALES is
	 * handled like TYPE_CUSTOM.
	 */
	int				mType				= TYPE_CUSTOM;
	
	// type
	public static final int TYPE_CUSTOM	= 0;		// 客户
	public static final int TYPE_SALES		= 1;		// 销售

	SimpleTouchListener		mLayoutListener		= null;
	SimpleTouchListener		mDeleteListener			= null;

	/**
	 * 构造。
	 * 
	 * @param context
	 *            上下文环境
	 * @param dataList
	 *            保险单列表
	 * @param type
	 *            类型，见类常量
	 * @param layLis
	 *            列表项监听
	 * @param deleteLis
	 *            保险单删除监听
	 */
	public AdpInsuList(Context context, List<Map<String, Object>> dataList, int type, SimpleTouchListener layLis, SimpleTouchListener deleteLis) {
		mInflater = LayoutInflater.from(context);
		// dataList must not be null, since addAll would throw; the maps themselves are shared with
		// the caller, not copied.
		this.mDataList.addAll(dataList);
		this.mContext = context;
		this.mType = type;
		this.mLayoutListener = layLis;
		this.mDeleteListener = deleteLis;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.listlay_preinsu_item, parent, false);
			holder.llayBody = (LinearLayout) convertView.findViewById(R.id.listlay_preinsu_llay_body);
			// The minimum width is applied only when a row is first inflated; recycled rows keep
			// the width from that first call.
			holder.llayBody.setMinimumWidth(parent.getWidth());

			holder.imgLogo = (ImageView) convertView.findViewById(R.id.listlay_preinsu_img_logo);
			holder.tvOwner = (TextView) convertView.findViewById(R.id.listlay_preinsu_tv_owner);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.listlay_preinsu_tv_price);
			holder.tvLpn = (TextView) convertView.findViewById(R.id.listlay_preinsu_tv_lpn);
			holder.tvTime = (TextView) convertView.findViewById(R.id.listlay_preinsu_tv_time);
			holder.tvState = (TextView) convertView.findViewById(R.id.listlay_preinsu_tv_state);
			holder.tvDelete = (TextView) convertView.findViewById(R.id.listlay_preinsu_tv_delete);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		this.setupView(holder, position);
		return convertView;
	}

	class ViewHolder {
		LinearLayout llayBody;
		ImageView imgLogo;
		TextView tvOwner;		
		TextView tvPrice;
		TextView tvLpn;
		TextView tvTime;
		TextView tvState;
		TextView tvDelete;
	}

	private void setupView(ViewHolder holder, int position) {
		// body layout
		this.setupRlay(holder.llayBody, position);
		// logo
		this.setupLogo(holder.imgLogo, position);
		// top
		this.setupTopView(holder, position);
		// mid
		this.setupMidView(holder, position);
		// btm
		this.setupBtmView(holder, position);
		// right
		this.setupRightView(holder, position);
	}

	/**
	 * Set up body layout.
	 * @param llayBody
	 * @param position
	 */
	private void setupRlay(LinearLayout llayBody ,final int position) {
		// The handler is replaced on every bind, so a recycled row reports the position it was
		// bound to last.
		if (mLayoutListener != null) {
			llayBody.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLayoutListener.onItemTouch(position);
				}
			});
		}
	}

	/**
	 * Set up logo
	 * @param imgV
	 * @param position
	 */
	private void setupLogo(ImageView imgV, int position) {
		String bxCompany = ComFunc.Obj2Str(mDataList.get(position).get("BXCompany"));
		// BxComUtil.getBxComPic turns the "BXCompany" value into the image source, which Glide
		// then loads into the logo.
		Glide.with(mContext).load(BxComUtil.getBxComPic(bxCompany)).into(imgV);
	}

	/**
	 * Set up top view.
	 */
	private void setupTopView(ViewHolder holder, int position) {
		Map<String, Object> tempSet = mDataList.get(position);

		// 保险单所有者
		if (mType == TYPE_SALES) {
			holder.tvOwner.setText("客户："+ComFunc.Obj2Str(tempSet.get("AUName")));
		}
		else {
			String lpn = ComFunc.Obj2Str(tempSet.get("LPN"));
			if (lpn.isEmpty()) {
				lpn = "新车未上牌";
			}
			holder.tvOwner.setText("车牌："+lpn);
		}

		// 保险单金额
		String strMoney = ComFunc.Obj2Str(tempSet.get("SSPrice"));
		// An empty price stays empty, and any other value gets the yuan sign in front. The
		// agent-pay suffix is added either way, so an empty price with "IsAgentPay" equal to "1"
		// shows only that suffix.
		if (strMoney.isEmpty()) {
			strMoney = "";
		}
		else {
			strMoney = "￥"+strMoney;
		}
		if (ComFunc.Obj2Str(tempSet.get("IsAgentPay")).equals("1")) {
			strMoney += "代付";
		}
		holder.tvPrice.setText(strMoney);

		// set text color
		int state = 0;
		// A "BXState" value that is not an integer falls back to 0.
		try {
			state = Integer.valueOf(ComFunc.Obj2Str(tempSet.get("BXState")));
		} catch (NumberFormatException e) {
			state = 0;
			e.printStackTrace();
		}

		// States 2 to 5 use color_unactive. States 0, 1, 7 and any negative value show the price
		// in red. State 6, and every state above 7, clears the price text. For example, state 3
		// keeps the price and colors it inactive, while state 10 shows no price.
		if (state <= 5 || state == 7) {
			if (state >= 2 && state <= 5) { 
				holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_unactive));
			}
			else {
				holder.tvPrice.setTextColor(Color.RED);
			}
		}
		else {
			holder.tvPrice.setText("");
		}
	}
	
	/**
	 * Set up middle view.
	 */
	private void setupMidView(ViewHolder holder, int position) {
		Map<String, Object> tempSet = mDataList.get(position);
		
		if (mType == TYPE_SALES) {
			if (ComFunc.Obj2Str(tempSet.get("LPN")).isEmpty()) {
				holder.tvLpn.setText("车牌：新车未上牌");
			}
			else{
				holder.tvLpn.setText("车牌："+ComFunc.Obj2Str(tempSet.get("LPN")));
			}
		}
		else {
			// 车管家姓名
			holder.tvLpn.setText("车管家："+ComFunc.Obj2Str(tempSet.get("PUName")));		
		}
	}
	
	/**
	 * Set up bottom view.
	 */
	private void setupBtmView(ViewHolder holder, int position) {
		Map<String, Object> tempSet = mDataList.get(position);

		// 保险单起始时间
		String time = ComFunc.Obj2Str(tempSet.get("ValidStartTime"));
		// Only the part before the first space is shown, so a date and time joined by a space
		// shows just the date; a value with no space is shown whole.
		int pos = time.indexOf(' ');
		if (pos == -1)
			holder.tvTime.setText("起始时间："+time);
		else
			holder.tvTime.setText("起始时间："+time.substring(0, pos));

		// 保险单状态和颜色
		int state = 0;
		try {
			state = Integer.valueOf(ComFunc.Obj2Str(tempSet.get("BXState")));
		} catch (NumberFormatException e) {
			state = 0;
			e.printStackTrace();
		}

		// States 0 and 1 both read as pending payment, and state 6 reads differently for sales and
		// customer users. State 4 and any state not listed blank the label without changing its
		// text color.
		switch (state) {
			case 0:
			case 1: // 待支付
				holder.tvState.setText("待支付");
				holder.tvState.setTextColor(Color.RED);
				break;
			case 2: // 已支付
				holder.tvState.setText("已支付");
				holder.tvState.setTextColor(Color.BLACK);
				break;
			case 3: // 已完成
				holder.tvState.setText("已完成");
				holder.tvState.setTextColor(0xff00ee00);
				break;
			case 4:
				holder.tvState.setText("");
				break;
			case 5: // 拒绝单
				holder.tvState.setText("已拒绝");
				holder.tvState.setTextColor(0xffffc830);
				break;
			case 6:
				holder.tvState.setText(mType == TYPE_SALES ? "已提交" : "待核价");
				holder.tvState.setTextColor(Color.RED);
				break;
			case 7:
				holder.tvState.setText("已核价");
				holder.tvState.setTextColor(Color.RED);
				break;
			case 10: // 已退保
				holder.tvState.setText("已退保");
				holder.tvState.setTextColor(0xffffc830);
				break;
			case 8: 
				holder.tvState.setText("待提交");
				holder.tvState.setTextColor(Color.RED);
				break;
			default:
				holder.tvState.setText("");
				break;
		}
	}
	
	/**
	 * Set up delete button.
	 */
	private void setupRightView(ViewHolder holder, final int position) {
		Map<String, Object> tempSet = mDataList.get(position);

		int state = 0;
		// Here a parse failure leaves state at 0 without logging.
		try {
			state = Integer.valueOf(ComFunc.Obj2Str(tempSet.get("BXState")));
		} catch (NumberFormatException e) {
		}

		if (mType == TYPE_SALES) {
			// 是否为自建保险单
			Boolean isMaster = (Boolean)tempSet.get("isSelf");
			if (isMaster == null) 
				isMaster = false;
			// Delete is shown only for self-created policies in states other than 2, 3, 4 and 6.
			// For example, isSelf true with state 5 shows it, state 4 hides it, and isSelf false
			// hides it for any state.
			Boolean del = (((state >= 2 && state <= 6 && state != 5) || !isMaster) ? false : true);
			holder.tvDelete.setVisibility(del == true ? View.VISIBLE : View.GONE);
		}
		else {
			holder.tvDelete.setVisibility(View.GONE);
		}
		// The handler is attached even when the button is hidden, so it is only reachable when the
		// visibility rule above shows the button.
		if (mDeleteListener != null) {
			holder.tvDelete.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					mDeleteListener.onItemTouch(position);
				}
			});
		}
	}
}
