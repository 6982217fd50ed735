/*
 * Shows short messages while reusing one Toast object per style, so a new message replaces the one
 * on screen instead of queueing behind it. The timed variants cancel any pending hide, update or
 * create mToast, and post hideRunnable to cancel the toast after duration milliseconds. The plain
 * variant uses the separate toast field, which no timer touches.
 */
package com.example.mylibrary.tools;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {

    private static Toast mToast;

    /**
     * Created when the class loads, so it posts to the looper of the thread that first uses this
     * class.
     */
    private static Handler mHandler = new Handler();

    private static Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {

            mToast.cancel();

        }

    };

    public static Toast toast=null;

    /**
     * 带有停留时间和位置的吐司
     *
     * @param context  上下文
     * @param text     显示文本
     * @param duration 显示的停留时间
     * @param tag      显示的位置 ，1中间，2上方，3下方
     */

    public static void showToast(Context context, String text, int duration, int tag) {

        mHandler.removeCallbacks(hideRunnable);

        if (mToast != null) {

            mToast.setText(text);

        } else {

            // The context is used only when the shared toast is first created; later calls reuse
            // it and ignore their own context.
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        }
        // Any tag other than 1, 2 or 3 keeps the gravity left by an earlier call, because the
        // toast is reused.
        switch (tag) {

            case 1:

                mToast.setGravity(Gravity.CENTER, 0, 0);

                break;

            case 2:

                mToast.setGravity(Gravity.TOP, 0, -100);

                break;

            case 3:

                mToast.setGravity(Gravity.BOTTOM, 0, 100);

                break;

        }

        // The toast is still made with LENGTH_SHORT, so this timer can end it early but cannot
        // keep it on screen longer.
        mHandler.postDelayed(hideRunnable, duration);

        mToast.show();

    }



    /**
     * Toast，并设置显示时间
     *
     * @param context
     * @param text
     * @param duration
     */

    public static void showToast(Context context, String text, int duration) {

        mHandler.removeCallbacks(hideRunnable);

        if (mToast != null) {

            mToast.setText(text);

        } else {

            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        }

        mHandler.postDelayed(hideRunnable, duration);

        mToast.show();

    }


    /**
     * Toast，并设置显示时间
     * @param context
     * @param resId  资源id
     * @param duration 显示时的时间
     */
    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getResources().getString(resId), duration);
    }


    /**
     * 普通文本提示
     *
     * @param context
     * @param content
     */
    public static void showToast(Context context, String content) {
        if (toast == null) {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

}
