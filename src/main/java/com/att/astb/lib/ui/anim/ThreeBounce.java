/*
 * Draws three circles in a row that grow and shrink one after another. onCreateChild supplies
 * three Bounce sprites and onChildCreated staggers their start delays. onBoundsChange lays the
 * sprites out across a square clipped from the drawable bounds.
 */
package com.att.astb.lib.ui.anim;

import android.animation.ValueAnimator;
import android.graphics.Rect;

public class ThreeBounce extends SpriteContainer {

    @Override public Sprite[] onCreateChild() {
        return new Sprite[]{
                new Bounce(),
                new Bounce(),
                new Bounce()
        };
    }

    @Override public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        bounds = clipSquare(bounds);

        int width = bounds.width();
        // Each circle is circleSize * 2, a quarter of the width, and the left edges sit at 0, 1/3
        // and 2/3 of the width. For width 240 and centerY 120: circleSize is 30, circles are 60
        // wide at left offsets 0, 80 and 160, and each spans 90 to 150 vertically. The last circle
        // ends at 220, inside 240.
        int circleSize = width / 8;
        int consumerHeight = bounds.centerY();

        int lowerTop = consumerHeight - circleSize;
        int lowerBottom = consumerHeight + circleSize;

        for (int i = 0; i < getChildCount(); i++) {
            int thisLeft = bounds.left + width * i / 3;
            int thisRight = bounds.left + width * i / 3 + circleSize * 2;

            getChildAt(i).setDrawBounds(thisLeft, lowerTop, thisRight, lowerBottom);
        }
    }

    @Override public void onChildCreated(Sprite... children) {
        super.onChildCreated(children);
        // The first child keeps no delay, so the pulses start at 0, 160 and 320 ms and travel left
        // to right.
        children[1].setAnimationDelay(160);
        children[2].setAnimationDelay(320);
    }

    public class Bounce extends CircleSprite {

        public Bounce() {
            // Starts at scale 0 so the circle is invisible until its animation runs.
            setScale(0);
        }

        @Override public ValueAnimator onCreateAnimation() {
            // Keyframe fractions of the 1400 ms cycle: scale rises from 0 to 1 by 40%, falls back
            // to 0 at 80%, and stays 0 until the cycle ends.
            float[] scaleFloats = new float[]{0, 0.4f, 0.8f, 1};
            return new SpriteAnimatorBuilder(this).
                    scale(scaleFloats, 0f, 1f, 0f, 0f).
                    duration(1400).
                    easeInOut(scaleFloats).
                    build();
        }
    }
}
