/*
 * Counts down through Android's CountDownTimer with the given total and interval in milliseconds,
 * but its tick and finish handlers are empty.
 */
package com.example.mylibrary.tools;

import android.os.CountDownTimer;

public class CountDownTimerUtils extends CountDownTimer {
    public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {

    }

}
