/*
 * Lists bonus-point exchange requests from maps holding Money, State and the apply, exchange or
 * cancel time. getView inflates or reuses a row with its ViewHolder and hands it to setupView,
 * which sets the title, status and date from the State code. setupView shows a cancel control only
 * for pending requests. Tapping cancel reports the row position to the SimpleTouchListener given
 * at construction, leaving the response to that listener.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdpBonusToCash extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    /**
     * Held as given, not copied; a null list shows no rows.
     */
    List<Map<String, Object>> mDataList = null;
    SimpleTouchListener mCancelListener = null;

    public AdpBonusToCash(Context context, List<Map<String, Object>> items,SimpleTouchListener loListener) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDataList = items;
        this.mCancelListener=loListener;
    }


    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? new HashMap<String, Object>() : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listlay_sales_bonus_tocash, null);
            holder = new ViewHolder();
            holder.rlayMain = (RelativeLayout) convertView.findViewById(R.id.listlay_sales_bonus_tocash_rlay_main);
            // Stretches the row to at least the list's width as measured when the row is first
            // inflated; recycled rows keep that width.
            holder.rlayMain.setMinimumWidth(parent.getWidth());
            holder.tvTitle = (TextView) convertView.findViewById(R.id.listlay_sales_bonus_tocash_tv_title);
            holder.tvDate = (TextView) convertView.findViewById(R.id.listlay_sales_bonus_tocash_tv_date);
            holder.tvState = (TextView) convertView.findViewById(R.id.listlay_sales_bonus_tocash_tv_state);
            holder.tvCancel = (TextView) convertView.findViewById(R.id.listlay_sales_bonus_tocash_tv_cancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setupView(holder, position);
        return convertView;
    }

    private void setupView(ViewHolder holder, final int position) {
        // E.g. Money 500 gives the title 申请兑换500积分.
        String title = "申请兑换" + ComFunc.Obj2Str(mDataList.get(position).get("Money")) + "积分";
        holder.tvTitle.setText(title);
        String state = ComFunc.Obj2Str(mDataList.get(position).get("State"));
        // State 1 is pending and dated by ApplyTime, 2 is exchanged with ExchageTime, and 3 is
        // cancelled with CancelTime; other codes leave the state and date text unchanged.
        switch (state) {
            case "1":
                holder.tvState.setText("申请中");
                holder.tvState.setTextColor(mContext.getResources().getColor(R.color.color_active));
                holder.tvDate.setText(ComFunc.Obj2Str(mDataList.get(position).get("ApplyTime")));
                break;
            case "2":
                holder.tvState.setText("已兑换");
                holder.tvState.setTextColor(mContext.getResources().getColor(R.color.color_eventgreen));
                holder.tvDate.setText(ComFunc.Obj2Str(mDataList.get(position).get("ExchageTime")));
                break;
            case "3":
                holder.tvState.setText("已取消");
                holder.tvState.setTextColor(mContext.getResources().getColor(R.color.color_active));
                holder.tvDate.setText(ComFunc.Obj2Str(mDataList.get(position).get("CancelTime")));
                break;
        }
        // A new listener is set on each bind so a recycled row reports its current position, not
        // the one it was created for.
        if (state.equals("1")) {//仅申请状态显示可取消
            holder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//取消兑换
                    mCancelListener.onItemTouch(position);
                }
            });
            holder.tvCancel.setVisibility(View.VISIBLE);
        } else {
            holder.tvCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Views of one row, found once at inflation and stored in the row's tag.
     */
    class ViewHolder {
        RelativeLayout rlayMain;
        TextView tvTitle;
        TextView tvDate;
        TextView tvState;
        TextView tvCancel;
    }


}
