/*
 * Shows a grid RecyclerView whose column count follows the view's measured width. It reads the
 * columnWidth attribute from the layout once, installs a one-column GridLayoutManager, and on each
 * measure divides the measured width by the column width to set the span count. Without a positive
 * columnWidth the grid keeps its single column.
 */
package com.ralrilin.elrarex.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {

    private GridLayoutManager gridLayoutManager;

    private int columnWidth = -1;

    private String tag = "AutofitRecyclerView";

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            int[] attrsArray = {android.R.attr.columnWidth};
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);

            array.recycle();
        }

        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // For example, 1080 px wide with 300 px columns gives 3 spans, and a view narrower
            // than one column still gets 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    public void setReverseLayout(boolean reverse) {
        gridLayoutManager.setReverseLayout(reverse);
    }
}
