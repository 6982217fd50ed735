/*
 * Draws one circle centred in the view, either filled or outlined. Its colour, radius and outline
 * come from the BorderCircle attributes or from the setbackground calls. The constructor and both
 * setters go through initview, which sets up the single Paint that draw reuses on every pass.
 */
package com.example.mylibrary.tools.statistical.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.example.mylibrary.R;

public class Circle_View extends View {
    private Paint paint;
    /**
     * background holds a resolved colour int. circleRadius and strokewidth are read with getInt
     * and drawn as plain pixel values.
     */
    private int background, circleRadius, strokewidth;
    private boolean strokeopen;

    public Circle_View(Context context) {
        this(context, null);
    }

    @SuppressLint("ResourceAsColor")
    public Circle_View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BorderCircle);
        background = array.getColor(R.styleable.BorderCircle_circle_background, ContextCompat.getColor(context, R.color.background));
        circleRadius = array.getInt(R.styleable.BorderCircle_circleradius, 0);
        strokeopen = array.getBoolean(R.styleable.BorderCircle_strokeopen, false);
        strokewidth = array.getInt(R.styleable.BorderCircle_strokewidth, 8);
        array.recycle();
        // The paint must exist before initview runs, because initview sets its colour, style and
        // width.
        paint = new Paint();
        initview();
    }

    /**
     * The colour argument is a resource id that ContextCompat turns into a colour int; the stroke
     * width keeps its attribute value.
     */
    public void setbackground(int color) {
        background = ContextCompat.getColor(getContext(), color);
        initview();
    }

    public void setbackground(int color, boolean openShader) {
        background = ContextCompat.getColor(getContext(), color);
        strokeopen = openShader;
        initview();
    }

    private void initview() {
        paint.setColor(background);
        if (strokeopen) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setStrokeWidth(strokewidth);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // A radius of 0 means the circle fills the view's width
        if (circleRadius == 0) {
            // Integer division applies here: a view 101 wide and 60 tall is centred at (50, 30)
            // with radius 50.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
        } else {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, paint);
        }
    }

}
