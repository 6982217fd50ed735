/*
 * A callback interface of three no-argument notifications for implementers.
 */
package com.example.mylibrary.Managers;

public interface TimeListener {
    void TIMER();
    void UPDATA();
    void LIVE_TIMER();
}
