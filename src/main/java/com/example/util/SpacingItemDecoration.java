/*
 * Gives every RecyclerView item the same gap on all four sides, converted once from dp to pixels.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context, int dp) {
        // Rounds to the nearest pixel: 8 dp at density 2.75 is 22.0, and adding 0.5 before the int
        // cast gives 22.
        this.spacing = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets of neighbouring items add up, so the gap between two items is twice this
        // spacing.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
