/*
 * Loads a drawable resource and tints it with a colour resource resolved through the given
 * context.
 */
package com.belmeza.alvetec.camera.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * View helpers of the deposit camera.
 */
public class VIPViewUtils
{
    /**
     * The drawable tinted with the colour; it is mutated, so other users of the drawable keep
     * their colours.
     */
    public static Drawable getTintedDrawable(Context context,int drawableId,int colorId)
    {
        Drawable drawable = ContextCompat.getDrawable(context,drawableId).mutate();
        // The colour is resolved for the context's theme, then applied as the tint of this one
        // mutated copy.
        drawable.setTint(ContextCompat.getColor(context,colorId));
        return drawable;
    }
}
