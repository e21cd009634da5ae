/*
 * TextView whose size comes from a custom float attribute scaled by ScaleConfig.baseSize, so text
 * sizes follow one shared scale.
 */
package com.example.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.videolist.ResourceIds;

import display.ScaleConfig;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray customAttrs = context.obtainStyledAttributes(attrs, ResourceIds.styleableIds, 0, 0);
            // Attribute index 0 defaults to 30; the size in dp is baseSize × value / 1000, so a
            // baseSize of 600 with the default gives 18dp. Without attrs the inherited size is
            // kept.
            float textSize = customAttrs.getFloat(0, 30.0f);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, ScaleConfig.baseSize * textSize / 1000.0f);
            customAttrs.recycle();
        }
    }
}
