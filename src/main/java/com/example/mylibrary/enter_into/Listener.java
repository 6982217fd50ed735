/*
 * Clears eight of the script callbacks that MyModule.nativeCallBack stores in Constants_z, so
 * later native events stop reaching them.
 */
package com.example.mylibrary.enter_into;

import com.example.mylibrary.tools.Constants_z;

public class Listener {
    /**
     * Callbacks stored under other types, such as token_overdue, Offline_message and share, are
     * kept. Each null check only guards an assignment that leaves the field null either way.
     */
    public static void MessageListener() {
        if (Constants_z.Message_txt_callback != null) {
            Constants_z.Message_txt_callback = null;
        }
        if (Constants_z.service_callback_receive != null) {
            Constants_z.service_callback_receive = null;
        }
        if (Constants_z.service_callback_client != null) {
            Constants_z.service_callback_client = null;
        }
        if (Constants_z.order_time_receive != null) {
            Constants_z.order_time_receive = null;
        }
        if (Constants_z.is_message != null) {
            Constants_z.is_message = null;
        }
        if (Constants_z.call_type != null) {
            Constants_z.call_type = null;
        }
        if (Constants_z.end_callback != null) {
            Constants_z.end_callback = null;
        }
        if (Constants_z.Time_callback != null) {
            Constants_z.Time_callback = null;
        }
    }
}
