// Stand-in written for this project, replacing the library PageIndicatorView (com.rd),
// with only the members the app calls.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, the current page's dot drawn in a stronger colour.
 * The radius is in dp (default 6dp); dots are one radius apart.
 */
public class PageIndicatorView extends View {

    private static final int SELECTED = 0xFF616161;
    private static final int UNSELECTED = 0x55616161;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            requestLayout();
            invalidate();
        }
    };
    private ViewPager pager;
    private float radius = 6f;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // The attrs go only to View, so piv_ layout attributes such as a radius, colours or a
        // bound pager are ignored in this stub, unlike the library, which reads them.
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(listener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(listener);
        requestLayout();
        invalidate();
    }

    public float getRadius() {
        return radius;
    }

    /** @param radius dot radius in dp */
    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    private int count() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private float radiusPx() {
        return radius * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float r = radiusPx();
        int count = count();
        int width = (int) Math.ceil(count == 0 ? 0 : count * 2 * r + (count - 1) * r) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * r) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radiusPx();
        int count = count();
        int current = pager == null ? 0 : pager.getCurrentItem();
        float x = (getWidth() - (count * 3 * r - r)) / 2f + r;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? SELECTED : UNSELECTED);
            canvas.drawCircle(x + i * 3 * r, y, r, paint);
        }
    }
}
