/*
 * Flow layout: onMeasure and onLayout walk the non-GONE children with the same wrapping rule, so
 * positions match the measured size.
 */
package com.example.mylibrary.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (the call screens' tag labels) out left to right in rows, starting a new row
 * when the next child would not fit in the width.
 */
public class VMViewGroup extends ViewGroup {
    /**
     * Raw pixels, not dp, used both between children in a row and between rows.
     */
    private static final int SPACING = 12;

    public VMViewGroup(Context context) {
        super(context);
    }

    public VMViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width never wraps, so all children go on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test lets a child wider than the row still get a row of its own instead of
            // an empty one. Example with maxWidth 100 and three 40-wide children: x goes 0, then
            // 52, then 104. The third child finds 52 + 40 = 92 ≤ 100 and stays; a fourth at 104
            // would wrap.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + SPACING;
                x = 0;
                rowHeight = 0;
            }
            x += w + SPACING;
            // Subtracting SPACING drops the trailing gap after the row's last child.
            width = Math.max(width, x - SPACING);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        width += getPaddingLeft() + getPaddingRight();
        // resolveSize caps the wanted size at an AT_MOST limit and takes an EXACTLY size as given.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is in this view's own coordinates, padding excluded, matching
        // onMeasure's maxWidth.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap test as onMeasure, shifted by the left padding.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + SPACING;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + SPACING;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
