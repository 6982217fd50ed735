/*
 * Keeps three independent second counters (call, live and update), each driven by its own
 * java.util.Timer that adds one every second after a one-second delay and then posts a listener
 * callback on the given Context's main looper. A start method begins or replaces a counter's task
 * without clearing its count. A stop method cancels the task and resets the count to zero, and a
 * getter reads the current value. All callers share the counters through the single instance from
 * getInstance.
 */
package com.example.mylibrary.Managers;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class TimeManager {
    private Timer timer, live_timer, updata_timer;
    /**
     * Written by the timer thread and read from other threads through the getters; volatile makes
     * each new value visible to those readers.
     */
    private volatile int callTime = 0;
    private volatile int LiveTime = 0;
    private volatile int updata_Time = 0;
    private static TimeManager instance;

    public static final TimeManager getInstance() {
        // Created lazily on the first call; the second null check inside the lock keeps two
        // threads that both passed the first check from building two instances.
        if (instance == null) {
            synchronized (TimeManager.class) {
                if (instance == null) {
                    instance = new TimeManager();
                }
            }
        }
        return instance;
    }

    public void startCallTime(final Context context, final TimeListener callListener) {
        // A second start replaces the running task, so the count goes on once a second.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's background thread and raises the count before posting the
                // callback, so a TIMER callback that calls getCallTime after three ticks reads 3.
                callTime = callTime + 1;
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        callListener.TIMER();
                    }
                });
            }
        }, 1000, 1000);
    }

    public void stopCallTime() {
        if (timer != null) {
            // purge drops cancelled tasks from the queue and cancel ends the timer thread; nulling
            // the field lets the next start skip its cancel.
            timer.purge();
            timer.cancel();
            timer = null;
        }
        // Reset even when no timer is running, so the next start's first tick gives 1 again.
        callTime = 0;
    }

    public int getCallTime() {
        return callTime;
    }

    public void startLiveTime(final Context context, final TimeListener callListener) {
        if (live_timer != null) {
            live_timer.cancel();
        }
        live_timer = new Timer();
        live_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LiveTime = LiveTime + 1;
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        callListener.LIVE_TIMER();
                    }
                });
            }
        }, 1000, 1000);
    }

    public void stopLiveTime() {
        if (live_timer != null) {
            live_timer.purge();
            live_timer.cancel();
            live_timer = null;

        }
        LiveTime = 0;
    }

    public int getLiveTime() {
        return LiveTime;
    }

    public void startUpdataTime(final Context context, final TimeListener callListener) {
        if (updata_timer != null) {
            updata_timer.cancel();
        }
        updata_timer = new Timer();
        updata_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updata_Time = updata_Time + 1;
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        callListener.UPDATA();
                    }
                });
            }
        }, 1000, 1000);
    }

    public void stopUpdataTime() {
        if (updata_timer != null) {
            updata_timer.purge();
            updata_timer.cancel();
            updata_timer = null;
        }
        updata_Time = 0;
    }

    public int getUpdataTime() {
        return updata_Time;
    }
}
