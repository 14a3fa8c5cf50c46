// Stand-in for the PagerBullet library, which no registry here serves: a ViewPager that draws a
// row of bullets at its foot, one for each page, the current one in the active colour.
package com.robohorse.pagerbullet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PagerBullet extends ViewPager {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int activeColor = Color.DKGRAY;
    private int inactiveColor = Color.LTGRAY;

    public PagerBullet(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    public void setIndicatorTintColorScheme(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getAdapter() == null) return;
        int count = getAdapter().getCount();
        float step = radius * 3;
        float x = getScrollX() + (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() - radius * 3;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == getCurrentItem() ? activeColor : inactiveColor);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
