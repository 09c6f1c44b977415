/*
 * Builds the multi-type list on an accident vehicle order screen, where each row map's Integer
 * "type" (0–3) selects one of four layouts. getViewTypeCount reports four types, so a recycled
 * view always comes from a row of the same type, and each setup method can safely cast the holder
 * it finds in the tag. Holders are built once per inflated view, while the setup methods rebind
 * text on every call. Editable detail rows and the "订单金额" title row hand their EditText to the
 * activity's saveData2Map, which keeps typed values in the row data.
 */
package com.belmevik.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.salesman.accVehicle.ActSalesAccVehicle;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;

public class AdpAccVehicleOrder extends BaseAdapter {
    List<Map<String, Object>> mDataList = null;
    LayoutInflater mInflater = null;
    ActSalesAccVehicle mActivity;
    /**
     * Each row's "type" must be one of these values; ListView requires every type to lie in 0 to
     * TYPE_COUNT - 1.
     */
    public static final int TYPE_INDEX = 0;
    public static final int TYPE_USER_INFO = 1;
    public static final int TYPE_DETAIL_PRICE = 2;
    public static final int TYPE_TITLE_PRICE = 3;
    public static final int TYPE_COUNT = 4;

    public AdpAccVehicleOrder(Activity activity, List<Map<String, Object>> list) {
        mDataList = list;
        // The cast restricts this adapter to ActSalesAccVehicle; any other activity throws
        // ClassCastException here.
        mActivity = (ActSalesAccVehicle) activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // "type" must be an Integer; a missing or non-Integer value fails on the cast or unboxing.
        return mDataList == null ? TYPE_INDEX : ((Integer) mDataList.get(position).get("type")).intValue();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        switch (getItemViewType(position)) {
            case TYPE_INDEX:
                if (view == null) {
                    view = mInflater.inflate(R.layout.listlay_acc_vehicle_index, parent, false);
                }
                // Index rows are a static layout and bind no data.
                break;
            case TYPE_USER_INFO:
                if (view == null) {
                    view = mInflater.inflate(R.layout.listlay_acc_vehicle_user, parent, false);
                    buildUserHolder(view);
                }
                // Runs for both new and recycled views, so rebinding text never depends on the
                // holder being new.
                setupUserView(view, position);
                break;
            case TYPE_DETAIL_PRICE:
                if (view == null) {
                    view = mInflater.inflate(R.layout.listlay_acc_vehicle_detail, parent, false);
                    buildDetailHolder(view, position);
                }
                setupDetailView(view, position);
                break;
            case TYPE_TITLE_PRICE:
                if (view == null) {
                    view = mInflater.inflate(R.layout.listlay_acc_vehicle_title, parent, false);
                    buildTitleHolder(view, position);
                }
                setupTitleView(view, position);
                break;
        }
        return view;
    }

    private void buildUserHolder(View view) {
        ViewHolderUser viewHolderUser = new ViewHolderUser();
        viewHolderUser.textLeft = (TextView) view.findViewById(R.id.acc_vehicle_user_left);
        viewHolderUser.textRight = (TextView) view.findViewById(R.id.acc_vehicle_user_right);
        viewHolderUser.rlay = (RelativeLayout) view.findViewById(R.id.acc_vehicle_user_rlay);
        view.setTag(viewHolderUser);
    }

    private void buildDetailHolder(View view, int position) {
        ViewHolderDetail viewHolderDetail = new ViewHolderDetail();
        viewHolderDetail.textLeft = (TextView) view.findViewById(R.id.acc_vehicle_detail_left);
        viewHolderDetail.etMedium = (EditText) view.findViewById(R.id.acc_vehicle_detail_et_medium);
        // Records the row the view was first built for; setupDetailView uses this tag unchanged
        // when the view is recycled.
        viewHolderDetail.etMedium.setTag(position);
        viewHolderDetail.rlay = (RelativeLayout) view.findViewById(R.id.acc_vehicle_detail_rlay);
        view.setTag(viewHolderDetail);
    }

    private void buildTitleHolder(View view, int position) {
        ViewHolderTitle viewHolderTitle = new ViewHolderTitle();
        viewHolderTitle.textLeft = (TextView) view.findViewById(R.id.acc_vehicle_title_left);
        viewHolderTitle.etMedium = (EditText) view.findViewById(R.id.acc_vehicle_title_et_medium);
        viewHolderTitle.etMedium.setTag(position);
        viewHolderTitle.rlay = (RelativeLayout) view.findViewById(R.id.acc_vehicle_title_rlay);
        view.setTag(viewHolderTitle);
    }

    private void setupUserView(View view, int position) {
        ViewHolderUser holderIndex = (ViewHolderUser) view.getTag();
        if (holderIndex != null) {
            holderIndex.textLeft.setText(ComFunc.Obj2Str(mDataList.get(position).get("title")));
            holderIndex.textRight.setText(ComFunc.Obj2Str(mDataList.get(position).get("value")));
        }
    }

    private void setupDetailView(View view, int position) {
        ViewHolderDetail holderContext = (ViewHolderDetail) view.getTag();
        if (holderContext != null) {
            Map<String, Object> tempSet = mDataList.get(position);
            holderContext.textLeft.setText(ComFunc.Obj2Str(tempSet.get("title")));
            holderContext.etMedium.setText(ComFunc.Obj2Str(tempSet.get("value")));
            // Called after setText, so the loaded value is already in the field when the view is
            // handed to the activity.
            mActivity.saveData2Map(holderContext.etMedium);
        }
    }

    private void setupTitleView(View view, int position) {
        ViewHolderTitle holderEdit = (ViewHolderTitle) view.getTag();
        if (holderEdit != null) {
            Map<String, Object> tempSet = mDataList.get(position);
            // A recycled view still carries its old row; saveData2Map's watcher writes to the tag's row.
            holderEdit.etMedium.setTag(position);
            holderEdit.textLeft.setText(ComFunc.Obj2Str(tempSet.get("title")));
            // Only titles "赠送金额" and "订单金额" get further setup; any other title row gets just its
            // label, and its visibility and enabled state are left as the recycled view had them.
            if (ComFunc.Obj2Str(tempSet.get("title")).equals("赠送金额")) {
                if (TextUtils.isEmpty(ComFunc.Obj2Str(tempSet.get("value")))) {
                    // A gift row without a value hides its whole layout instead of showing an
                    // empty field.
                    holderEdit.rlay.setVisibility(View.GONE);
                } else {
                    holderEdit.rlay.setVisibility(View.VISIBLE);
                    holderEdit.etMedium.setText(ComFunc.Obj2Str(tempSet.get("value")));
                    // Gift amounts are shown read-only and are never passed to saveData2Map.
                    holderEdit.etMedium.setEnabled(false);
                }
            } else if(ComFunc.Obj2Str(tempSet.get("title")).equals("订单金额")) {
                // Re-enabled and made visible on each bind, because a recycled title view may have
                // been hidden or disabled by a gift row.
                holderEdit.etMedium.setEnabled(true);
                holderEdit.rlay.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(ComFunc.Obj2Str(tempSet.get("value")))) {
                    // Clears old text from a recycled view before showing the hint, so a previous
                    // row's amount never appears here.
                    holderEdit.etMedium.setText("");
                    holderEdit.etMedium.setHint("请输入金额");
                }else{
                    holderEdit.etMedium.setHint("");
                    holderEdit.etMedium.setText(ComFunc.Obj2Str(tempSet.get("value")));
                }
                mActivity.saveData2Map(holderEdit.etMedium);
            }
        }
    }

    class ViewHolderUser {
        TextView textLeft;
        TextView textRight;
        RelativeLayout rlay;
    }

    class ViewHolderDetail {
        TextView textLeft;
        EditText etMedium;
        RelativeLayout rlay;
    }

    class ViewHolderTitle {
        TextView textLeft;
        EditText etMedium;
        RelativeLayout rlay;
    }
}
