/*
 * Shows a vertical progress timeline in which each map supplies the title and value of one step,
 * and one step index is marked as current. getView reuses rows through a ViewHolder tag. setupView
 * then sets the upper and lower connector lines, the dot image and the text colors from the row
 * position. The result depends only on position, list size and mActiveState.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpEventSchedule extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    List<Map<String, Object>> mDataList = null;
    /**
     * Zero-based index of the highlighted step. A value outside 0..size-1 leaves every step grey.
     */
    int mActiveState = 0;

    public AdpEventSchedule(Context context, List<Map<String, Object>> datas, int state) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataList = datas;
        mActiveState = state;
    }

    @Override
    public int getCount() {

        // A null list gives an empty timeline instead of an exception.
        return (mDataList == null ? 0 : mDataList.size());
    }

    @Override
    public Object getItem(int position) {

        return (mDataList == null ? null : mDataList.get(position));
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listlay_event_schedule_body, null);

            holder = new ViewHolder();
            holder.imageUp = (ImageView) convertView.findViewById(R.id.listlay_event_schedule_img_up);
            holder.imageDown = (ImageView) convertView.findViewById(R.id.listlay_event_schedule_img_down);
            holder.imagePoint = (ImageView) convertView.findViewById(R.id.listlay_event_schedule_img_point);

            holder.textTitle = (TextView) convertView.findViewById(R.id.listlay_event_schedule_tv_title);
            holder.textValue = (TextView) convertView.findViewById(R.id.listlay_event_schedule_tv_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setupView(holder, position);

        return convertView;
    }

    private void setupView(ViewHolder holder, int position) {
        setUpImageView(holder.imageUp, position);
        setDownImageView(holder.imageDown, position);
        setPointImageView(holder.imagePoint, position);
        setTitleTextView(holder, position);
    }

    /**
     * Both branches set visibility explicitly because a recycled row may last have shown another
     * position. The first step has nothing above it, so its upper connector is hidden, and every
     * later step shows it in the inactive color.
     */
    private void setUpImageView(ImageView imageView, int position) {
        if (position == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundColor(mContext.getResources().getColor(R.color.color_unactive));
        }
    }

    private void setDownImageView(ImageView imageView, int position) {
        // The last step hides its lower connector. For example, with three steps and mActiveState
        // 1: step 0 shows only the lower line, step 1 shows both lines with a green dot and green
        // text, and step 2 shows only the upper line.
        if (position == mDataList.size() - 1) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundColor(mContext.getResources().getColor(R.color.color_unactive));
        }
    }

    private void setPointImageView(ImageView imageView, int position) {
        if (mActiveState == position) {
            imageView.setImageResource(R.drawable.progress_green);
        } else {
            imageView.setImageResource(R.drawable.progress_grey);
        }
    }

    private void setTitleTextView(ViewHolder holder, int position) {
        TextView textTitle = holder.textTitle;
        TextView textValue = holder.textValue;
        Map<String, Object> dataSet = mDataList.get(position);
        textTitle.setText(ComFunc.Obj2Str(dataSet.get("title")));
        textValue.setText(ComFunc.Obj2Str(dataSet.get("value")));
        int tempTextColor;
        // Title and value share one color: green for the active step and the inactive color
        // otherwise. The color is set on every bind so that recycled rows are repainted.
        if (mActiveState == position) {
            tempTextColor = mContext.getResources().getColor(R.color.color_eventgreen);
        } else {
            tempTextColor = mContext.getResources().getColor(R.color.color_unactive);
        }
        textTitle.setTextColor(tempTextColor);
        textValue.setTextColor(tempTextColor);
    }

    class ViewHolder {
        ImageView imageUp;
        ImageView imageDown;
        ImageView imagePoint;
        TextView textTitle;
        TextView textValue;
    }
}
