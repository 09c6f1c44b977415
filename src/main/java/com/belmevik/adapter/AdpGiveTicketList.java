/*
 * Backs a list of tickets that can be given away. Each row shows a title, content, deadline and
 * price, along with minus and plus buttons around a per-item count. The buttons do not change the
 * data themselves; they report the row position to the two SimpleImgListener callbacks. A change
 * in the shown count therefore appears only after the map's count entry changes and the row is
 * bound again. Every bind reads the row's map afresh and replaces both button listeners.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleImgListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpGiveTicketList extends BaseAdapter {
    LayoutInflater    mInflater;
    List<Map<String, Object>> mListData;

    /**
     * Either callback may be null, and a click on its button is then ignored.
     */
    SimpleImgListener mSimpleImgListenerSub = null;
    SimpleImgListener mSimpleImgListenerAdd = null;

    public AdpGiveTicketList(List<Map<String, Object>> listData,
                             Context context,SimpleImgListener SimpleImgListenerSub,SimpleImgListener mSimpleImgListenerAdd) {
        this.mListData = listData;
        this.mInflater = LayoutInflater.from(context);
        this.mSimpleImgListenerSub = SimpleImgListenerSub;
        this.mSimpleImgListenerAdd = mSimpleImgListenerAdd;
    }

    /**
     * Caches the five labels and two buttons of a row after the first inflation.
     */
    static class ViewHodler{
        TextView mTvTitle;
        TextView mTvPrice;
        TextView mTvTime;
        TextView mTvContent;
        TextView mTvPer;
        ImageButton mIBtnSub;
        ImageButton mIBtnAdd;
    }

    @Override
    public int getCount() {
        return mListData==null?0:mListData.size();
    }

    @Override
    public Object getItem(int i) {
        return mListData==null?0:mListData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHodler hodler=null;
        if(convertView==null){
            hodler=new ViewHodler();
            convertView=mInflater.inflate(R.layout.listlay_give_ticket_item,null);
            hodler.mTvTitle=(TextView) convertView.findViewById(R.id.listlay_give_ticket_item_tv_title);
            hodler.mTvPer=(TextView) convertView.findViewById(R.id.listlay_give_ticket_item_tv_permission);
            hodler.mTvTime=(TextView) convertView.findViewById(R.id.listlay_give_ticket_item_tv_time);
            hodler.mTvPrice=(TextView) convertView.findViewById(R.id.listlay_give_ticket_item_tv_price);
            hodler.mTvContent=(TextView) convertView.findViewById(R.id.listlay_give_ticket_item_tv_content);
            hodler.mIBtnSub=(ImageButton) convertView.findViewById(R.id.listlay_give_ticket_item_ibtn_sub);
            hodler.mIBtnAdd=(ImageButton) convertView.findViewById(R.id.listlay_give_ticket_item_ibtn_add);
            convertView.setTag(hodler);
        }else{
            hodler=(ViewHodler) convertView.getTag();
        }

        Map<String,Object> map=mListData.get(position);
        hodler.mTvTitle.setText(ComFunc.Obj2Str(map.get("Title")));
        // The view named for permission shows the Content entry, while mTvContent shows the count
        // below.
        hodler.mTvPer.setText(ComFunc.Obj2Str(map.get("Content")));
        // The deadline gets a text prefix and the price gets a currency sign. Both values are
        // shown as they come from the map.
        hodler.mTvTime.setText("截止日期:"+ComFunc.Obj2Str(map.get("OverTime")));
        hodler.mTvPrice.setText("￥"+ComFunc.Obj2Str(map.get("Price")));
        // A count of exactly "0" hides the minus button and blanks the number. INVISIBLE keeps the
        // button's space, so the row layout does not shift. Any other text shows both the button
        // and the count.
        if(TextUtils.equals(ComFunc.Obj2Str(map.get("count")),"0")){
            hodler.mIBtnSub.setVisibility(View.INVISIBLE);
            hodler.mTvContent.setText("");
        }else {
            hodler.mIBtnSub.setVisibility(View.VISIBLE);
            hodler.mTvContent.setText(ComFunc.Obj2Str(map.get("count")));
        }

        // The listeners are replaced on each bind, so a recycled row reports its current position
        // rather than the one it first showed.
        hodler.mIBtnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSimpleImgListenerSub != null){
                    mSimpleImgListenerSub.run(position);
                }
            }
        });
        hodler.mIBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSimpleImgListenerAdd != null){
                    mSimpleImgListenerAdd.run(position);
                }
            }
        });
        return convertView;
    }
}
