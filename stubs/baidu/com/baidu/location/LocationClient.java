// Stand-in for Baidu's location SDK: the location client. The device here has no fix of its own;
// it reports one only after a run has given it with setLocation. Each started client then receives
// that fix once on the main thread (and so does every client started later). With no fix given,
// listeners hear nothing.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final List<LocationClient> sStarted = new ArrayList<>();
    private static BDLocation sFix;
    private final List<BDLocationListener> mListeners = new ArrayList<>();

    public LocationClient(Context context) {
    }

    /**
     * 设备得到一次定位：交给所有已启动的客户端，之后启动的客户端也会收到
     */
    public static void setLocation(BDLocation location) {
        sFix = location;
        for (LocationClient client : new ArrayList<>(sStarted)) {
            client.deliver(location);
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (!isStarted()) {
            sStarted.add(this);
            if (sFix != null) {
                deliver(sFix);
            }
        }
    }

    public void stop() {
        sStarted.remove(this);
    }

    public boolean isStarted() {
        return sStarted.contains(this);
    }

    private void deliver(final BDLocation location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // 已停止的客户端不再回调
                if (isStarted()) {
                    for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }
}
