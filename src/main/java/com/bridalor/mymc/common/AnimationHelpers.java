package com.bridalor.mymc.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelpers
{
    public static TranslateAnimation makeAnimation(final View container, final int fromMargin, final int toMargin, final float displayDensity)
    {
        // The vertical shift is from minus to, in pixels, e.g. from 0 to -50 dips at density 2
        // moves down by 100 px.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, dipsToPixels(fromMargin - toMargin, displayDensity));
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation)
            {
                container.clearAnimation();
                // since the move/hide animations are relative and the actual margin
                // is unchanged, if we just leave things like that the container would
                // animate back after this method finishes executing. so we hard-code
                // the margin that we should end up with
                setBottomMargin(container, toMargin, displayDensity);
            }
        });

        return animation;
    }

    public static void setBottomMargin(View view, int bottomMarginInDips, float displayDensity)
    {
        // Casting throws if the parent does not use MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        layoutParams.bottomMargin = dipsToPixels(bottomMarginInDips, displayDensity);
        view.requestLayout();
    }

    public static int dipsToPixels(int dips, float displayDensity)
    {
        // Adding 0.5 rounds to the nearest pixel: 15 dips at density 1.5 gives 22.5, stored as 23.
        return (int)(dips * displayDensity + 0.5f);
    }
}
