/*
 * Adapts a list of product maps to swipeable rows. Each row shows the thumbnail, a
 * title-model-unit line and the price in a content area sized to the given width, with update and
 * delete actions revealed by scrolling the row sideways. Row and action taps are forwarded with
 * the row position to the listeners passed in, and any of them may be null. Only one row stays
 * open at a time: the last touched row is remembered and scrolled shut when a new touch begins.
 * setTotalList swaps the backing list, after which the caller must notify the adapter.
 */
package com.belmevik.userapp.productcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpProductCenterList extends BaseAdapter {

    Context mContext;
    List<Map<String, Object>> mAllProductList;
    int mWidth = 0;
    String mFromSource = "";
    /**
     * Row most recently touched; an ACTION_DOWN on any row scrolls it closed. It is null until the
     * first touch.
     */
    View view;

    /**
     * Each listener receives the row position; a null listener makes that tap do nothing.
     */
    SimpleTouchListener mItemClickSimpleTouchListener;
    SimpleTouchListener mGetMoneySimpleTouchListener;
    SimpleTouchListener mUpdateSimpleTouchListener;
    SimpleTouchListener mDelectSimpleTouchListener;

    public AdpProductCenterList(Context context, List<Map<String, Object>> mAllProductList,
                                int width, String fromSource,
                                SimpleTouchListener itemClickSimpleTouchListener,
                                SimpleTouchListener getMoneySimpleTouchListener,
                                SimpleTouchListener updateSimpleTouchListener,
                                SimpleTouchListener delectSimpleTouchListener
    ) {

        this.mContext = context;
        this.mAllProductList = mAllProductList;
        this.mWidth = width;
        this.mFromSource = fromSource;
        this.mItemClickSimpleTouchListener = itemClickSimpleTouchListener;
        this.mGetMoneySimpleTouchListener = getMoneySimpleTouchListener;
        this.mUpdateSimpleTouchListener = updateSimpleTouchListener;
        this.mDelectSimpleTouchListener = delectSimpleTouchListener;
    }

    @Override
	public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing.
        return mAllProductList == null ? 0 : mAllProductList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the product map; the owning activity looks products up
		// by position in its own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listlay_producecenter_list_item_layout, null);
            holder.horScrollView = (HorizontalScrollView) convertView.findViewById(R.id.hor_scroll_view);
            holder.mMainShowLLay = (LinearLayout) convertView.findViewById(R.id.listlay_product_center_item_mainshow_LLay);
            holder.mRightEditLlay = (LinearLayout) convertView.findViewById(R.id.listlay_product_center_item_right_Rlay);
            holder.mUpdateTV = (TextView) convertView.findViewById(R.id.listlay_product_center_item_update_TV);
            holder.mDeleteTV = (TextView) convertView.findViewById(R.id.listlay_product_center_delete_TV);
            holder.mMainShowRLay = (RelativeLayout) convertView.findViewById(R.id.listlay_product_center_item_Rlay);
            holder.mImgIV = (ImageView) convertView.findViewById(R.id.listlay_product_center_Img_IV);
            holder.mIntroduceTV = (TextView) convertView.findViewById(R.id.listlay_product_center_item_introduce_TV);
            holder.mPriceTV = (TextView) convertView.findViewById(R.id.listlay_product_center_item_price_TV);
            holder.mGetMoneyTV = (Button) convertView.findViewById(R.id.listlay_product_center_item_get_money);

            // Action visibility is set only when a row is inflated, which is enough because
            // mFromSource is fixed for the adapter's life and recycled rows keep it.
            if (!mFromSource.equals("myshop")) {
                holder.mUpdateTV.setVisibility(View.GONE);
                holder.mDeleteTV.setVisibility(View.GONE);
                holder.mGetMoneyTV.setVisibility(View.GONE);
            } else{
                holder.mUpdateTV.setVisibility(View.VISIBLE);
                holder.mDeleteTV.setVisibility(View.VISIBLE);
                holder.mGetMoneyTV.setVisibility(View.VISIBLE);
            }
            // Sizing the content area to the given width pushes the action panel past the right
            // edge of the HorizontalScrollView, so it shows only after scrolling; with 0 the
            // layout's own width is kept.
            if (mWidth != 0) {
                LinearLayout.LayoutParams LLayParams = (LinearLayout.LayoutParams) holder.mMainShowRLay.getLayoutParams();
                LLayParams.width = mWidth;
                holder.mMainShowRLay.setLayoutParams(LLayParams);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.mGetMoneyTV.setVisibility(View.GONE);
        // Every field goes through Obj2Str, and the text line joins title, model and unit with
        // single spaces, the same string the collect action sends.
        final String picUrl = ComFunc.Obj2Str(mAllProductList.get(position).get("Thumb"));
        final String title = ComFunc.Obj2Str(mAllProductList.get(position).get("Title"));
        final String model = ComFunc.Obj2Str(mAllProductList.get(position).get("Model"));
        final String unitName = ComFunc.Obj2Str(mAllProductList.get(position).get("UnitName"));
        holder.mIntroduceTV.setText(title + " " + model + " " + unitName);
        holder.mPriceTV.setText("¥ " + ComFunc.Obj2Str(mAllProductList.get(position).get("YHPrice")));
        final Holder finalHolder = holder;
        // A late download is shown only while the view is still bound to the same picture.
        finalHolder.mImgIV.setImageBitmap(null);
        finalHolder.mImgIV.setTag(picUrl);
        HttpDownLoadPic.downLoadLogo(mContext, picUrl, "Thumb", new OnDownLoadFin() {
            @Override
            public void run(Bitmap resBmp) {
                if (finalHolder.mImgIV.getTag() == picUrl) {
                    finalHolder.mImgIV.setImageBitmap(resBmp);
                }
            }
        });
        // Swipe-to-reveal: reset the previously touched row, then snap this row open or closed
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Holder holder;
                switch (event.getAction()) {
                    // There is no break here: after closing the previous row, the DOWN event runs
                    // the same snap logic as UP on the touched row.
                    case MotionEvent.ACTION_DOWN:
                        if (view != null) {
                            holder = (Holder) view.getTag();
                            holder.horScrollView.smoothScrollTo(0, 0);
                        }
                    case MotionEvent.ACTION_UP:
                        holder = (Holder) v.getTag();
                        view = v;
                        int scrollX = holder.horScrollView.getScrollX();
                        int actionW = holder.mRightEditLlay.getWidth();
                        // Snaps at half the action panel's width: with a panel 200 px wide,
                        // scrollX 90 closes the row, and 120 opens it fully at 200.
                        if (scrollX < actionW / 2) {
                            holder.horScrollView.smoothScrollTo(0, 0);
                        } else {
                            holder.horScrollView.smoothScrollTo(actionW, 0);
                        }
                        // Both handled events are consumed; moves and other actions return false.
                        return true;
                }
                return false;
            }
        });
        // A recycled row may still be scrolled open from its previous position, so it is reset at
        // once without animation.
        if (holder.horScrollView.getScrollX() != 0) {
            holder.horScrollView.scrollTo(0, 0);
        }
        // Listeners are set on every bind because each captures this call's position; a recycled
        // view would otherwise report its old row.
        holder.mMainShowLLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickSimpleTouchListener != null) {
                    mItemClickSimpleTouchListener.onItemTouch(position);
                }
            }
        });
        holder.mGetMoneyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetMoneySimpleTouchListener != null) {
                    mGetMoneySimpleTouchListener.onItemTouch(position);
                }
            }
        });
        holder.mUpdateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUpdateSimpleTouchListener != null) {
                    mUpdateSimpleTouchListener.onItemTouch(position);
                }
            }
        });
        holder.mDeleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelectSimpleTouchListener != null) {
                    mDelectSimpleTouchListener.onItemTouch(position);
                }
            }
        });
		return convertView;
	}

	class Holder {
        HorizontalScrollView horScrollView;
        LinearLayout mMainShowLLay;
        LinearLayout mRightEditLlay;
        TextView mUpdateTV;
        TextView mDeleteTV;
        RelativeLayout mMainShowRLay;
        ImageView mImgIV;
        TextView mIntroduceTV;
        TextView mPriceTV;
        Button mGetMoneyTV;
	}

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged, as the activity does
     * right after.
     */
    public List<Map<String, Object>> setTotalList(List<Map<String, Object>> allProductList){
        this.mAllProductList = allProductList;
        return mAllProductList;
    }
}
