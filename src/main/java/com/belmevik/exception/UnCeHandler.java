/*
 * Logs an uncaught exception, shows a toast from a helper thread, waits two seconds, then calls
 * application.killProgress.
 */
package com.belmevik.exception;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belmevik.userapp.MyApplication;

/**
 * 未捕获异常处理：记录异常，提示用户后退出程序
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UnCeHandler";
    private MyApplication application;

    public UnCeHandler(MyApplication application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // 在新线程里弹出提示，出错的线程可能是主线程
        new Thread() {
            @Override
            public void run() {
                // A Toast needs a Looper on its thread; loop() keeps this thread running so the
                // toast can be shown.
                Looper.prepare();
                Toast.makeText(application.getApplicationContext(), "很抱歉，程序出现异常，即将退出", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        try {
            // Gives the toast time to appear before the process is ended.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            Log.e(TAG, "interrupted", e);
        }
        application.killProgress();
    }
}
