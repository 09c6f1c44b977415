/*
 * Shows the amount to be paid and a QR code built from the user's UnitID plus the amount and
 * project that a form fragment stored on ActSalesBonus. Nothing is passed as arguments: all input
 * comes from the shared host fields. The work is done in onActivityCreated, after onAttach has set
 * the host and onCreateView has found the views.
 */
package com.belmevik.salesman.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.GlobalData;
import com.belmevik.qrcode.utils.QR;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.userapp.R;

public class FragSalesBounsRecvQrCode extends Fragment {


    ActSalesBonus mActivity = null;
    TextView mTextBouns;
    ImageView mImgQC;

    public FragSalesBounsRecvQrCode() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment FragSalesBounsRecvQrCode.
     */
    public static FragSalesBounsRecvQrCode newInstance() {
        FragSalesBounsRecvQrCode fragment = new FragSalesBounsRecvQrCode();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_bouns_receivables_qc, container, false);
        mTextBouns = (TextView)view.findViewById(R.id.frag_sales_bouns_receivables_qc_tv_bouns);
        mImgQC = (ImageView)view.findViewById(R.id.frag_sales_bouns_receivables_qc_img);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text is set even when no image is produced, so a stored amount of 0 still shows as
        // "需支付0积分".
        setImgQC();//生成QC图片
        mTextBouns.setText("需支付" + mActivity.mCash + "积分");//显示积分数
    }

    /**
     * 生成QC图片
     */
    private void setImgQC(){
        // The code is drawn only for a positive amount and a non-empty project. A parse failure
        // stored as 0 leaves the image view without a bitmap.
        if(mActivity.mCash > 0 && !mActivity.mProject.isEmpty()){
            Bitmap bitmapImgQC = BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo);//二维码图片
            // The payload is the fixed address prefix followed by UnitID, amount and project
            // joined by "&". For an amount of 50 and project "A", the tail is "<UnitID>&50&A".
            String urlCode = "http://www.qrc.example/z/" + GlobalData.getUserData("UnitID") + "&" + mActivity.mCash+ "&" + mActivity.mProject;//生成二维码的地址;格式：[UnitID]&[积分]&[项目名称]
            // Requests a 400 by 400 image and passes the decoded logo bitmap along with the
            // payload.
            Bitmap bitmap = QR.createQRImage(urlCode, 400, 400, bitmapImgQC);

            mImgQC.setImageBitmap(bitmap);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActSalesBonus)activity;
    }
}
