/*
 * Shows a title over a list of strings in a transparent dialog that an outside tap does not close.
 * The title and items are set through chained setters before showing, and onCreate attaches
 * MoneyAdapter, which draws each string as a centered black TextView 40 dp high. Tapping a row
 * passes its position to the listener, if set, and dismisses the dialog.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;

public class DlgSelMoney extends Dialog {
    String mTitleStr = "";
    /**
     * Read directly by the adapter. setItemWord stores the caller's list reference rather than a
     * copy.
     */
    List<String> mItemStrs = new ArrayList<>();
    SimpleTouchListener mListener = null;

    public DlgSelMoney(Context context) {
        super( context, R.style.dialog_check );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dialog_money_select);
        setCanceledOnTouchOutside(false);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setupTitleView();
        setupListView();
    }

    private void setupTitleView() {
        TextView titleTv = (TextView) findViewById(R.id.dlg_money_sel_tv);
        if (null != titleTv) {
            titleTv.setText(mTitleStr);
        }
    }

    private void setupListView() {
        ListView itemList = (ListView) findViewById(R.id.dlg_money_sel_list);
        if (null != itemList) {
            itemList.setAdapter(new MoneyAdapter());
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (null != mListener) {
                        // Reports the row position, which indexes the list given to setItemWord,
                        // rather than an item id.
                        mListener.onItemTouch( position );
                    }

                    dismiss();
                }
            });
        }
    }

    // method
    public DlgSelMoney setTitleWord(String titleStr) {
        mTitleStr = titleStr;

        return this;
    }

    public DlgSelMoney setItemWord(List<String> itemWords) {
        mItemStrs = itemWords;

        return this;
    }

    public DlgSelMoney setListener(SimpleTouchListener listener) {
        mListener = listener;

        return this;
    }

    // adapter
    class MoneyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItemStrs.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemStrs.get( position );
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; clicks are reported by position.
            return 0;
        }

        /**
         * Rounds to the nearest pixel. 40 dp at density 2.0 gives 80.5, cast to 80; at density 1.5
         * it gives 60.5, cast to 60.
         */
        public int dip2px( float dpValue ) {
            final float scale = getContext().getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent ) {
            // A recycled row is a TextView that already carries its style and height, so only its
            // text is set again.
            TextView tv = (TextView) convertView;
            if (null == tv) {
                tv = new TextView( getContext() );
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(16);
                tv.setLayoutParams( new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dip2px(40)) );
            }

            tv.setText( mItemStrs.get( position ) );

            return tv;
        }
    }
}
