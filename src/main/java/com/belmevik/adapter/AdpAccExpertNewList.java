/*
 * Shows one row per vehicle entry in an accident assessment form, each with a plate-or-description
 * field, a remark field and a non-scrolling photo grid. Typed text is written straight back into
 * that row's map under "LPN" and "remark", so the list passed in always holds the current input.
 * Tapping a grid cell checks the activity's accident address and the row's plate text. It then
 * stores the row and cell indexes on the activity and starts the camera for request code 101,
 * writing to a fixed temp.jpg. Row 0 needs a plate matching checkData's pattern, while later rows
 * accept any non-empty text.
 */
package com.belmevik.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.NoScrollGridView;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.userapp.R;
import com.belmevik.userapp.accidentExpert.ActAccExpert;
import com.belmevik.userapp.accidentExpert.FragAccExpertNew;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdpAccExpertNewList extends BaseAdapter {
    private ActAccExpert mActivity;
    private FragAccExpertNew mFragment;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mDataList;
    /**
     * Request code for the camera launch; the result returns through the activity, since
     * startActivityForResult is called on it.
     */
    private static final int TAKE_CAMERA = 101;

    public AdpAccExpertNewList(ActAccExpert activity, FragAccExpertNew fragment, List<Map<String, Object>> list) {
        mActivity = activity;
        mFragment = fragment;
        mInflater = LayoutInflater.from(activity);
        mDataList = list;
    }

    @Override
    public int getCount() {
        // Both branches give 0 for an empty list; the list itself must be non-null.
        return mDataList.isEmpty() ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overwritten on every getView call and read by initItemListener, so the listener must be
     * bound in the same getView right after this is assigned.
     */
    NoScrollGridView gridView;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listlay_acc_expert_new_item, parent, false);
        }

        gridView = (NoScrollGridView) convertView.findViewById(R.id.acc_expert_new_item_gridview);

        final EditText lpnEt = (EditText) convertView.findViewById(R.id.frag_acc_expert_lpn_et);
        // Row 0 asks only for a plate, matching the stricter check that row 0 gets in
        // initItemListener.
        if (position == 0) {
            lpnEt.setHint("请输入车牌");
        } else {
            lpnEt.setHint("请输入车牌/描述");
        }
        // The untyped tag holds the row this view currently shows; the watcher reads it at each
        // edit, so a recycled EditText writes to its new row, not the one it was first built for.
        lpnEt.setTag(position);
        lpnEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyed tag marks that a watcher is already attached, so refocusing or
                // rebinding never stacks a second watcher on the same EditText.
                if (hasFocus && lpnEt.getTag(R.id.frag_acc_expert_lpn_et) == null) {
                    lpnEt.setTag(R.id.frag_acc_expert_lpn_et, Boolean.TRUE);
                    lpnEt.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            return;
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            return;
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Reads the tag instead of capturing position, because the view may
                            // have been recycled to another row since the watcher was added.
                            int position = ComFunc.Obj2Int(lpnEt.getTag());
                            // Stored upper-cased, so typing "浙a12345" leaves "浙A12345" in the map
                            // while the field still shows what was typed.
                            String str = lpnEt.getText().toString().toUpperCase();
                            Log.i("TAG", str);
                            Map<String, Object> map = mDataList.get(position);
                            map.put("LPN", str);
                        }
                    });
                }
            }
        });

        final EditText remark = (EditText) convertView.findViewById(R.id.acc_expert_new_item_remark);
        remark.setTag(position);
        remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && remark.getTag(R.id.acc_expert_new_item_remark) == null) {
                    remark.setTag(R.id.acc_expert_new_item_remark, Boolean.TRUE);
                    remark.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            return;
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            return;
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            int position = ComFunc.Obj2Int(remark.getTag());
                            String str = remark.getText().toString();
                            Log.i("TAG", str);
                            Map<String, Object> map = mDataList.get(position);
                            map.put("remark", str);
                        }
                    });
                }
            }
        });

        lpnEt.setText(ComFunc.Obj2Str(mDataList.get(position).get("LPN")));
        remark.setText(ComFunc.Obj2Str(mDataList.get(position).get("remark")));

        // A fresh grid adapter is built on every bind from the row's "BitmapList", which must be a
        // list of maps.
        gridView.setAdapter(new AdpAccExpertNewGridItem(mActivity, (List<Map<String, Object>>) mDataList.get(position).get("BitmapList")));

        initItemListener(position);
        return convertView;
    }

    private void initItemListener(final int position) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int subPosition, long id) {
                // The address is checked first for every row, before any plate check.
                if (TextUtils.isEmpty(mActivity.accAddrStr)) {
                    ComFunc.showTxtChkDlg(mActivity, "新增评估", "请先输入事故地址");
                    return;
                }

                if (position == 0) {
                    // checkData also normalises and stores the plate, so a passing row keeps the
                    // cleaned-up value.
                    if (checkData(position)) {
                        // The intent carries no indexes, so the row and cell are kept on the
                        // activity for use when the photo comes back.
                        mActivity.subPosition = subPosition;
                        mActivity.position = position;
                        takeCamera(mActivity, TAKE_CAMERA, position, subPosition);
                    }else {
                        ComFunc.showTxtChkDlg(mActivity, "新增评估", "请输入正确的车牌号 如:浙A12345");
                    }
                } else {
                    String msg = ComFunc.Obj2Str(mDataList.get(position).get("LPN"));
                    if (TextUtils.isEmpty(msg)) {
                        ComFunc.showTxtChkDlg(mActivity, "新增评估", "请先输入车牌或描述");
                    } else {
                        mActivity.subPosition = subPosition;
                        mActivity.position = position;
                        takeCamera(mActivity, TAKE_CAMERA, position, subPosition);
                    }
                }
            }
        });
    }

    private void takeCamera(Activity activity, int requestCode, int position, int subPosition) {
        // 点击图片时跳转到相机
        if (Environment.getExternalStorageState().equals("mounted")) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The name is fixed, so every capture from any row or cell targets the same temp.jpg.
            File photofile = new File(ComSrcFunc.getPicPath(mActivity, null) + "temp.jpg");
            Log.i("photoFile", photofile.getAbsolutePath());
            // If createNewFile returns false the launch is abandoned with a toast; an IOException
            // is only printed and the camera is still started.
            if (!photofile.exists()) {
                try {
                    if (!photofile.createNewFile()) {
                        ToastUtil.showToast(activity, "无法新建文件");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // EXTRA_OUTPUT makes the camera write the full image to this file URI instead of
            // returning only a small bitmap.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photofile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, requestCode);
        } else {
            ToastUtil.showToast(activity, "内存卡不存在");
        }

    }

    //鉴别数据
    private boolean checkData(int position) {
        String mLPN = ComFunc.Obj2Str(mDataList.get(position).get("LPN"));
        if (!TextUtils.isEmpty(mLPN)) {
            // Upper-cases and strips spaces, e.g. "浙a 123 45" becomes "浙A12345".
            mLPN = mLPN.toUpperCase().replace(" ", "");
            //车牌: 汉字 + 字母 + 5位字母或数字
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]{1}[A-Z]{1}[A-Z_0-9]{5}$");
            Matcher m = p.matcher(mLPN);
            if (m.matches()) {
                // The normalised plate replaces the typed text in the map; the EditText is not
                // updated here.
                mDataList.get(position).put("LPN", mLPN);
                return true;
            }
        }
        // Reached for an empty value or one that does not match the pattern.
        return false;
    }

}
