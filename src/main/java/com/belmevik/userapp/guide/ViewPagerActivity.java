/*
 * Builds the guide pages in code: a vertical, centred text view for each entry of PAGES, with a
 * start button added only to the last page. All pages are created once and kept in a list. A
 * PagerAdapter serves them by position, adding a page to the container when the pager asks for it
 * and removing it when the pager discards it.
 */
package com.belmevik.userapp.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页。最后一页“立即体验”带着结果数据返回 ActLoading，由它继续启动；
 * 按返回键退出时没有结果数据，ActLoading 随之退出程序。
 */
public class ViewPagerActivity extends BaseActivity {
    /**
     * The page count follows this array, and the start button goes on whichever entry is last.
     */
    private static final String[] PAGES = {"车险投保，一键报价", "维修保养，轻松预约", "积分商城，好礼兑换"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view_pager);

        final List<View> views = new ArrayList<>();
        for (int i = 0; i < PAGES.length; i++) {
            LinearLayout page = new LinearLayout(this);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            TextView text = new TextView(this);
            text.setText(PAGES[i]);
            text.setTextSize(22);
            text.setTextColor(getResources().getColor(R.color.color_active));
            page.addView(text);
            if (i == PAGES.length - 1) {
                Button start = new Button(this);
                start.setText("立即体验");
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty but non-null Intent is what separates this exit from the back
                        // key, which returns no data.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                });
                page.addView(start);
            }
            views.add(page);
        }

        ((ViewPager) findViewById(R.id.act_view_pager_viewpager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position reuses the same view object, so destroyItem's removeView must come
                // before it is added again, since a view can have only one parent.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
