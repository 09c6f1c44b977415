/*
 * Binds rows that each show a name and a logo, with an unfollow control and a whole-row click.
 * Both clicks are reported back by position through SimpleTouchListener callbacks supplied by the
 * caller. getView inflates or reuses a row, and setupItemView rebinds its data and click handlers
 * on every call. Logos load asynchronously through HttpDownLoadPic.downLoadLogo, and the URL kept
 * in the holder lets a late callback tell that a reused row now shows another item.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpMyFollow extends BaseAdapter {
    /**
     * unFollowListener and RlayFollowListener are called in click handlers without a null check,
     * so they must be non-null whenever those rows can be clicked.
     */
    SimpleTouchListener remarkListener = null;
    SimpleTouchListener unFollowListener = null;
    SimpleTouchListener RlayFollowListener = null;
    List<Map<String, Object>> mDataList = null;
    Context mContext;
    LayoutInflater mInflater;

    public AdpMyFollow(Context ct, List<Map<String, Object>> dataList,
                       SimpleTouchListener remarkListener,
                       SimpleTouchListener unFollowListener,
                       SimpleTouchListener RlayFollowListener) {
        mDataList = dataList;
        mContext = ct;
        mInflater = LayoutInflater.from(ct);
        this.remarkListener = remarkListener;
        this.unFollowListener = unFollowListener;
        this.RlayFollowListener = RlayFollowListener;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = mInflater.inflate(R.layout.listlay_my_follow_item, null);

            holder.imageLogo = (ImageView) view
                    .findViewById(R.id.listlay_my_follow_item_img_qr);

            holder.textName = (TextView) view
                    .findViewById(R.id.listlay_my_follow_item_tv);

            holder.textRemark = (TextView) view
                    .findViewById(R.id.listlay_my_follow_item_tv_remark);

            holder.textUnFollow = (TextView) view
                    .findViewById(R.id.listlay_my_follow_item_tv_unremark);

            holder.mRlay = (RelativeLayout) view
                    .findViewById(R.id.listlay_my_follow_item_rlay);
            // The row layout gets the parent's width at inflate time as its minimum width.
            holder.mRlay.setMinimumWidth(parent.getWidth());
            view.setTag(holder);
        }
        // 如果convertView不为空，则直接取得holder对象中已有的模块。
        // 但此时holder中的数据却还不是本次convertview所要的数据，
        // 所以还要更新这几个模块中的数据。
        setupItemView(view, position);
        return view;
    }

    // 这个函数有两个作用1，用holder中保存的textview等更新显示数据，
    // 2。在holder中添加item所需要的事件处理函数。
    private void setupItemView(View view, int position) {
        // The holder is null only for a view without this adapter's tag, and such a view is
        // returned without binding.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            Map<String, Object> tempSet = mDataList.get(position);

            holder.textName
                    .setText(ComFunc.Obj2Str(tempSet.get("BUName")));

            // The logo is requested again on every bind. The callback writes into the image view
            // of the holder captured here only while the row is still bound to the same logo.
            final String logoUrl = ComFunc.Obj2Str(mDataList
                    .get(position).get("Logo"));
            holder.logoUrl = logoUrl;
            // The old bitmap is cleared before the request starts, so a reused row shows no image
            // until its own logo arrives.
            holder.imageLogo.setImageBitmap(null);
            HttpDownLoadPic.downLoadLogo(mContext,
                    logoUrl,
                    "Logo", new OnDownLoadFin() {
                @Override
                public void run(Bitmap resBmp) {
                    // Suppose a row is bound to URL A and then reused for URL B. When A's callback
                    // arrives, it finds B in holder.logoUrl and drops its bitmap. TextUtils.equals
                    // also counts two nulls as equal.
                    if (TextUtils.equals(logoUrl, holder.logoUrl)) {
                        holder.imageLogo.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
                    }
                }
            });
            // 最后为每个holder中的同名模块添加事件处理函数
            holder.textUnFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured per bind, and rebinding a reused row replaces this
                    // listener, so a click reports the row's current position.
                    unFollowListener.onItemTouch(position);
                }
            });
            holder.textRemark.setVisibility(View.GONE);
            holder.mRlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RlayFollowListener.onItemTouch(position);
                }
            });
        }
    }

    class ViewHolder {
        ImageView imageLogo;
        TextView textName, textRemark, textUnFollow;
        RelativeLayout mRlay;
        String logoUrl;
    }
}
