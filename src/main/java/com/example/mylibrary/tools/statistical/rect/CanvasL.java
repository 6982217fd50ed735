/*
 * Paints a LinearLayout's background as a rounded rectangle held in one GradientDrawable, drawn
 * behind its children. The constructor reads the RectView attributes into fields. Every setter
 * rewrites some of those fields and then calls initview, which re-applies them to the same
 * drawable and sets it as the background. The style chosen at inflation decides which fields take
 * effect, so values a style ignores are kept but never shown.
 */
package com.example.mylibrary.tools.statistical.rect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.example.mylibrary.R;

public class CanvasL extends LinearLayout {
    /**
     * background and strokecolor hold resolved colour ints. style can only come from XML because
     * nothing else assigns it.
     */
    private int background, cornerRadius, strokecolor, strokewidth, style;
    private GradientDrawable drawable;
    private float topLeft_Radius;
    private float topRight_Radius;
    private float bottomRight_Radius;
    private float bottomLeft_Radius;

    public CanvasL(Context context) {
        this(context, null);
    }

    @SuppressLint("ResourceAsColor")
    public CanvasL(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When attrs is null, as with the one-argument constructor, every read below falls back to
        // its default. recycle must come after the last read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RectView);
        background = array.getColor(R.styleable.RectView_back_ground, ContextCompat.getColor(context, R.color.background));
        cornerRadius = array.getInt(R.styleable.RectView_corner_radius, 10);
        style = array.getInt(R.styleable.RectView_corner_style, 0);
        strokecolor = array.getColor(R.styleable.RectView_stroke_color, ContextCompat.getColor(context, R.color.background));
        strokewidth = array.getInt(R.styleable.RectView_stroke_width, 4);
        topLeft_Radius = array.getFloat(R.styleable.RectView_corner_Radius1, 10);
        topRight_Radius = array.getFloat(R.styleable.RectView_corner_Radius2, 10);
        bottomRight_Radius = array.getFloat(R.styleable.RectView_corner_Radius3, 10);
        bottomLeft_Radius = array.getFloat(R.styleable.RectView_corner_Radius4, 10);
        array.recycle();
        // Created before initview because initview uses it straight away.
        drawable = new GradientDrawable();
        initview();
    }

    /**
     * Takes a colour resource id, not a colour int; ContextCompat does the lookup.
     */
    public void setbackground(int color) {
        background = ContextCompat.getColor(getContext(), color);
        initview();
    }

    public void setbackground(int color, int radius) {
        background = ContextCompat.getColor(getContext(), color);
        cornerRadius = radius;
        initview();
    }

    /**
     * The four radii apply only under style 2 or 3; in styles 0 and 1 they are stored for nothing.
     */
    public void setbackground(int color, float radius1, float radius2, float radius3, float radius4) {
        background = ContextCompat.getColor(getContext(), color);
        topLeft_Radius = radius1;
        topRight_Radius = radius2;
        bottomRight_Radius = radius3;
        bottomLeft_Radius = radius4;
        initview();
    }

    public void setstroke(int color, int width) {
        strokecolor = ContextCompat.getColor(getContext(), color);
        strokewidth = width;
        initview();
    }

    /**
     * The int radius here reaches the drawable only in style 1, the one style that shows both a
     * uniform radius and a stroke.
     */
    public void setstroke(int radius, int color, int width) {
        cornerRadius = radius;
        strokecolor = ContextCompat.getColor(getContext(), color);
        strokewidth = width;
        initview();
    }

    public void setstroke(int color, int width, float radius1, float radius2, float radius3, float radius4) {
        strokecolor = ContextCompat.getColor(getContext(), color);
        strokewidth = width;
        topLeft_Radius = radius1;
        topRight_Radius = radius2;
        bottomRight_Radius = radius3;
        bottomLeft_Radius = radius4;
        initview();
    }

    // Each corner takes an x and a y radius
    private float[] Radius() {
        // Order matters: top-left, top-right, bottom-right, bottom-left. For example, radii of 0,
        // 0, 15, 15 round only the bottom edge.
        return new float[]{topLeft_Radius, topLeft_Radius, topRight_Radius, topRight_Radius,
                bottomRight_Radius, bottomRight_Radius, bottomLeft_Radius, bottomLeft_Radius};
    }

    // style: 0 uniform corners, 1 uniform corners with stroke, 2 per-corner radii, 3 per-corner radii with stroke
    private void initview() {
        // No default branch, so a style other than 0 to 3 gives no corner radius and no stroke,
        // just the colour.
        switch (style) {
            case 0:
                drawable.setCornerRadius(cornerRadius);
                break;
            case 1:
                drawable.setStroke(strokewidth, strokecolor);
                drawable.setCornerRadius(cornerRadius);
                break;
            case 2:
                drawable.setCornerRadii(Radius());
                break;
            case 3:
                drawable.setStroke(strokewidth, strokecolor);
                drawable.setCornerRadii(Radius());
                break;
        }
        drawable.setColor(background);
        // 0 is LINEAR_GRADIENT; with one solid colour this is a flat fill.
        drawable.setGradientType(0);
        setBackground(drawable);
    }

}
