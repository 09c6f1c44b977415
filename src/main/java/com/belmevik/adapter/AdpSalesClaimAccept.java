/*
 * Shows editable claim rows, each with a title, a price field and a text field, and writes edits
 * straight back into the shared mDataList maps. getView fills the fields from the row's map and
 * installs text watchers only after a field's focus changes, so the setText calls made while
 * binding are not taken as edits. A price edit that differs from the stored value updates the map
 * and calls the SimpleStateListener with true; a text edit does the same with false. Rows flagged
 * as not focusable have both fields locked, and rows whose title contains 工时 hide the Llay block.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AdpSalesClaimAccept extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    /**
     * Each map needs a Boolean focusable entry and may hold title, price and context; edits are
     * written into these same map objects.
     */
    public List<Map<String,Object>> mDataList;



    SimpleStateListener mSimpleStateListener=null;
    public AdpSalesClaimAccept(Context mContext,List<Map<String,Object>> mList,SimpleStateListener mSimpleStateListener)
    {
        this.mContext = mContext;
        mInflater= (LayoutInflater)   this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mDataList = mList;
        this.mSimpleStateListener=mSimpleStateListener;
    }


    @Override
    public int getCount() {

        return (mDataList==null)?0:mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields a fresh empty map instead of null.
        return (mDataList==null)? new HashMap<String,Object>() : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    View view = convertView;
    final int mPosition = position;
    // No null check is needed here: getCount reports 0 for a null list, so getView is not reached.
    final Map<String,Object> map = mDataList.get(position);
        final ViewHolder holder ;
    if (view == null){

        view = mInflater.inflate(R.layout.listlay_sales_claim_accept_item,null);
        holder = new ViewHolder() ;
        holder.tvTitle= (TextView)view.findViewById(R.id.listlay_sales_claim_accep_item_title);
        holder.editPrice= (EditText)view.findViewById(R.id.listlay_sales_claim_accep_item_edit_price);
        holder.editContext= (EditText)view.findViewById(R.id.listlay_sales_claim_accep_item_edit_context);
        holder.Llay= (LinearLayout) view.findViewById(R.id.listlay_sales_claim_accep_item_llay);
        view.setTag(holder);
    }else  {
        holder = (ViewHolder)view.getTag();
        }
        // The focusable value is unboxed directly, so it must be present. Only false is acted on,
        // and nothing here makes the fields focusable again.
        if ( !(Boolean)map.get("focusable")){
            holder.editPrice.setFocusable(false);
            holder.editContext.setFocusable(false);
        }

        if (ComFunc.Obj2Str(map.get("title")).contains("工时")){
            holder.Llay.setVisibility(View.GONE);
        }else {
            holder.Llay.setVisibility(View.VISIBLE);
        }
        // Both fields take the row position as their view id.
        holder.editPrice.setId(mPosition);
        holder.editContext.setId(mPosition);
        holder.tvTitle.setText(ComFunc.Obj2Str(map.get("title")));
        // Watchers from the row's earlier binding are removed and cleared before setText, so
        // loading this row's values cannot write into another position's map or fire the state
        // listener.
        holder.editPrice.removeTextChangedListener(holder.priceWatcher);
        holder.priceWatcher = null;
        holder.editContext.removeTextChangedListener(holder.contextWatcher);
        holder.contextWatcher = null;
        holder.editPrice.setText(ComFunc.Obj2Str(map.get("price")));
        holder.editContext.setText(ComFunc.Obj2Str(map.get("context")));
        // Each focus change, gained or lost, replaces the price watcher with one bound to this
        // row's map and position; removing first keeps a single watcher on the field.
        holder.editPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.editPrice.removeTextChangedListener(holder.priceWatcher);
                holder.priceWatcher = new TextWatcher() {
                    // Moves the cursor to the end of the current text before each change.
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        //设置光标默认在最后
                        (holder.editPrice).setSelection(s.length());
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // map is the same object as mDataList.get(mPosition), so after the first
                        // edit the comparison is with the latest text. An edit that matches the
                        // stored value notifies no one.
                        if( !s.toString().equals(ComFunc.Obj2Str(map.get("price"))))
                        {
                            mDataList.get(mPosition).put("price", s.toString());
                            if (mSimpleStateListener != null) mSimpleStateListener.run(true );
                        }
                    }
                };
                holder.editPrice.addTextChangedListener(holder.priceWatcher);
            }
        });

        holder.editContext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.editContext.removeTextChangedListener(holder.contextWatcher);
                holder.contextWatcher = new TextWatcher() {
                    String Str = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Same rule as the price watcher, but false tells the listener that the
                        // text field changed.
                        if( !s.toString().equals(ComFunc.Obj2Str(map.get("context"))))
                        {
                            mDataList.get(mPosition).put("context", s.toString());
                            if (mSimpleStateListener != null) mSimpleStateListener.run(false);
                        }
                    }
                };
                holder.editContext.addTextChangedListener(holder.contextWatcher);
            }
        });

        return view;

    }



    /**
     * Removes full-width and ASCII colons and semicolons, so "a：b;c" becomes "abc".
     */
    public String stringFilter(String str)throws PatternSyntaxException{
        // 去掉中英文分号和冒号
        String   regEx  =  "[；：:;]";
        Pattern p =Pattern.compile(regEx);
        Matcher m  =  p.matcher(str);
        return   m.replaceAll("");
    }


    /**
     * Along with the child views, holds the watchers currently attached so a rebind can detach
     * them.
     */
    class ViewHolder
    {
        TextView tvTitle;
        EditText editPrice;
        EditText editContext;
        LinearLayout Llay;
        TextWatcher priceWatcher;
        TextWatcher contextWatcher;
    }


}
