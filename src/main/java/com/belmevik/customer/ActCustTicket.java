/*
 * Shows the user's coupons on three swipeable pages (unused, used, expired), with tab labels above
 * them and a cursor image that slides under the active label. onCreate builds the title bar, the
 * labels, the page list and the pager in that order, then highlights the first label. onStart
 * measures the cursor bitmap and the screen to place the cursor, and only then attaches the page
 * listener, whose shift distances depend on that measurement. Taps on a label and swipes both end
 * in onPageSelected, which recolours the labels and animates the cursor from the last page to the
 * new one.
 */
package com.belmevik.customer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.customer.ticket.ActExchange;
import com.belmevik.customer.ticket.FragCustTicketExpired;
import com.belmevik.customer.ticket.FragCustTicketUnused;
import com.belmevik.customer.ticket.FragCustTicketUsed;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;

public class ActCustTicket extends AppCompatActivity
{
    //Viewpage控件
    private ViewPager mViewPager;
    //Viewpage数据集
    private List<Fragment> mFragList;
    //Viewpage标签
    private TextView mTvUnused;
    private TextView mTvUsed;
    private TextView mTvExpired;
    //动画图片
    private ImageView mCursor;
    //移动条图片的宽度
    public int bmpW = 0;
    //偏移量
    private int offset = 0;
    //当前页卡编号
    private int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cust_ticket);
        setFragTitle();
        // The labels must be found before setTextColor(0) below, which dereferences all three
        // without null checks, and the page list must exist before setViewPager hands it to the
        // adapter.
        intiText();
        intiFragment();
        setViewPager();
        setTextColor(0);
    }

    //标题栏
    private void setFragTitle()
    {
        FragTitle mTitleFrag = FragTitle.newInstance("我的优惠券");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener()
        {
            @Override
            public void run()
            {
                ActCustTicket.this.finish();
            }
        });
        mTitleFrag.setNextImageButtonListener(new SimpleFuncListener()
        {
            @Override
            public void run()
            {
                // Opens the exchange screen, passing FLAG_ACTIVITY_CLEAR_TOP for the launch.
                ComActFun.nextAct4Flag(ActCustTicket.this, ActExchange.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });

        ComFunc.setupFragment(this, R.id.act_cust_ticket_flay_title, mTitleFrag);
    }

    private void setViewPager()
    {
        mViewPager = (ViewPager) findViewById(R.id.act_cust_ticket_viewpager);
        if(mViewPager != null)
        {
            // A limit of 3 is at least the two neighbours any page can have among three pages, so
            // every page stays alive once created.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragList));
            mViewPager.setCurrentItem(0);
        }
    }

    private void intiText()
    {
        mTvUnused = (TextView) findViewById(R.id.act_cust_ticket_tv_unused);
        mTvUsed = (TextView) findViewById(R.id.act_cust_ticket_tv_used);
        mTvExpired = (TextView) findViewById(R.id.act_cust_ticket_tv_expired);
        if(mTvUnused != null)
        {
            // Each listener carries its page index, so a tap goes through setCurrentItem and
            // reaches the same onPageSelected path as a swipe.
            mTvUnused.setOnClickListener(new MyOnClickListener(0));
        }
        if(mTvUsed != null)
        {
            mTvUsed.setOnClickListener(new MyOnClickListener(1));
        }
        if(mTvExpired != null)
        {
            mTvExpired.setOnClickListener(new MyOnClickListener(2));
        }
    }

    /**
     * 初始化Fragment页面
     */
    private void intiFragment()
    {
        mFragList = new ArrayList<>();
        mFragList.add(new FragCustTicketUnused());
        mFragList.add(new FragCustTicketUsed());
        mFragList.add(new FragCustTicketExpired());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Cursor placement must run before the listener is built, because MyOnPageChangeListener
        // computes its shift distances from offset and bmpW when constructed. onStart runs on
        // every return to the foreground, so both are recomputed each time.
        initCursorPos();
        //新建MyOnPageChangeListener对象并设置监听处理对象
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 初始化动画位置
     */
    public void initCursorPos()
    {
        mCursor = (ImageView) findViewById(R.id.act_cust_ticket_img_cursor);
        //获取图片宽度
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_vehicle_sev_line);
        // The drawable is decoded only to read its width.
        bmpW = bmp.getWidth();
        //取得分辨率信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each label spans a third of the screen, one slot per fragment; subtracting the bitmap
        // width and halving centres the cursor in the first slot. With a 1080-pixel screen and a
        // 100-pixel bitmap: (1080 / 3 − 100) / 2 = 130.
        int screenW = dm.widthPixels;    //分辨率宽度
        //计算出偏移量
        offset = (screenW / mFragList.size() - bmpW) / 2;
        //imgCursor移动偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        // Applying the shift through the image matrix moves the drawn image inside the view
        // without moving the view itself.
        mCursor.setImageMatrix(matrix);
    }

    private void setTextColor(int index)
    {
        // All three labels are reset to the normal colour first, so exactly one is highlighted for
        // index 0–2 and none for any other index.
        mTvUnused.setTextColor(getResources().getColor(R.color.color_lightblack));
        mTvUsed.setTextColor(getResources().getColor(R.color.color_lightblack));
        mTvExpired.setTextColor(getResources().getColor(R.color.color_lightblack));
        switch (index)
        {
            case 0:
                mTvUnused.setTextColor(getResources().getColor(R.color.color_active));
                break;
            case 1:
                mTvUsed.setTextColor(getResources().getColor(R.color.color_active));
                break;
            case 2:
                mTvExpired.setTextColor(getResources().getColor(R.color.color_active));
                break;
        }
    }

    //返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first press finishes the activity. The return below still reports every back
        // event as handled, auto-repeats included, so the default back handling never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            this.finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * 公用的Fragment Adapter
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter
    {
        private List<Fragment> listFragments;

        public MyFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments)
        {
            super(fragmentManager);
            // Keeps a reference to the caller's list, so the pages are the fragments created in
            // intiFragment.
            this.listFragments = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            return listFragments.get(position);
        }

        @Override
        public int getCount()
        {
            return listFragments.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        /**
         * This method is left empty without calling the base class, so no fragment is detached
         * here when the pager drops a page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {

        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * With offset 130 and a 100-pixel bitmap, one = 360, which is the distance between label
         * centres, and two = 720 reaches the third label.
         */
        int one = offset * 2 + bmpW;//页卡1 -> 页卡2 偏移量
        int two = one * 2;//页卡1 -> 页卡3 偏移量

        @Override
        public void onPageSelected(int position)
        {
            Animation animation = null;
            setTextColor(position);
            switch (position)
            {
                // The start x comes from currIndex and the end x from position. Page 0 maps to
                // offset as a start and to 0 as an end; page 1 maps to one and page 2 to two.
                case 0:
                    if (currIndex == 1)
                    {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    else if (currIndex == 2)
                    {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currIndex == 0)
                    {
                        animation = new TranslateAnimation(offset, one, 0, 0);
                    }
                    else if (currIndex == 2)
                    {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    break;
                case 2:
                    if (currIndex == 0)
                    {
                        animation = new TranslateAnimation(offset, two, 0, 0);
                    }
                    else if (currIndex == 1)
                    {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    }
                    break;
            }
            // Updated before the animation starts, so the next selection animates from this page.
            currIndex = position;
            // setFillAfter keeps the cursor at the end position after the 300 ms slide instead of
            // letting it snap back.
            animation.setFillAfter(true);
            animation.setDuration(300);
            mCursor.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    }

    public class MyOnClickListener implements View.OnClickListener
    {
        private int index = 0;

        public MyOnClickListener(int position)
        {
            index = position;
        }

        @Override
        public void onClick(View v)
        {
            // Goes through the pager, so the highlight and cursor updates happen in onPageSelected
            // rather than here.
            mViewPager.setCurrentItem(index);
        }
    }
}
