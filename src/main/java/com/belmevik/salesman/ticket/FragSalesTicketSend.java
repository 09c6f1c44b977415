/*
 * Displays the coupon just created by reading every value from the host activity's mTicketData
 * while the view is built. Its single button asks the activity to switch to view type 5.
 */
package com.belmevik.salesman.ticket;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.salesman.ActSalesTicket;
import com.belmevik.userapp.R;

public class FragSalesTicketSend extends Fragment{

	/**
	 * Assigned in onAttach, before onCreateView, which initView relies on to read mTicketData.
	 */
	ActSalesTicket mActivity 			= null;
	private Button mButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sales_ticket_send, container, false);
		
		initView(view);
		setButton();

		return view;
	}
	
	public void initView(View view){
        TextView mTextTitle,mTextContent,mTxetOverTime,mTextBUName,mTextPrice;
        ImageView mImgBack;
		
		mTextTitle = view.findViewById(R.id.frag_sales_ticket_send_tv_title);
		mTextContent = view.findViewById(R.id.frag_sales_ticket_send_tv_line0);
		mTxetOverTime = view.findViewById(R.id.frag_sales_ticket_send_tv_line1);
		mTextBUName = view.findViewById(R.id.frag_sales_ticket_send_tv_line2);
		mTextPrice = view.findViewById(R.id.frag_sales_ticket_send_tv_price);

		mImgBack = view.findViewById(R.id.frag_sales_ticket_send_img_back);

		mButton = view.findViewById(R.id.frag_sales_ticket_send_btn_sel);

        // Price is turned into an int once and used both for the shown amount and for the
        // background colour.
        int price = ComFunc.Obj2Int(mActivity.mTicketData.get("Price"));
		
		mTextTitle.setText(ComFunc.Obj2Str(mActivity.mTicketData.get("Title")));

		mTextContent.setText(ComFunc.Obj2Str(mActivity.mTicketData.get("Content")));

		String timeContent;
		// ClassValue "2" shows the validity length in months, with an empty value shown as 0; for
		// example, MonthsValid "3" gives 3 months. Any other ClassValue shows the end date.
		if (TextUtils.equals(ComFunc.Obj2Str(mActivity.mTicketData.get("ClassValue")),"2")){
		    String month = ComFunc.Obj2Str(mActivity.mTicketData.get("MonthsValid"));
			timeContent = "有效日期:"+  (TextUtils.isEmpty(month) ? 0 : month) + "个月";
        }else {
			timeContent = "截止日期:" + ComFunc.Obj2Str(mActivity.mTicketData.get("OverTime"));
        }
		mTxetOverTime.setText(timeContent);

		mTextBUName.setText(ComFunc.Obj2Str(mActivity.mTicketData.get("BUName")));
		
		mTextPrice.setText(ComFunc.Obj2Str(price));

        // Colour bands: below 20 blue, 20 to 49 orange, 50 to 99 pink, and 100 or more red. For
        // example, a price of 50 falls in the pink band.
        if (price < 20) {
        	mImgBack.setImageResource(R.drawable.ticket_bule);
        } else if (price < 50) {
        	mImgBack.setImageResource(R.drawable.ticket_orange);
        } else if (price < 100) {
        	mImgBack.setImageResource(R.drawable.ticket_pink);
        } else {
        	mImgBack.setImageResource(R.drawable.ticket_red);
        }
        	

	}

    public void setButton() {
    	mButton.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Leaves this screen by asking the activity for view type 5.
    			mActivity.switchViewType(5);
    		}
    	});
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ActSalesTicket)activity;
	}
     
}
