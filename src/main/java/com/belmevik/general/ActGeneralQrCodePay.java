/*
 * Shows a QR code either for paying with points or for using a coupon, and a non-empty "ucpid"
 * extra selects the coupon mode. onCreate reads the intent extras first, then builds the title
 * fragment and the QR image, which both depend on those fields, and then sets the texts. The
 * coupon branch also replaces the fragment's title, so it needs the fragment created earlier by
 * setFragTitle. The back key and the title's back button both finish the activity.
 */
package com.belmevik.general;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.qrcode.utils.QR;
import com.belmevik.userapp.R;

public class ActGeneralQrCodePay extends AppCompatActivity {

    ImageView mImgQC;

    /**
     * Defaults of "" keep the later isEmpty checks away from null when the intent has no extras.
     */
    String mBuns = "";
    String mProject = "";
    String mID = "";
    String mBottom = "";

    TextView mTextBouns;
    TextView mTextTitle;

    FragTitle titleFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_general_qr_code_pay);

        // Must run first, because setFragTitle and setImgQC read mID, mBuns and mProject.
        recv();
        setFragTitle();
        setImgQC();

        mTextBouns = (TextView) findViewById(R.id.act_general_qr_coder_play_tv_content);
        mTextTitle = (TextView) findViewById(R.id.act_general_qr_coder_play_tv_title);
        // An empty mID means points mode, so price "50" shows "需支付50积分"; otherwise the coupon
        // texts are shown.
        if (TextUtils.isEmpty(mID)) {
            mTextBouns.setText("需支付" + mBuns + "积分");
        } else {
            mTextTitle.setText("扫一扫,使用优惠券");
            mTextBouns.setText(mBottom);
            titleFrag.setTitleText("使用优惠券");
        }

    }

    private void recv() {
        Bundle extra = this.getIntent().getExtras();
        if (extra != null) {
            mBuns = extra.getString("price", "");
            mProject = extra.getString("title", "");
            mID = extra.getString("ucpid", "");
            mBottom = extra.getString("bottomDescribe", "");
        }
    }

    private void setFragTitle() {
        // This title is replaced by "使用优惠券" in onCreate when mID is set.
        String title = TextUtils.isEmpty(mID) ? "使用积分" : "使用券";
        titleFrag = FragTitle.newInstance(title);
        titleFrag.setLeft(true, null, R.drawable.nav_back);
        titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                finish();
            }
        });
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.act_general_qr_coder_play_flay_title, titleFrag);
        ft.commit();
    }

    private void setImgQC() {
        mImgQC = (ImageView) findViewById(R.id.act_general_qr_coder_play_img_qc);
        // Without both price and title no image is set, in either mode.
        if (mBuns.isEmpty() || mProject.isEmpty()) {
            return;
        }
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo);
        // Points mode encodes UnitID, price and title joined by "&" after the "/z/" prefix, so
        // price "50" gives "…/z/" + unit + "&50&" + title. Coupon mode encodes only mID after
        // "/q/". Both are 400×400 and pass the qr_logo bitmap.
        if (TextUtils.isEmpty(mID)) {
            mImgQC.setImageBitmap(QR.createQRImage("http://www.qrc.example/z/" + GlobalData.getUserData("UnitID") + "&" + mBuns + "&" + mProject, 400, 400, mBitmap));
        } else {
            mImgQC.setImageBitmap(QR.createQRImage("http://www.qrc.example/q/" + mID, 400, 400, mBitmap));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        // Returns true for back, which finishes only on its first, non-repeated press; other keys
        // reach default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
