/*
 * Builds the about screen: inflates frag_about_us, puts the application's label in the name view,
 * and puts "当前版本：" plus the package's versionName in the version view. Both values come from the
 * host activity's PackageManager, so the fragment must be attached to an activity when
 * onCreateView runs.
 */
package com.belmevik.userapp.mine.contactus;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevik.userapp.R;

/**
 * 关于我们详情：应用名称和当前版本
 */
public class FragAboutUs extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_about_us, container, false);
        PackageManager manager = getActivity().getPackageManager();
        ((TextView) view.findViewById(R.id.frag_about_us_tv_name)).setText(getActivity().getApplicationInfo().loadLabel(manager));
        // If the package lookup fails, this stays empty and the label shows only the prefix.
        String version = "";
        try {
            version = manager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.frag_about_us_tv_version)).setText("当前版本：" + version);
        return view;
    }
}
