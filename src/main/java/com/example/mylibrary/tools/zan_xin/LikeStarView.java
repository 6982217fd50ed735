/*
 * A self-removing like animation. setstartpoint fixes where the heart starts, and startanim runs a
 * 2-second animator that moves it up and sideways and fades it. Each step redraws the heart at the
 * new point. The view detaches itself at the end, so callers need not remove it.
 */
package com.example.mylibrary.tools.zan_xin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.Random;

/**
 * One floating like. The rooms add it to the window's decor view (so it covers the screen), set
 * its start point in screen pixels and start it: a pink heart rises from there, drifting sideways
 * and fading, and the view removes itself from its parent when the animation ends.
 */
public class LikeStarView extends View {
    /**
     * One of these opaque colours is picked at random per view.
     */
    private static final int[] COLORS = {0xFFFF4D6D, 0xFFFF6F91, 0xFFFF8FAB, 0xFFF78FB3};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float size, drift, rise;
    private Point start = new Point();
    private float x, y;

    public LikeStarView(Context context) {
        super(context);
        Random random = new Random();
        float dp = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLORS[random.nextInt(COLORS.length)]);
        // 12 dp heart. drift is random in [-40 dp, 40 dp), and rise is 300 dp. At density 2 the
        // heart ends up to 80 px left or right and 600 px above its start.
        size = 12 * dp;
        drift = (random.nextFloat() - 0.5f) * 80 * dp;
        rise = 300 * dp;
    }

    /**
     * Call before startanim; until then the heart sits at (0, 0). The Point is kept by reference.
     */
    public void setstartpoint(Point point) {
        start = point;
        x = point.x;
        y = point.y;
    }

    public void startanim() {
        // f runs from 0 to 1 over 2000 ms. At f = 0.5 the heart is half the drift across, 150 dp
        // up, with alpha 127.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                x = start.x + drift * f;
                y = start.y - rise * f;
                paint.setAlpha((int) (255 * (1 - f)));
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing itself at the end keeps finished hearts from piling up in the decor
                // view.
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(LikeStarView.this);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A heart around (x, y): two cubic lobes meeting at the bottom tip.
        float s = size;
        path.reset();
        // The shape spans from about 1.3 size above (x, y) to 0.9 size below it, and 1.6 size to
        // either side.
        path.moveTo(x, y + s * 0.9f);
        path.cubicTo(x - s * 1.6f, y - s * 0.1f, x - s * 0.8f, y - s * 1.3f, x, y - s * 0.5f);
        path.cubicTo(x + s * 0.8f, y - s * 1.3f, x + s * 1.6f, y - s * 0.1f, x, y + s * 0.9f);
        path.close();
        canvas.drawPath(path, paint);
    }
}
