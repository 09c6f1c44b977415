/*
 * Lets the user choose commercial insurance items from two preset packages, standard and luxury,
 * in a list where each row has a checkbox, an optional deductible tag and a coverage amount. Each
 * SyxUtil preset is turned into a mutable map the first time its tab is shown. The maps are cached
 * in a per-package list, so edits survive switching tabs. SyxAdapter reads the "Valid", "ValidD"
 * and "Content" keys to draw a row, and its click handlers write those keys back and refresh the
 * list. onCreate must find the views before setTvBg runs, since setTvBg dereferences the tab views
 * without checks.
 */
package com.belmevik.customer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.adapter.HolderAdapter;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.dialog.DlgSelMoney;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActCustSelInsuSyx extends AppCompatActivity {
    private ListView mList;
    private TextView mTvStandard, mTvConfirm, mTvLuxury;

    /**
     * Cached row maps for each package, filled lazily on first display and then reused, so
     * checkbox, deductible and amount edits persist while the activity lives.
     */
    private List<Map<String, Object>> mStandardData = new ArrayList<>();
    private List<Map<String, Object>> mLuxuryData = new ArrayList<>();

    /**
     * Coverage option lists shown in the amount dialog; they are declared before the preset arrays
     * because field initializers run in textual order and the presets wrap these arrays.
     */
    private String[] mStrSanzheShow = {"5万", "10万", "20万", "30万", "50万", "100万", "150万", "200万"};
    private String[] mStrSijiShow = {"1万", "2万", "3万", "4万", "5万", "10万", "20万"};
    private String[] mStrChenkeShow = {"1万/座", "2万/座", "3万/座", "4万/座", "5万/座", "10万/座", "20万/座"};
    private String[] mStrBoli = {"国产", "进口"};
    private String[] mStrCheshen = {"2千", "5千", "1万", "2万"};

    // title, deductible label, default content, type id, selected, deductible selected (-1 = none), content options
    SyxUtil[] mStandard = {
            new SyxUtil("车辆损失险", "不计免赔", "", 1, 1, 1, null),
            new SyxUtil("第三者责任险", "不计免赔", "50万", 3, 1, 1, Arrays.asList(mStrSanzheShow)),
            new SyxUtil("司机责任险", "不计免赔", "1万", 7, 1, 1, Arrays.asList(mStrSijiShow)),
            new SyxUtil("乘客责任险", "不计免赔", "1万/座", 9, 1, 1, Arrays.asList(mStrChenkeShow)),
            new SyxUtil("全车盗抢险", "不计免赔", "", 5, 0, 0, null),
            new SyxUtil("玻璃破碎险", "", "", 11, 0, -1, Arrays.asList(mStrBoli)),
            new SyxUtil("自燃损失险", "", "", 12, 0, -1, null),
            new SyxUtil("车身划痕险", "不计免赔", "", 13, 0, 0, Arrays.asList(mStrCheshen)),
            new SyxUtil("涉水险", "", "", 15, 0, -1, null),
            new SyxUtil("修理期间费用补偿险", "", "", 20, 0, -1, null),
            new SyxUtil("指定维修厂险", "", "", 21, 0, -1, null),
            new SyxUtil("精神损失抚慰金责任险", "", "", 22, 0, -1, null),
            new SyxUtil("无法找到第三方特约险", "", "", 23, 0, -1, null),
            new SyxUtil("新增设备损失险", "", "", 24, 0, -1, null)
    };

    /**
     * Same items and type ids as the standard preset, but more items start selected and some start
     * with an amount, for example the glass item defaults to "国产" and the scratch item to "5千".
     */
    SyxUtil[] mLuxury = {
            new SyxUtil("车辆损失险", "不计免赔", "", 1, 1, 1, null),
            new SyxUtil("第三者责任险", "不计免赔", "50万", 3, 1, 1, Arrays.asList(mStrSanzheShow)),
            new SyxUtil("司机责任险", "不计免赔", "1万", 7, 1, 1, Arrays.asList(mStrSijiShow)),
            new SyxUtil("乘客责任险", "不计免赔", "1万/座", 9, 1, 1, Arrays.asList(mStrChenkeShow)),
            new SyxUtil("全车盗抢险", "不计免赔", "", 5, 1, 1, null),
            new SyxUtil("玻璃破碎险", "", "国产", 11, 1, -1, Arrays.asList(mStrBoli)),
            new SyxUtil("自燃损失险", "", "", 12, 1, -1, null),
            new SyxUtil("车身划痕险", "不计免赔", "5千", 13, 1, 1, Arrays.asList(mStrCheshen)),
            new SyxUtil("涉水险", "", "", 15, 1, -1, null),
            new SyxUtil("修理期间费用补偿险", "", "", 20, 0, -1, null),
            new SyxUtil("指定维修厂险", "", "", 21, 0, -1, null),
            new SyxUtil("精神损失抚慰金责任险", "", "", 22, 0, -1, null),
            new SyxUtil("无法找到第三方特约险", "", "", 23, 0, -1, null),
            new SyxUtil("新增设备损失险", "", "", 24, 0, -1, null)
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cust_sel_syx);
        setupTitleFrag();
        setupView();
        setmList();
        // setTvBg(0) highlights the standard tab and sets the adapter again; the standard list is
        // already filled by setmList, so it is not rebuilt.
        setTvBg(0);
        setTvSel();
    }

    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("商业险");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Leaving through the title back button returns RESULT_CANCELED with no data.
                ComActFun.backAct4Res(ActCustSelInsuSyx.this, RESULT_CANCELED, null);
            }
        });

        // Places the title fragment into the container view reserved for it in the layout.
        ComFunc.setupFragment(this, R.id.act_cust_sel_syx_flag, tempFrag);
    }

    private void setupView() {
        mTvStandard = (TextView) findViewById(R.id.act_cust_sel_syx_tv_standard);
        mTvConfirm = (TextView) findViewById(R.id.act_cust_sel_syx_tv_confirm);
        mTvLuxury = (TextView) findViewById(R.id.act_cust_sel_syx_tv_luxury);
        mList = (ListView) findViewById(R.id.act_cust_sel_syx_listview);
    }

    private void setTvSel() {
        if (mTvStandard != null) {
            mTvStandard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTvBg(0);
                }
            });
        }
        if (mTvLuxury != null) {
            mTvLuxury.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTvBg(1);
                }
            });
        }
    }

    private void setTvBg(int flag) {
        // Both backgrounds are cleared first so that only the newly active tab keeps its highlight
        // shape.
        mTvStandard.setBackgroundResource(0);
        mTvLuxury.setBackgroundResource(0);
        if (flag == 0) {
            mTvStandard.setBackgroundResource(R.drawable.shape_insu_left_active);
            mTvStandard.setTextColor(getResources().getColor(R.color.color_white));
            mTvLuxury.setTextColor(getResources().getColor(R.color.color_active));
            setmList();
        } else {
            mTvStandard.setTextColor(getResources().getColor(R.color.color_active));
            mTvLuxury.setTextColor(getResources().getColor(R.color.color_white));
            mTvLuxury.setBackgroundResource(R.drawable.shape_insu_right_active);
            if (mList != null) {
                // The luxury maps are built only on the first switch; later switches wrap the same
                // list so earlier edits are kept.
                if (mLuxuryData.isEmpty()) {
                    for (SyxUtil syxUtil : mLuxury) {
                        mLuxuryData.add(syxUtil.getMapData());
                    }
                }
                // A new adapter is created on every switch, but it wraps the cached list, so the
                // row state comes from the maps, not from the adapter.
                mList.setAdapter(new SyxAdapter(this, mLuxuryData));
            }
        }
    }

    private void setmList() {
        if (mList != null) {
            // The standard maps are built only once, so calling this again from setTvBg(0) keeps
            // the user's edits.
            if (mStandardData.isEmpty()) {
                for (SyxUtil syxUtil : mStandard) {
                    mStandardData.add(syxUtil.getMapData());
                }
            }
            SyxAdapter adapter = new SyxAdapter(this, mStandardData);
            mList.setAdapter(adapter);
        }
    }


    private static class ViewHolder {
        ImageView mImgSel;
        TextView mTvName, mTvDeductible, mTvPrice;
    }

    private class SyxAdapter extends HolderAdapter<Map<String, Object>, ViewHolder> {
        public SyxAdapter(Context context, List<Map<String, Object>> listData) {
            super(context,listData);
        }

        @Override
        public View buildConvertView(LayoutInflater layoutInflater, Map<String, Object> stringObjectMap, int position) {
            // Inflated without a parent, so the item layout's root layout params are not applied
            // from a parent here.
            return layoutInflater.inflate(R.layout.list_cust_sel_syx_item, null);
        }

        @Override
        public ViewHolder buildHolder(View convertView, final Map<String, Object> stringObjectMap, int position) {
            // Looks up the four row views once and keeps them in a holder for binding.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mImgSel = (ImageView) convertView.findViewById(R.id.list_cust_sel_syx_item_img_sel);
            viewHolder.mTvName = (TextView) convertView.findViewById(R.id.list_cust_sel_syx_item_tv_name);
            viewHolder.mTvDeductible = (TextView) convertView.findViewById(R.id.list_cust_sel_syx_item_tv_deductible);
            viewHolder.mTvPrice = (TextView) convertView.findViewById(R.id.list_cust_sel_syx_item_tv_price);

            return viewHolder;
        }

        @Override
        public void bindViewDatas(final ViewHolder holder, final Map<String, Object> stringObjectMap, int position) {
            // Values are read as strings and compared with "1". The click handlers below use these
            // bind-time copies, so each write must be followed by notifyDataSetChanged to rebind
            // the row with fresh values.
            final String ImgSel = ComFunc.Obj2Str(stringObjectMap.get("Valid"));
            final String Deductible = ComFunc.Obj2Str(stringObjectMap.get("Deductible"));
            String title = ComFunc.Obj2Str(stringObjectMap.get("title"));
            final String price = ComFunc.Obj2Str(stringObjectMap.get("Content"));
            final String selDeductible = ComFunc.Obj2Str(stringObjectMap.get("ValidD"));

            holder.mTvName.setText(title);
            holder.mTvPrice.setText(price);
            // An empty deductible label hides the tag; these are the items whose preset deductible
            // flag is -1.
            if (TextUtils.isEmpty(Deductible)) {
                holder.mTvDeductible.setVisibility(View.GONE);
            } else {
                holder.mTvDeductible.setVisibility(View.VISIBLE);
                if (TextUtils.equals(selDeductible, "1")) {
                    holder.mTvDeductible.setBackgroundResource(R.drawable.shape_insu_corner_2dp);
                } else {
                    holder.mTvDeductible.setBackgroundResource(R.drawable.shape_insu_corner_2dp_un);
                }
            }
            if (TextUtils.equals(ImgSel, "1")) {
                holder.mImgSel.setImageResource(R.drawable.chkbox_selected);
            } else {
                holder.mImgSel.setImageResource(R.drawable.chkbox_unselected);
            }
            holder.mImgSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking clears "ValidD" only for items with a deductible label, so items
                    // whose flag is -1 keep -1.
                    if (TextUtils.equals(ImgSel, "1")) {
                        stringObjectMap.put("Valid", 0);
                        if (!TextUtils.isEmpty(Deductible)) {
                            stringObjectMap.put("ValidD", 0);
                        }
                    } else {
                        stringObjectMap.put("Valid", 1);
                        if (!TextUtils.isEmpty(Deductible)) {
                            stringObjectMap.put("ValidD", 1);
                        }
                        // Prompts for an amount only when the row has no amount yet. Items with a
                        // null option list, such as the self-ignition item, are just toggled.
                        // Example: checking the standard scratch item (Content "", four options)
                        // sets Valid and ValidD to 1 and opens the dialog, and tapping position 1
                        // stores "5千".
                        if (TextUtils.isEmpty(price)) {
                            // Ask for a coverage amount when the item has options but none chosen yet
                            final List<String> contList = (List<String>) stringObjectMap.get("ContentList");
                            if (contList != null) {
                                new DlgSelMoney(ActCustSelInsuSyx.this).setTitleWord("请选择" + ComFunc.Obj2Str(stringObjectMap.get("title")))
                                        .setItemWord(contList).setListener(new SimpleTouchListener() {
                                    @Override
                                    public void onItemTouch(int pos) {
                                        stringObjectMap.put("Content", contList.get(pos));
                                        // The dialog choice arrives after the refresh below has
                                        // already run, so a second refresh is needed to show the
                                        // chosen amount.
                                        notifyDataSetChanged();
                                    }
                                }).show();
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            holder.mTvDeductible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The deductible tag toggles between 0 and 1 only while the row is checked; on
                    // an unchecked row a tap does nothing.
                    if (TextUtils.equals(ImgSel, "1")) {
                        if (TextUtils.equals(selDeductible, "1")) {
                            stringObjectMap.put("ValidD", 0);
                        } else {
                            stringObjectMap.put("ValidD", 1);
                        }
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }

    /**
     * Immutable-in-practice preset for one insurance item. Constructor arguments follow the order
     * described above the standard array, with -1 meaning the item has no deductible option.
     */
    class SyxUtil {
        String mTitle, mDeductible, mContent;
        int mTypeId, mSel, mSelDeductible;
        List<String> mContentList;

        public SyxUtil(String title, String deductible, String conten, int typeId, int sel, int selDeductible, List<String> ContentList) {
            this.mContentList = ContentList;
            this.mTitle = title;
            this.mDeductible = deductible;
            this.mContent = conten;
            this.mTypeId = typeId;
            this.mSel = sel;
            this.mSelDeductible = selDeductible;
        }


        /**
         * Builds a new map on each call, so mutations made through the adapter never change the
         * preset fields. The "ContentList" entry holds the same list reference, which for the
         * presets is a fixed-size view over one of the option arrays. "TypeID" is stored but not
         * read by the adapter.
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> map = new HashMap<>();
            map.put("title", mTitle);
            map.put("TypeID", mTypeId);
            map.put("Valid", mSel);
            map.put("ValidD", mSelDeductible);
            map.put("Deductible", mDeductible);
            map.put("Content", mContent);
            map.put("ContentList", mContentList);
            return map;
        }
    }
}
