/*
 * Holds the process-wide mutable state that the library's classes share through static fields: the
 * Agora RTM client, call manager and channel, the current call invitation, login and task strings,
 * status flags, Weex JSCallback hooks, message type strings and a 31-entry table of mipmap ids. A
 * lazily created instance supplies dialog sizing that scales design sizes from a 720 by 1280
 * reference to the real screen. Static helpers build Glide RequestOptions and a current timestamp
 * truncated to a chosen precision. Only getInstance uses synchronization.
 */
package com.example.mylibrary.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.mylibrary.R;
import com.example.mylibrary.bean.MessageBean;
import com.example.mylibrary.tools.glide.GlideRoundTransform;
import com.taobao.weex.bridge.JSCallback;

import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants_z {
    public static boolean live_token_gq;
    public static String time;
    public static String live_fs;
    public static String portrait_live;
    public static String name_live;
    public static String tile_live;
    public static int live_gz = 0;
    public static int clientRole_live;
    public static String tile_nmae_live;
    public static JSCallback is_message;
    public static JSCallback gz;
    public static JSCallback share;
    public static JSCallback end_room;
    public static JSCallback start_room;
    public static boolean live_start = false;
    public static boolean is_room = false;
    /**
     * CallTool routes every invitation call through this manager and skips the call entirely while
     * it is null.
     */
    public static RtmCallManager mRtmCall;
    public static RtmClient mRtmClient;
    public static RtmChannel mRtmChannel;
    public static String name;
    /**
     * CallTool reads the task id from this bean when it reports a failed send, so it must be set
     * before a send can fail.
     */
    public static MessageBean messageBean;
    /**
     * The last invitation CallListener let through; CallTool accepts or refuses this one.
     */
    public static RemoteInvitation remoteInvitation;
    public static Activity activity;
    //实例
    private static Constants_z instance;
    /**
     * Third element of the array that CallTool passes to call_failure.
     */
    public static String receive_name;
    public static String appid;
    public static String token;
    public static String taskid;
    public static String login_name;
    public static String login_token;
    public static JSCallback token_overdue;
    /**
     * CallTool sets this to false whenever it finishes a call screen after a failed send or
     * cancel.
     */
    public static boolean isin = false;
    public static final String src_involved_teacher = "experts_involved_teacher";// 专家协助专家器
    public static final String src_involved_user = "experts_involved_user";// 专家协助用户器
    public static final String src_involved_failure = "experts_involved_failure";// 专家协助失败
    public static final String order_user_voice = "order_user_voice";// 语音呼叫
    public static final String order_user_video = "order_user_video";//视频呼叫
    public static final String order_teacher_voice = "order_teacher_voice";//专家接受语音
    public static final String order_teacher_video = "order_teacher_video";//专家接收视频
    public static final String order_teacher_voice_failure = "order_teacher_voice_failure";//专家取消语音
    public static final String order_teacher_video_failure = "order_teacher_video_failure";//专家取消视频
    public static final String src_pause = "pause";//暂停
    public static final String src_restore = "restore";//恢复
    public static final String pay_time_teacher = "pay_prompt_teacher";// 剩余时间 专家
    public static final String pay_teacher_mdm = "pay_teacher_mdm";// 验证码
    public static final String pay_time_user = "pay_prompt_user";// 剩余时间 用户
    public static final String pay_user_mdm_c = "pay_user_mdm_c";// 创建时
    public static final String pay_user_mdm_s = "pay_user_mdm_s";// 开始时
    public static final String pay_time_teacher_failure = "pay_prompt_teacher_failure";// 剩余时间 专家取消
    public static JSCallback Offline_message;
    public static JSCallback service_callback_receive;
    public static String url;
    public static int type = 0;
    public static JSCallback call_type;
    public static JSCallback end_callback;
    public static JSCallback service_callback_client;
    public static JSCallback Time_callback;
    public static JSCallback order_time_receive;
    public static boolean conduct = false;
    /**
     * Invoked by CallTool.Call when sending an invitation fails; while it is null, the failure is
     * only shown as a toast.
     */
    public static JSCallback call_failure;
    public static JSCallback Message_txt_callback;
    public static int viceo_time;
    //最新秒表
    public static int[] count = {
            R.mipmap.n_00000,
            R.mipmap.n_00001,
            R.mipmap.n_00002,
            R.mipmap.n_00003,
            R.mipmap.n_00004,
            R.mipmap.n_00005,
            R.mipmap.n_00006,
            R.mipmap.n_00007,
            R.mipmap.n_00008,
            R.mipmap.n_00009,
            R.mipmap.n_00010,
            R.mipmap.n_00011,
            R.mipmap.n_00012,
            R.mipmap.n_00013,
            R.mipmap.n_00014,
            R.mipmap.n_00015,
            R.mipmap.n_00016,
            R.mipmap.n_00017,
            R.mipmap.n_00018,
            R.mipmap.n_00019,
            R.mipmap.n_00020,
            R.mipmap.n_00021,
            R.mipmap.n_00022,
            R.mipmap.n_00023,
            R.mipmap.n_00024,
            R.mipmap.n_00025,
            R.mipmap.n_00026,
            R.mipmap.n_00027,
            R.mipmap.n_00028,
            R.mipmap.n_00029,
            R.mipmap.n_00030};

    /**
     * Double-checked locking creates the single instance on the first call, and later calls return
     * the same object.
     */
    public static final Constants_z getInstance() {
        if (instance == null) {
            synchronized (Constants_z.class) {
                if (instance == null) {
                    instance = new Constants_z();
                }
            }
        }
        return instance;

    }

    /**
     * Scales a width given for a 720-pixel-wide design to the real screen and lets the height wrap
     * its content. For example, width 600 on a 1080-pixel screen gives 600 / 720 * 1080 = 900
     * pixels, centred. The dialog must already have a window, since its attributes are read and
     * written back.
     */
    public void setDialogWindowAttr(Context context, Dialog dlg, int width) {
        int dialogWidth = (int) (width / 720.0f * getScreenWidth(context));
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = dialogWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(lp);
    }

    /**
     * Same scaling for height against a 1280-pixel reference, with the width wrapping its content;
     * for example, 640 on a 1920-pixel-high screen gives 960.
     */
    public void setDialogWindowAttrh(Context context, Dialog dlg, int height) {
        int dialogheight = (int) (height / 1280.0f * getScreenHeight(context));
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = dialogheight;
        dlg.getWindow().setAttributes(lp);
    }

    /**
     * Scales both sides independently, so the dialog's proportions follow the screen rather than
     * the design; for example, 360 by 640 on a 1080 by 2340 screen gives 540 by 1170.
     */
    public void setDialogWindowAttr(Context context, Dialog dlg, int width, int height) {
        int dialogheight = (int) (height / 1280.0f * getScreenHeight(context));
        int dialogWidth = (int) (width / 720.0f * getScreenWidth(context));
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = dialogWidth;
        lp.height = dialogheight;
        dlg.getWindow().setAttributes(lp);
    }

    /**
     * Width in pixels of the default display, as reported by its DisplayMetrics.
     */
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Crops to a circle and turns off both disk and memory caching, so every load fetches and
     * decodes the image again.
     */
    public static RequestOptions getAngle() {

        return RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
    }

    /**
     * Applies the library's GlideRoundTransform with the given radius and no size override.
     */
    public static RequestOptions getCircle(int radius) {
        return new RequestOptions()
                .transform(new GlideRoundTransform(radius));

    }

    public static RequestOptions getCircle(int radius, int size) {
        // radius is in pixels, and size is used as both the target width and the target height.
        return RequestOptions.bitmapTransform(new RoundedCorners(radius)).override(size);
    }

    /**
     * Rounds the corners by a radius in pixels, then resizes the target to width by height.
     */
    public static RequestOptions getCircle(int radius, int width, int height) {
        return RequestOptions.bitmapTransform(new RoundedCorners(radius)).override(width, height);
    }

    /**
     * 获取时间戳
     *
     * @param i 需求类型
     */
    public static long getlongtime(int i) {
        String pattern = "";
        switch (i) {
            case 1://yyyy-MM-dd HH:mm:ss
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
            case 2://yyyy-MM-dd
                pattern = "yyyy-MM-dd";
                break;
            case 3://yyyy-MM
                pattern = "yyyy-MM";
                break;
            case 4://HH:mm:ss
                pattern = "HH:mm:ss";
                break;
        }
        // Formatting the current time and parsing it back drops every field the pattern lacks.
        // Pattern 1 drops only the milliseconds, and pattern 2 gives local midnight today. Pattern
        // 3 gives midnight on the first of the month. Pattern 4 has no date, so it gives today's
        // clock time on 1 January 1970 in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern);

        String time = format.format(new Date());
        long aLong = 0;
        try {
            aLong = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return aLong;
    }
}
