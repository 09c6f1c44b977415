/*
 * Adapts a list of row maps into a form with three row layouts. Each row's "ACTIVE_TYPE" selects
 * an index row, a select row showing a title and its value or hint, or a content row with an
 * editable value. Edits flow back into the maps: an ACTION_UP touch on an EditText stores its
 * position in touchedPosition. The TextWatcher attached at bind time writes that row's "value"
 * only when its position matches. getView rebuilds each row from its map, so the maps, not the
 * recycled views, carry the form's state.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdpMineAccountGetMoney extends BaseAdapter {
    public static final int TYPE_INDEX = 0;
    public static final int TYPE_SELECT = 1;
    public static final int TYPE_CONTENT = 2;
    public static final int TYPE_COUNT = 3;
    List<Map<String, Object>> mDataList = null;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * -1 means no content row has been touched yet. It is set on touch-up, restores focus on
     * rebind, and gates which watcher may write.
     */
    int touchedPosition=-1;

    public AdpMineAccountGetMoney(Context context, List<Map<String, Object>> dataList) {
        this.mDataList = dataList;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // ACTIVE_TYPE must be 0, 1 or 2, matching the TYPE_* constants and staying below
        // TYPE_COUNT.
        return mDataList == null ? TYPE_INDEX : ComFunc.Obj2Int(mDataList.get(position).get("ACTIVE_TYPE"));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? new HashMap<String, Object>() : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderIndex mHolderIndex;
        ViewHolderSelect mHolderSelect;
        final ViewHolderContent mHolderContent;
        final Map<String, Object> map = mDataList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_INDEX:
                if (convertView == null) {
                    mHolderIndex = new ViewHolderIndex();
                    convertView = mInflater.inflate(R.layout.listlay_mine_account_get_money_item0, parent, false);
                    mHolderIndex.mTvTop = (TextView) convertView.findViewById(R.id.listlay_mine_accout_get_money_item0_tv_top);
                    mHolderIndex.mTvBottom = (TextView) convertView.findViewById(R.id.listlay_mine_accout_get_money_item0_tv_bottom);
                    convertView.setTag(mHolderIndex);
                } else {
                    mHolderIndex = (ViewHolderIndex) convertView.getTag();
                }
                break;
            case TYPE_SELECT:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listlay_mine_account_get_money_item1, parent, false);
                    mHolderSelect = new ViewHolderSelect();
                    mHolderSelect.mTvLeft = (TextView) convertView.findViewById(R.id.listlay_mine_account_get_money_item1_tv_left);
                    mHolderSelect.mTvValue = (TextView) convertView.findViewById(R.id.listlay_mine_account_get_money_item1_tv_value);
                    convertView.setTag(mHolderSelect);
                } else {
                    mHolderSelect = (ViewHolderSelect) convertView.getTag();
                }
                // When value is empty, the text is cleared before the hint is set, so a recycled
                // view does not show the previous row's value over the hint.
                mHolderSelect.mTvLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
                if(ComFunc.Obj2Str(mDataList.get(position).get("value")).isEmpty()){
                    mHolderSelect.mTvValue.setText("");
                    mHolderSelect.mTvValue.setHint(ComFunc.Obj2Str(mDataList.get(position).get("hint")));
                }else{
                    mHolderSelect.mTvValue.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
                }
                break;
            case TYPE_CONTENT:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.listlay_mine_account_get_money_item2, parent, false);
                    mHolderContent = new ViewHolderContent();
                    mHolderContent.mTvName = (TextView) convertView.findViewById(R.id.listlay_mine_account_get_money_item2_tv_left);
                    mHolderContent.mEditValue = (EditText) convertView.findViewById(R.id.listlay_mine_account_get_money_item2_editext_value);
                    mHolderContent.viewLine=convertView.findViewById(R.id.listlay_mine_account_get_money_item2_view_line);
                    mHolderContent.mTvRight=(TextView)convertView.findViewById(R.id.listlay_mine_account_get_money_item2_tv_right);
                    convertView.setTag(mHolderContent);
                } else {
                    mHolderContent = (ViewHolderContent) convertView.getTag();
                }
                // The old watcher is removed before any setText below, so binding this row cannot
                // fire a watcher built for another position and write into the wrong map.
                if (mHolderContent.mWatcher != null) {
                    mHolderContent.mEditValue.removeTextChangedListener(mHolderContent.mWatcher);
                }
                // The position is stored as the EditText's id and read back into tag_position for
                // the new watcher.
                mHolderContent.mEditValue.setId(position);
                if(position==3||position==6){
                    mHolderContent.viewLine.setVisibility(View.GONE);
                }else{
                    mHolderContent.viewLine.setVisibility(View.VISIBLE);
                }

                mHolderContent.mTvName.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
                if(ComFunc.Obj2Str(map.get("title")).equals("提现金额")){
                    mHolderContent.mTvRight.setVisibility(View.VISIBLE);
                }else{
                    mHolderContent.mTvRight.setVisibility(View.GONE);
                }

                if(ComFunc.Obj2Str(map.get("value")).isEmpty()){
                    mHolderContent.mEditValue.setText("");
                    mHolderContent.mEditValue.setHint(ComFunc.Obj2Str(map.get("hint")));
                }else{
                    mHolderContent.mEditValue.setText(ComFunc.Obj2Str(map.get("value")));
                }
                // Returning false lets the EditText still handle the touch itself, taking focus
                // and placing the cursor. Only the final ACTION_UP records the position.
                mHolderContent.mEditValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction()== MotionEvent.ACTION_UP){
                            touchedPosition=position;
                        }
                        return false;
                    }
                });

                final   int tag_position=mHolderContent.mEditValue.getId();
                if(ComFunc.Obj2Str(map.get("value")).isEmpty()){
                    mHolderContent.mEditValue.setHint(ComFunc.Obj2Str(map.get("hint")));
                }else{
                    mHolderContent.mEditValue.setText(ComFunc.Obj2Str(map.get("value")));
                }
                // After a list refresh, the row the user last touched takes focus again. Every
                // other content row clears focus, so a recycled EditText does not keep focus that
                // belonged to a different row.
                if(touchedPosition==position){
                    mHolderContent.mEditValue.requestFocus();
                    mHolderContent.mEditValue.setText(ComFunc.Obj2Str(map.get("value")));
                }else{
                    mHolderContent.mEditValue.clearFocus();
                }
                if(!ComFunc.Obj2Str(map).isEmpty()){
                    // Puts the cursor after the stored value, for example after the third
                    // character when value is "120".
                    mHolderContent.mEditValue.setSelection(ComFunc.Obj2Str(map.get("value")).length());
                }
                mHolderContent.mWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only the last-touched row writes back, and only when the text differs
                        // from the stored value, which avoids a needless put when they match.
                        if (tag_position == touchedPosition) {
                            if(!s.toString().equals(ComFunc.Obj2Str(mDataList.get(tag_position).get("value")))){
                                mDataList.get(tag_position).put("value", s.toString() );
                            }
                        }
                    }
                };
                // The watcher is attached only after all setText calls in this bind, so the bind's
                // own text changes are never written back.
                mHolderContent.mEditValue.addTextChangedListener(mHolderContent.mWatcher);
                break;
        }
        return convertView;
    }

    class ViewHolderIndex {
        TextView mTvTop;//顶部文字
        TextView mTvBottom;//底部文字
    }

    class ViewHolderSelect {
        TextView mTvLeft;//左侧的标题
        TextView  mTvValue;//右侧的值
    }

    class ViewHolderContent {
        TextView mTvName;//左侧标题
        EditText mEditValue;//右侧的值
        View viewLine;//底部的线
        TextView mTvRight;//右侧文字
        /**
         * The watcher is kept so the next bind can remove it, since an EditText can hold several
         * watchers at once.
         */
        TextWatcher mWatcher;
    }
}
