/*
 * Binds customer maps to swipeable list rows, each showing a downloaded logo, a display name, an
 * insurance expiry one year after a start time, and either a coupon count or an invite button,
 * plus an unfollow action. getView reuses row views through a ViewHodler kept in the row tag. The
 * constructor's invite, unfollow and item listeners are called with the row position when those
 * views are clicked. The adapter-level mView field remembers the last row released after a swipe,
 * so the next press on any row scrolls that row closed and only one row stays open. The static
 * parseDate and addDateTime helpers build the expiry text.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdpSalemanMyCustomer extends BaseAdapter {

    SimpleTouchListener remarkListener = null;
    SimpleTouchListener onItemListener = null;
    SimpleTouchListener unFollowListener = null;
    SimpleTouchListener onItemCustInvite = null;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Rows are read by key (Logo, RealName, User, BXStartTime, C, IsActived) each time a row is
     * bound.
     */
    private List<Map<String, Object>> mListData;

    /**
     * parseDate tries the full timestamp pattern first and the slash date pattern second; the
     * slash pattern also formats the shown expiry.
     */
    public static final String DF_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String DF_YYYY_MM_DD = "yyyy/MM/dd";

    public AdpSalemanMyCustomer(List<Map<String, Object>> listData, Context context, SimpleTouchListener remarkListener, SimpleTouchListener unFollowListener, SimpleTouchListener onItemListener,SimpleTouchListener onItemCustInvite) {
        this.mContext = context;
        this.mListData = listData;
        this.remarkListener = remarkListener;
        this.unFollowListener = unFollowListener;
        this.onItemListener = onItemListener;
        this.onItemCustInvite =onItemCustInvite;
        this.mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return (mListData == null) ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return (mListData == null) ? 0 : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Last row released by the swipe handler, shared by all rows; null until the first ACTION_UP.
     */
    private View mView;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        // New rows are inflated and their child views cached in the tag; recycled rows reuse that
        // tag, so every per-position value below must be set again.
        if (convertView == null) {
            viewHodler = new ViewHodler();
            convertView = mInflater.inflate(R.layout.listlay_my_customer_item, null);
            viewHodler.Img = (ImageView) convertView.findViewById(R.id.listlay_my_customer_item_img);
            viewHodler.textName = (TextView) convertView.findViewById(R.id.listlay_frag_cust_maintain_list_item_tv_lpn);
            viewHodler.textTime = (TextView) convertView.findViewById(R.id.listlay_my_customer_item_tv_time);
            viewHodler.textRemark = (TextView) convertView.findViewById(R.id.listlay_my_customer_item_tv_remark);
            viewHodler.textUnFollow = (TextView) convertView.findViewById(R.id.listlay_my_customer_item_tv_cancel);
            viewHodler.rlay = (LinearLayout) convertView.findViewById(R.id.listlay_my_customer_item_rlay_item);
            viewHodler.action = (LinearLayout) convertView.findViewById(R.id.listlay_my_customer_item_llay_action);
            viewHodler.hSView = (HorizontalScrollView) convertView.findViewById(R.id.listlay_my_customer_item_scrollview);
            viewHodler.textCoupon = (TextView) convertView.findViewById(R.id.listlay_my_customer_item_tv_coupon);
            viewHodler.textInvite = (TextView) convertView.findViewById(R.id.listlay_my_customer_item_tv_invite);


            // Making the content block at least as wide as the list pushes the action buttons past
            // the right edge, so they appear only when the HorizontalScrollView is scrolled.
            viewHodler.rlay.setMinimumWidth(parent.getWidth());

            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
        }
        // Tagging the image with its position lets the asynchronous logo callback notice that the
        // row was rebound before the download finished.
        viewHodler.Img.setTag(position);
        viewHodler.textUnFollow.setTag(position);

        final ViewHodler hodler1 = viewHodler;
        HttpDownLoadPic.downLoadLogo(mContext,
                ComFunc.Obj2Str(mListData.get(position).get("Logo")),
                "Logo",
                new OnDownLoadFin() {
                    @Override
                    public void run(final Bitmap resBmp) {
                        // If the row was rebound to position 7 while position 2's logo loaded, the
                        // tag reads 7 and the bitmap is dropped.
                        if ((Integer) hodler1.Img.getTag() == position)
                            hodler1.Img.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
                    }
                }
        );

        //textName
        String viewName = ComFunc.Obj2Str(mListData.get(position).get("RealName"));
        // A missing or empty RealName falls back to the User value.
        if (viewName.isEmpty()) {
            viewName = ComFunc.Obj2Str(mListData.get(position).get("User"));
        }
        viewHodler.textName.setText(viewName);

        //textTime
        String strTime = ComFunc.Obj2Str(mListData.get(position).get("BXStartTime"));
        // Values shorter than four characters count as absent.
        if (strTime.isEmpty() || strTime.length() < 4) {
            strTime = "无保险到期";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(DF_YYYY_MM_DD);
            // parseDate returns null on failure and addDateTime passes null through, so unparsable
            // text also ends at the no-expiry label. Otherwise 8760 hours, which is 365 × 24, are
            // added in the default time zone.
            Date dBXStartTime = parseDate(strTime);
            dBXStartTime = addDateTime(dBXStartTime, 8760.0);
            strTime = (dBXStartTime == null) ? "无保险到期" : sdf.format(dBXStartTime) + "保险到期";
        }
        viewHodler.textTime.setText(strTime);
        //textCoupon
        String mCoupon = ComFunc.Obj2Str(mListData.get(position).get("C"));
        // An empty C value is shown as 0 coupons.
        hodler1.textCoupon.setText( (mCoupon.isEmpty()?"0":mCoupon ) + "张优惠券");


        //textRemark
        viewHodler.textRemark.setVisibility(View.GONE);

        //IsActived 0 邀请中 1显示劵数
        if(TextUtils.equals(ComFunc.Obj2Str(mListData.get(position).get("IsActived")),"1")){
            viewHodler.textInvite.setVisibility(View.INVISIBLE);//邀请中按钮
            viewHodler.textCoupon.setVisibility(View.VISIBLE);//已激活显示劵数
        }else{
            viewHodler.textInvite.setVisibility(View.VISIBLE);//邀请中按钮
            viewHodler.textCoupon.setVisibility(View.GONE);
        }

        // The listener is attached only while invite is visible. A recycled row that turns active
        // keeps the old listener, but an INVISIBLE view receives no clicks.
        if(viewHodler.textInvite.getVisibility()==View.VISIBLE) {
            viewHodler.textInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemCustInvite.onItemTouch(position);
                }
            });
        }

        viewHodler.textUnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unFollowListener.onItemTouch(position);
            }
        });
        hodler1.rlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemListener.onItemTouch(position);
            }
        });

        //按下时收起上一项,松手时按滑动距离展开或收起操作按钮
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View mView, MotionEvent event) {
                // Pressing closes the previously released row, even when it is the row being
                // pressed. On release the row snaps: with a 200-pixel action block, a scroll of 99
                // closes it and 100 or more opens it fully to 200.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (AdpSalemanMyCustomer.this.mView != null) {
                            ViewHodler viewHolder = (ViewHodler) AdpSalemanMyCustomer.this.mView.getTag();
                            viewHolder.hSView.smoothScrollTo(0, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Here mView is the onTouch parameter, the touched row, not the adapter
                        // field. Storing it lets the next press close it.
                        ViewHodler viewHolder = (ViewHodler) mView.getTag();
                        AdpSalemanMyCustomer.this.mView = mView;
                        int downX = viewHolder.hSView.getScrollX();
                        if (downX < viewHolder.action.getWidth() / 2) {
                            viewHolder.hSView.smoothScrollTo(0, 0);
                        } else {
                            int newDownX = viewHolder.action.getWidth();
                            viewHolder.hSView.smoothScrollTo(newDownX, 0);
                        }
                        return true;
                }
                // Down and other actions return false and go on to normal handling; only up is
                // consumed.
                return false;
            }
        });


        // A recycled row may still be scrolled open from its earlier position, so it is reset at
        // once, without animation.
        if (viewHodler.hSView.getScrollX() != 0) {
            viewHodler.hSView.scrollTo(0, 0);
        }
        return convertView;
    }

    class ViewHodler {
        ImageView Img;
        TextView textName, textRemark, textTime, textUnFollow,textCoupon,textInvite;
        LinearLayout rlay,action;
        HorizontalScrollView hSView;
    }

    /**
     * Returns null when both patterns fail. DateFormat.parse only needs a leading match and
     * SimpleDateFormat is lenient by default, so trailing text after a valid prefix is accepted.
     */
    public static Date parseDate(String strDate) {
        DateFormat df = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS);
        Date returnDate = null;
        try {
            returnDate = df.parse(strDate);
        } catch (ParseException e) {
            df = new SimpleDateFormat(DF_YYYY_MM_DD);
            try {
                returnDate = df.parse(strDate);
            } catch (ParseException ex) {

            }
        }
        return returnDate;
    }

    /**
     * Null or negative hours return target unchanged. Fractional hours are truncated to whole
     * milliseconds, so 1.5 adds 5,400,000 ms.
     */
    public static Date addDateTime(Date target, double hour) {
        if (null == target || hour < 0) {
            return target;
        } else {
            return new Date(target.getTime() + (long) (hour * 60 * 60 * 1000));
        }
    }

}
