/*
 * Shows the pictures attached to one maintenance record (the BYID argument) in a grid, lets the
 * user add photos from the camera or the gallery when the host activity's mAddble flag allows it,
 * and uploads the new ones. onActivityCreated puts an optional "add" placeholder into mPicData and
 * starts HttpGetAutoPic. That task's result appends the server entries and then creates the
 * adapter through setGridView, which downloads each server image in turn. Camera, gallery, upload
 * and viewer-return callbacks are registered on the host ActAutoMaintain. Every path reads and
 * changes the shared mPicData list that backs the grid.
 */
package com.belmevik.userapp.maintain;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.belmevik.adapter.AdpGridAutoMaintain;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ImageFunc;
import com.belmevik.comlib.ObjCache;
import com.belmevik.comlib.PicGeneralUtil;
import com.belmevik.comlib.ScalePicture;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleImageTakeCallBack;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragAutoMaintainUpload#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragAutoMaintainUpload extends Fragment {
    /**
     * Key under which newInstance stores the record id; onCreate reads it into mParam1, which is
     * then posted as BYID and passed along with each uploaded picture.
     */
    private static final String ARG_PARAM1 = "BYID";
    /**
     * Request code handed to ImageFunc.takeCamera from the add dialog; the next constant is the
     * one for ImageFunc.pickPictrue.
     */
    public static final int RES_AUTO_MAINTAIN_CREAT_CAMERA = 0xCB;
    public static final int RES_AUTO_MAINTAIN_CREAT_VIEWPIC = 0xCC;
    /**
     * Request code used when opening ActAutoMaintainPicView for an existing picture.
     */
    final int VIEW_CAMERA = 0x67;

    private String mParam1;

    private GridView mGridView;
    private SwipeRefreshLayout mSwip;
    BaseAdapter mAdapter = null;
    /**
     * Backing list of the grid, and index 0 is the placeholder map holding only an empty
     * "ImagePic" when mAddble is set. Server entries carry ImageUrl, InfoID, isUpload true and a
     * local ImagePic path once downloaded. New local pictures carry ImagePic and isUpload false.
     */
    List<Map<String, Object>> mPicData = new ArrayList<>();
    ActAutoMaintain myActivity;

    /**
     * Replaces the whole list with the one held in ObjCache, the same cache setGridView fills
     * before opening the viewer, so changes made there show in this grid.
     */
    SimpleFuncListener mPicBack = new SimpleFuncListener() {
        @Override
        public void run() {
            mPicData.clear();
            mPicData.addAll((List<Map<String, Object>>) ObjCache.getInstance().loadObject());
            mAdapter.notifyDataSetChanged();
        }
    };

    SimpleImageTakeCallBack cameraTakeFin = new SimpleImageTakeCallBack() {
        @Override
        public void takeFin(Intent data) {
            // The intent is not read; the photo is taken from the fixed temp.jpg in the picture
            // directory.
            String picPath;
            picPath = ComSrcFunc.getPicPath(myActivity, null) + "temp.jpg";
            Bitmap desBmp = ImageFunc.makeDealBmp(picPath);
            buildSinglePicData(desBmp);
        }
    };
    SimpleFuncListener simpleUpload = new SimpleFuncListener() {
        @Override
        public void run() {
            uploadPic();
        }
    };
    SimpleImageTakeCallBack viewPicTakeFin = new SimpleImageTakeCallBack() {
        @Override
        public void takeFin(Intent data) {
            // A null intent, or a result with neither a URI nor extras, adds nothing; a null
            // bitmap from either branch is also dropped.
            Bitmap desBmp;
            if (data != null) {
                Uri photoUri = data.getData();
                if (photoUri == null) {
                    // No URI returned: fall back to the bitmap in the extras
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    desBmp = (Bitmap) bundle.get("data");
                } else {
                    ContentResolver resolver = getActivity().getContentResolver();
                    desBmp = ImageFunc.makeDealBmp(resolver, photoUri);

                }
                if (desBmp != null) {
                    buildSinglePicData(desBmp);
                }
            }
        }
    };

    public FragAutoMaintainUpload() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment FragAutoMaintainUpload.
     */
    public static FragAutoMaintainUpload newInstance(String param1) {
        FragAutoMaintainUpload fragment = new FragAutoMaintainUpload();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is an ActAutoMaintain; later code depends on
        // its mAddble flag and listener setters.
        myActivity = (ActAutoMaintain) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null and is posted as null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_auto_maintain_upload, container, false);
        mGridView = (GridView) view.findViewById(R.id.act_auto_maintain_upload_gridview);
        mSwip = (SwipeRefreshLayout) view.findViewById(R.id.act_auto_maintain_upload_view_swipe);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First grid item is the "add picture" placeholder when editing is allowed
        if (myActivity.mAddble) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ImagePic", "");
            mPicData.add(map);
        }
        // The adapter does not exist yet; it is only created when the list request finishes.
        updateListView();
        setActListener();
    }

    private void setGridView() {
        mAdapter = new AdpGridAutoMaintain(myActivity, mPicData);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means "add" only while the placeholder exists; otherwise every
                // position, including 0, opens the viewer with that index into the cached list.
                if (position == 0 && myActivity.mAddble) {
                    new AlertDialog.Builder(getActivity())
                            .setSingleChoiceItems(new String[]{"选择拍照", "选择相册"}, 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == 0) {
                                        ImageFunc.takeCamera(myActivity, RES_AUTO_MAINTAIN_CREAT_CAMERA);
                                    } else {
                                        ImageFunc.pickPictrue(myActivity, RES_AUTO_MAINTAIN_CREAT_VIEWPIC);
                                    }
                                }
                            }).show();
                } else {
                    ObjCache.getInstance().saveObjecet(mPicData);
                    Bundle bundle = new Bundle();
                    bundle.putInt("ACT_NUM", position);
                    bundle.putBoolean("ENABLE", myActivity.mAddble);
                    ComActFun.nextAct4Res(getActivity(), ActAutoMaintainPicView.class, VIEW_CAMERA, bundle);
                }
            }
        });
        // Posting waits until the grid is attached before downloading; the start index skips the
        // placeholder, 1 with it and 0 without.
        mGridView.post(new Runnable() {
            @Override
            public void run() {
                downloadPic(myActivity.mAddble ? 1 : 0);
            }
        });
    }

    private void setActListener() {
        myActivity.setAutoMaintainCameraListener(cameraTakeFin);
        myActivity.setAutoMaintainPicLisener(viewPicTakeFin);
        myActivity.setMaintainUploadSimpleEditCallBack(simpleUpload);
        myActivity.setAutoMaintainPicBackLisener(mPicBack);
    }

    /**
     * The bitmap is scaled to 800 by 600 and written under a fresh name, then appended as a
     * not-yet-uploaded entry.
     */
    private void buildSinglePicData(Bitmap srcBmp) {
        ScalePicture.getInstance().setDealBmp(srcBmp);
        String photoName = makePhotoName();
        ScalePicture.getInstance().setPicSize(800, 600);
        ScalePicture.getInstance().transPhoto(photoName, ComSrcFunc.getPicPath(getActivity(), null), getResources());
        buildSinglePicMapData(photoName);
    }

    private String makePhotoName() {
        // Yields "Maintain+" plus a 17-digit timestamp down to milliseconds plus "+" and the
        // UnitID; two pictures in the same millisecond get the same name.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        String time = timeStampFormat.format(new Date());

        return "Maintain" + "+" + time + "+" + GlobalData.getUserData("UnitID");
    }

    private void buildSinglePicMapData(String file) {
        String desFile = ComSrcFunc.getPicPath(getActivity(), "Image") + file + ".jpg";
        HashMap<String, Object> map = new HashMap<>();
        map.put("ImagePic", desFile);
        // False marks the entry for HttpUploadPic; it is appended after the server entries.
        map.put("isUpload", false);
        mPicData.add(map);
        mAdapter.notifyDataSetChanged();
    }

    private void uploadPic() {
        new HttpUploadPic().execute();
    }

    private void updateListView() {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("BYID", mParam1);
        HttpGetAutoPic httpAutoPic = new HttpGetAutoPic();
        httpAutoPic.setPostData("oalapp_GetByImageList", postMap);
        try {
            // If the URL is malformed no request runs, so onPostExecute never calls setGridView
            // and the grid gets no adapter.
            URL api = new URL(GlobalData.linkApiUrl() + "BaoYang/API");
            httpAutoPic.execute(api);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private void buildListData(List<Map<String, Object>> mList) {
        HashMap<String, Object> map;
        for (Map<String, Object> val : mList) {
            map = new HashMap<>();
            map.put("ImageUrl", val.get("Image"));
            // Starts empty and is filled with the downloaded file path by downloadPic.
            map.put("ImagePic", "");
            map.put("InfoID", val.get("InfoID"));
            map.put("isUpload", true);
            mPicData.add(map);
        }
    }

    /**
     * Index of the download in progress, shared with the completion callback; the initial 1 is
     * always overwritten by downloadPic.
     */
    int downPos = 1;
    String downPic = "";

    // Downloads the pictures one after another, starting at pos
    private void downloadPic(int pos) {
        downPos = pos;
        if (downPos == mPicData.size()) return;
        downPic = HttpDownLoadPic.downLoadLogo(myActivity, ComFunc.Obj2Str(mPicData.get(downPos).get("ImageUrl")), "Image", new SimpleStateListener() {
            @Override
            public void run(boolean state) {
                mPicData.get(downPos).put("ImagePic", downPic);
                downloadPic(downPos + 1);
                // The adapter may still be null here, so the refresh is guarded.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    class HttpGetAutoPic extends GetItemsHttpData {
        @Override
        protected void onPreExecute() {
            mSwip.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwip.setRefreshing(false);
            // Both the task result and its ErrorCode must show success before the entries are
            // built.
            if (aBoolean && ErrorCode == 0) {
                buildListData(getXmlData());
            } else {
                ComFunc.showTxtChkDlg(myActivity, "", "图片加载失败");
            }
            // The adapter is created once the load finishes, whether or not it succeeded. Until
            // then mAdapter is null, which is why later refreshes check it.
            setGridView();
        }
    }

    /**
     * Uploads every entry marked isUpload false, one at a time, on a background thread.
     */
    class HttpUploadPic extends AsyncTask<Void, Void, Boolean> {
        List<Map<String, Object>> uploadList;

        @Override
        protected void onPreExecute() {
            mSwip.setRefreshing(true);
            // The copy is shallow, so marking a map uploaded also changes the entry shown in the
            // grid, and onPostExecute refreshes it.
            uploadList = new ArrayList<>(mPicData);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwip.setRefreshing(false);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (!aBoolean) {
                ComFunc.showTxtChkDlg(myActivity, "", "图片上传失败");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean res = true;
            for (Map<String, Object> tempSet : uploadList) {
                if (tempSet.isEmpty()) continue;
                Boolean isUpload = (Boolean) tempSet.get("isUpload");
                // The placeholder has no isUpload key, so this skips it.
                if (isUpload == null) continue;
                if (isUpload) continue;
                PicGeneralUtil picUtil = new PicGeneralUtil(myActivity, tempSet, GlobalData.getUserData("UserID"), "");
                // The file upload runs first, and the URL is recorded against mParam1 only if it
                // succeeds. The first failure stops the loop and leaves that entry and later ones
                // false for a retry, while earlier entries stay true.
                res = picUtil.uploadPic() && picUtil.uploadAutoMaintainPicUrl(mParam1);
                if (!res) break;
                tempSet.put("isUpload", true);
            }
            return res;
        }
    }
}
