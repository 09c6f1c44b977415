/*
 * Shows two text entries. "About" asks the hosting activity to switch to view type 1, and
 * "contact" opens a confirm dialog that places a phone call. The host is kept in onAttach, the
 * views are found in onCreateView and the listeners are set in onActivityCreated. That follows the
 * fragment lifecycle order, so mActivity and both views are in place before a click can reach
 * them.
 */
package com.belmevik.userapp.mine.contactus;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.mine.ActMineContactUs;

public class FragContactUs extends Fragment {

    TextView mTextAbout;
    TextView mTextContact;

    /**
     * Set in onAttach by a cast, so this fragment must be hosted by ActMineContactUs or the cast
     * throws ClassCastException.
     */
    ActMineContactUs mActivity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_contact_us, container, false);
        mTextAbout = (TextView) view.findViewById(R.id.frag_contact_us_tv);
        mTextContact = (TextView) view.findViewById(R.id.frag_contact_us_tv_contact);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //点击事件监听
        setupTextclickListener();
    }

    private void setupTextclickListener() {
        // If the layout lacks one of the ids, that entry simply gets no click listener.
        if (mTextAbout != null) {
            mTextAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host decides what view type 1 shows. This fragment only passes the
                    // number.
                    mActivity.switchViewType(1);
                }
            });
        }

        if (mTextContact != null) {
            mTextContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
        }
    }

    /*弹出拨打电话对话框*/
    public void showDialog() {
        // A new dialog is built on every click, so repeated taps each open their own instance.
        DlgTextSelcet mDialog = new DlgTextSelcet(getActivity());

        mDialog.setTitleText("提示");
        mDialog.setBodyText("您确定拨打 4001234567");

        mDialog.setRightButton("确定", new SimpleFuncListener() {
            @Override
            public void run() {
                // ACTION_CALL starts the call at once instead of opening the dialer, which is why
                // the dialog asks the user to confirm first.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
                startActivity(intent);
            }
        });

        // The cancel button is given no listener of its own.
        mDialog.setLeftButton("取消", null);

        mDialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActMineContactUs) activity;
    }
}
