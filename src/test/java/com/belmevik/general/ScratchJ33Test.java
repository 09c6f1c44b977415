package com.belmevik.general;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.ImageFunc;
import com.belmevik.comlib.ObjCache;
import com.belmevik.comlib.ScalePicture;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)

public class ScratchJ33Test {
    @Rule public Portal portal = new Portal();

    File picture(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(portal.folder, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 100, out); }
        return f;
    }

    @Test
    public void view() throws Exception {
        picture("pics/a.jpg", 80, 60, Color.RED);
        picture("pics/b.jpg", 80, 60, Color.BLUE);
        App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(new HashMap<String, Object>());
        Map<String, Object> a = new HashMap<>(); a.put("Image", portal.server.url() + "pics/a.jpg"); a.put("ImageID", "5"); list.add(a);
        Map<String, Object> b = new HashMap<>(); b.put("Image", portal.server.url() + "pics/b.jpg"); b.put("ImageID", "6"); list.add(b);
        ObjCache.getInstance().saveObjecet(list);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActGeneralPicView.class);
        i.putExtra("ACT_NUM", 1); i.putExtra("ENABLE", true);
        Activity v = App.start(i);
        Portal.await(() -> App.texts(v).contains("1/2"));
        ImageSwitcher sw = v.findViewById(R.id.act_general_pic_view_switcher);
        System.out.println("LIST " + list);
        Bitmap shown = ((BitmapDrawable) ((ImageView) sw.getCurrentView()).getDrawable()).getBitmap();
        System.out.println("SHOWN " + shown.getWidth() + "x" + shown.getHeight() + " " + Integer.toHexString(shown.getPixel(40, 30)));
        System.out.println("S1 n=" + sw.getChildCount() + " disp=" + sw.getDisplayedChild() + " c0=" + ((ImageView) sw.getChildAt(0)).getDrawable() + " c1=" + ((ImageView) sw.getChildAt(1)).getDrawable() + " cur=" + ((ImageView) sw.getCurrentView()).getDrawable());
        if (System.getProperty("exp") == null) {
        android.graphics.drawable.ColorDrawable cd = new android.graphics.drawable.ColorDrawable(Color.BLUE);
        sw.setInAnimation(android.view.animation.AnimationUtils.loadAnimation(v, R.anim.in_from_right));
        sw.setOutAnimation(android.view.animation.AnimationUtils.loadAnimation(v, R.anim.out_to_left));
        sw.setImageDrawable(cd);
        System.out.println("S2 disp=" + sw.getDisplayedChild() + " c0=" + ((ImageView) sw.getChildAt(0)).getDrawable() + " c1=" + ((ImageView) sw.getChildAt(1)).getDrawable());
        Portal.settle();
        System.out.println("S3 disp=" + sw.getDisplayedChild() + " c0=" + ((ImageView) sw.getChildAt(0)).getDrawable() + " c1=" + ((ImageView) sw.getChildAt(1)).getDrawable());
        }
        long now = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        Portal.await(() -> App.texts(v).contains("2/2"));
        File bf = new File((String) list.get(2).get("ImagePic"));
        System.out.println("BF " + bf.length() + " " + android.graphics.drawable.Drawable.createFromPath(bf.getPath()) + " disp=" + sw.getDisplayedChild() + " c0=" + ((ImageView) sw.getChildAt(0)).getDrawable() + " c1=" + ((ImageView) sw.getChildAt(1)).getDrawable());
        System.out.println("T2 " + App.texts(v) + " " + list.get(2) + " " + ((ImageView) sw.getCurrentView()).getDrawable()+ " " + ((ImageView) sw.getNextView()).getDrawable());
        shown = ((BitmapDrawable) ((ImageView) sw.getCurrentView()).getDrawable()).getBitmap();
        System.out.println("SHOWN2 " + Integer.toHexString(shown.getPixel(40, 30)) + " " + list.get(2));
        App.click(v.findViewById(R.id.frag_title_ribtn));
        System.out.println("DLG " + App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        App.click(App.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        Portal.await(() -> App.texts(v).contains("1/1"));
        System.out.println("REQ " + portal.requests());
        File logo = picture("pics/logo.png", 40, 40, Color.GREEN);
    }

    @Test
    public void funcs() throws Exception {
        File f = picture("pics/p.jpg", 1200, 1800, Color.RED);
        Bitmap b = ImageFunc.makeDealBmp(f.getPath());
        System.out.println("DEAL " + b.getWidth() + "x" + b.getHeight());
        Bitmap src = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLUE);
        ScalePicture.getInstance().setDealBmp(src);
        ScalePicture.getInstance().setPicSize(800, 600);
        String dir = ComSrcFunc.getPicPath(RuntimeEnvironment.getApplication(), null);
        System.out.println("TRANS " + ScalePicture.getInstance().transPhoto("x", dir, null));
        Bitmap o = BitmapFactory.decodeFile(dir + "Image/x.jpg");
        Bitmap t = BitmapFactory.decodeFile(dir + "Thumb/x.jpg");
        System.out.println("OUT " + o.getWidth() + "x" + o.getHeight() + " " + t.getWidth() + "x" + t.getHeight() + " " + Integer.toHexString(o.getPixel(10, 10)));
    }
}
