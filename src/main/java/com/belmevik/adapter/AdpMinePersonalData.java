/*
 * Renders a personal-data list in which the "type" of each map selects the row kind: 0 gives an
 * image row, 3 a blank spacer, and any other value a title/value text row. An image row shows
 * either a ready Bitmap, for the QR-code title, or a file decoded from a path and passed through
 * NewStyleBmp.cretaBmp. Text rows format two titles specially. They set their divider and trailing
 * arrow from the type of the following item and from whether they are last, so the order of the
 * list decides how dividers look.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpMinePersonalData extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mData;

    /**
     * The constants reuse the values of the "type" field and leave 2 unused. TYPE_COUNT is 5, so
     * every type returned stays below getViewTypeCount, as ListView requires.
     */
    public static final int TYPE_IMG = 0;
    public static final int TYPE_TV = 1;
    public static final int TYPE_SPACE = 3;
    private static final int TYPE_COUNT = 5;

    Context mContext;

    public AdpMinePersonalData(List<Map<String, Object>> data, Context ct) {
        mData = data;
        mContext = ct;
        mInflater = LayoutInflater.from(ct);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // For a null list this returns the Integer 0 rather than null.
        return mData == null ? 0 : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // "type" must be present as text that parses as an int, or parseInt throws. For example
        // "0" gives TYPE_IMG, "3" gives TYPE_SPACE, and "1" or "7" gives TYPE_TV.
        int temp = Integer.parseInt(ComFunc.Obj2Str(mData.get(position)
                .get("type")));
        int ret = 0;
        switch (temp) {
            case 0:
                ret = TYPE_IMG;
                break;
            case 3:
                ret = TYPE_SPACE;
                break;
            default:
                ret = TYPE_TV;
                break;
        }
        return ret;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewShow = null;
        switch (getItemViewType(position)) {
            case TYPE_IMG: {
                ViewHolderImg holder;
                if (convertView == null) {
                    holder = new ViewHolderImg();
                    convertView = mInflater.inflate(
                            R.layout.listlay_mine_personal_data_img_item, null);
                    holder.mTextImgTv = (TextView) convertView
                            .findViewById(R.id.listlay_mine_personal_data_img_item_tv);
                    holder.mImg = (ImageView) convertView
                            .findViewById(R.id.listlay_mine_personal_data_img_item_img);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderImg) convertView.getTag();
                }
                holder.mTextImgTv.setText(ComFunc.Obj2Str(mData.get(position)
                        .get("title")));

                // The row titled 我的二维码 expects a Bitmap object under "value" and shows it
                // unchanged, while every other image row treats "value" as a file path.
                if (ComFunc.Obj2Str(mData.get(position).get("title")).equals(
                        "我的二维码")) {
                    holder.mImg.setImageBitmap((Bitmap) mData.get(position).get(
                            "value"));
                } else {
                    // An empty path skips decoding and leaves the image view untouched. decodeFile
                    // returns null for a file it cannot read or decode, and that case is also
                    // skipped.
                    if (!ComFunc.Obj2Str(mData.get(position).get("value"))
                            .isEmpty()) {

                        Bitmap mBitmap = BitmapFactory
                                .decodeFile(ComFunc.Obj2Str(mData.get(position)
                                        .get("value")));
                        if (mBitmap != null)
                            holder.mImg.setImageBitmap(NewStyleBmp.cretaBmp(
                                    mBitmap, 0));
                    }
                }
                viewShow = convertView;
                break;
            }
            case TYPE_TV: {
                ViewHolderText holder;
                if (convertView == null) {
                    holder = new ViewHolderText();
                    convertView = mInflater.inflate(
                            R.layout.listlay_mine_personal_data_tv_item, null);
                    holder.mTextTvLeft = (TextView) convertView
                            .findViewById(R.id.listlay_mine_personal_data_tv_item_tv_left);
                    holder.mTextTvRight = (TextView) convertView
                            .findViewById(R.id.listlay_mine_personal_data_tv_item_tv_right);
                    holder.mImagLine = (ImageView) convertView
                            .findViewById(R.id.listlay_mine_personal_data_img_item_img_line);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderText) convertView.getTag();
                }

                holder.mTextTvLeft.setText(ComFunc.Obj2Str(mData.get(position)
                        .get("title")));
                // For the 驾龄 row a non-empty value gets 年 appended, so "5" becomes "5年", and an
                // empty value stays empty.
                if (ComFunc.Obj2Str(mData.get(position).get("title")).equals(
                        "驾龄")) {
                    String temp = "";
                    if (ComFunc.Obj2Str(mData.get(position).get("value"))
                            .isEmpty()) {
                        temp = "";
                    } else {
                        temp = ComFunc.Obj2Str(mData.get(position).get("value"))
                                + "年";
                    }
                    holder.mTextTvRight.setText(temp);
                } else if (ComFunc.Obj2Str(mData.get(position).get("title"))
                        .equals("实名认证")) {
                    String temp = "";
                    // Codes "0" to "3" each map to a status label. Any other value, including
                    // empty text, falls back to the same label as "0".
                    switch (ComFunc.Obj2Str(mData.get(position).get("value"))) {
                        case "0":
                            temp = "未认证";
                            break;
                        case "1":
                            temp = "已申请";
                            break;
                        case "2":
                            temp = "已认证";
                            break;
                        case "3":
                            temp = "审核未通过";
                            break;

                        default:
                            temp = "未认证";
                            break;
                    }
                    holder.mTextTvRight.setText(temp);
                } else {
                    holder.mTextTvRight.setText(ComFunc.Obj2Str(mData.get(
                            position).get("value")));
                }

                // The drawables are cleared first, because a recycled view may still carry the
                // arrow that was set for the last row.
                holder.mTextTvRight.setCompoundDrawables(null, null, null, null);
                // Take types [1, 1, 3, 1]. Row 0 shows its line, and row 1 hides it because the
                // next item is a spacer. Row 3 is last, so it hides the line and gets the ic_next
                // arrow on the right with 10px padding.
                if (position + 1 < mData.size()) {
                    if (Integer.parseInt(ComFunc.Obj2Str(mData.get(position + 1)
                            .get("type"))) == 3) {
                        holder.mImagLine.setVisibility(View.GONE);
                    } else {
                        holder.mImagLine.setVisibility(View.VISIBLE);
                    }
                } else if (position == mData.size() - 1) {
                    // setCompoundDrawables draws nothing without bounds, so the bounds are set to
                    // the drawable's minimum size.
                    Drawable nav_up = mContext.getResources().getDrawable(
                            R.drawable.ic_next);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
                            nav_up.getMinimumHeight());
                    holder.mTextTvRight.setCompoundDrawables(null, null, nav_up,
                            null);
                    holder.mTextTvRight.setCompoundDrawablePadding(10);
                    holder.mImagLine.setVisibility(View.GONE);
                } else {
                    holder.mImagLine.setVisibility(View.VISIBLE);
                }
                viewShow = convertView;
                break;
            }
            case TYPE_SPACE: {
                // Spacer rows have no holder and no data, so a recycled spacer view is returned as
                // is.
                if (convertView == null)
                    convertView = mInflater.inflate(R.layout.space_gray_layout,
                            null);
                return convertView;
            }
        }
        return viewShow;
    }

    class ViewHolderImg {
        TextView mTextImgTv;
        ImageView mImg;

    }

    class ViewHolderText {
        TextView mTextTvLeft;
        TextView mTextTvRight;
        ImageView mImagLine;
    }

}
