/*
 * Builds rounded, outlined key backgrounds that change color while pressed, plus a flat backdrop
 * for the popup.
 */
package com.lanmevia.sdk.activity.keypad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.lanmevia.sdk.activity.utils.DisplayUtils;

/**
 * Key and popup backgrounds; a pressed key is drawn darker than a normal one.
 */
final class KeypadDrawables
{
    private KeypadDrawables()
    {
    }

    static Drawable digitBackground(Context context)
    {
        return keyBackground(context, Color.parseColor("#f4f6f8"), Color.parseColor("#b8c2cc"));
    }

    static Drawable functionBackground(Context context)
    {
        return keyBackground(context, Color.parseColor("#c9d1d9"), Color.parseColor("#7d8995"));
    }

    /**
     * A new drawable on each call, so no two popups share one.
     */
    static Drawable popupBackground()
    {
        return new ColorDrawable(Color.parseColor("#66000000"));
    }

    private static Drawable keyBackground(Context context, int normal, int pressed)
    {
        StateListDrawable states = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so the pressed state must come
        // before the empty catch-all.
        states.addState(new int[] { android.R.attr.state_pressed }, key(context, pressed));
        states.addState(new int[] {}, key(context, normal));
        return states;
    }

    private static Drawable key(Context context, int color)
    {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        // 4 dp corners; at density 2.0 that is 8 px.
        gd.setCornerRadius(DisplayUtils.dpToPx(context, 4));
        // A 1 dp outline, in the same dark color on every key.
        gd.setStroke(DisplayUtils.dpToPx(context, 1), Color.parseColor("#212a37"));
        return gd;
    }
}
