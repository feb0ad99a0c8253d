package com.velvitra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that dims while pressed, so a tap shows on a plain image.
 */
public class LightImageButton extends ImageButton {

    public LightImageButton(Context context) {
        super(context);
    }

    public LightImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? 0.5f : 1f);
    }
}
