/*
 * GridView that lays out every row at its full content height instead of scrolling itself, so it
 * can sit inside another scrolling container.
 */
package com.example.raha.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class RahaExpandedGridView extends GridView {
    public RahaExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableNestedScrolling();
    }

    private void disableNestedScrolling() {
        setNestedScrollingEnabled(false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large bound lets the grid measure all its rows. The value is shifted
        // right by 2 because a MeasureSpec keeps its mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Copying the measured height into the layout params keeps the parent's layout in step
        // with the expanded height.
        if (getLayoutParams() != null) {
            getLayoutParams().height = getMeasuredHeight();
        }
    }
}
