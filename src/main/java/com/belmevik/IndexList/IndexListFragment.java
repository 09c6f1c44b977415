/*
 * Builds a list that fills the screen, with a letter bar laid over its right edge. The list's
 * adapter comes from the host activity, and item taps are passed back to it. Touching a letter
 * selects the list row stored for that letter in the matching sections entry. Both setSideBarData
 * and setSideBarVisible must be called before onCreateView, because the bar and its visibility are
 * set up only there.
 */
package com.belmevik.IndexList;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引列表：左边是宿主提供的 IndexListAdapter 列表，右边是字母侧栏。
 * Touching or sliding over a side-bar letter jumps the list to that letter's heading row.
 * The host activity must implement OnFragmentInteractionListener.
 */
public class IndexListFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        IndexListAdapter getIndexListAdapter();

        void onIndexListClickListener(int position);
    }

    /**
     * Set in onAttach and used in onCreateView; the cast throws ClassCastException if the activity
     * does not implement the interface.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Empty by default, so the bar has no letters if setSideBarData is never called.
     */
    private List<String> mSideItems = new ArrayList<>();
    private List<Integer> mSideSection = new ArrayList<>();
    private boolean mSideBarVisible = false;

    public static IndexListFragment newInstance() {
        return new IndexListFragment();
    }

    /**
     * items[i] 是侧栏字母，sections[i] 是该字母标题行在列表中的位置
     */
    public void setSideBarData(List<String> items, List<Integer> sections) {
        // The lists are kept by reference. Letters are turned into views only in onCreateView, but
        // the touch handler reads both lists at touch time.
        mSideItems = items;
        mSideSection = sections;
    }

    public void setSideBarVisible(boolean visible) {
        // Read once in onCreateView, so changing it later does not show or hide an existing bar.
        mSideBarVisible = visible;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        final ListView listView = new ListView(getActivity());
        listView.setAdapter(mListener.getIndexListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onIndexListClickListener(position);
            }
        });
        root.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final LinearLayout sideBar = new LinearLayout(getActivity());
        sideBar.setOrientation(LinearLayout.VERTICAL);
        // Turns 6 dp into pixels; for example, at density 2.0 the padding is 12 px.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        for (String item : mSideItems) {
            TextView textView = new TextView(getActivity());
            textView.setText(item);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, 0, padding, 0);
            sideBar.addView(textView);
        }
        sideBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Maps the touch height to a letter slot. With a 260 px bar, 26 letters and y =
                // 55, this gives 55 / 260 * 26 = 5.5, which truncates to index 5.
                int index = (int) (event.getY() / v.getHeight() * mSideItems.size());
                // Slides below the bar give an index past the end and are dropped. The check uses
                // the sections size, so a letter without a section does nothing.
                if (index >= 0 && index < mSideSection.size()) {
                    listView.setSelection(mSideSection.get(index));
                }
                // Consuming ACTION_DOWN keeps the MOVE events coming, so sliding along the bar
                // keeps jumping the list.
                return true;
            }
        });
        sideBar.setVisibility(mSideBarVisible ? View.VISIBLE : View.GONE);
        // WRAP_CONTENT with RIGHT | CENTER_VERTICAL places the bar at the middle of the right
        // edge, on top of the list.
        root.addView(sideBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        return root;
    }
}
