/*
 * Clips a LinearLayout's children to a rounded rectangle inside its padding. The corner radius and
 * which edges are rounded come from XML attributes. The constructor builds the eight-value radii
 * array once, and dispatchDraw applies it on every draw when the radius is positive. The view is
 * set to a software layer.
 */
package com.att.ui.uiobject;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.att.android.tablet.attmessages.R;
import com.att.logger.Logger2;

public class AttLinearLayout extends LinearLayout {
    public float cornerRadius;
    public float[] cornerRadii;

    public AttLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float[] radii;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.AttLinearLayout);
        // Attribute 0 is the radius. Its default of 0 turns clipping off entirely.
        this.cornerRadius = obtainStyledAttributes.getFloat(0, 0.0f);
        boolean roundBottom = obtainStyledAttributes.getBoolean(1, true);
        boolean roundTop = obtainStyledAttributes.getBoolean(2, true);
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, as
        // Path.addRoundRect reads them. Rounded top corners get 0.5 extra on y. For example,
        // radius 10 with both flags true gives {10, 10.5, 10, 10.5, 10, 10, 10, 10}.
        if (roundBottom && !roundTop) {
            float radius = this.cornerRadius;
            radii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, radius, radius, radius, radius};
        } else if (!roundBottom && roundTop) {
            float radius = this.cornerRadius;
            radii = new float[]{radius, radius + 0.5f, radius, radius + 0.5f, 0.0f, 0.0f, 0.0f, 0.0f};
        } else if (!roundBottom && !roundTop) {
            radii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        } else if (roundBottom && roundTop) {
            float radius = this.cornerRadius;
            radii = new float[]{radius, radius + 0.5f, radius, radius + 0.5f, radius, radius, radius, radius};
        } else {
            radii = null;
        }
        this.cornerRadii = radii;
        // The TypedArray is recycled only after all three attributes are read.
        obtainStyledAttributes.recycle();
    }

    @Override // android.view.ViewGroup
    public final void dispatchDraw(Canvas canvas) {
        try {
            // A radius of 0 or less skips the clip, even though a radii array was built.
            if (0.0f < this.cornerRadius) {
                Path path = new Path();
                // The clip uses the measured size less padding. Any exception is logged, and the
                // children are then drawn unclipped.
                path.addRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom()), this.cornerRadii, Path.Direction.CW);
                canvas.clipPath(path);
            }
        } catch (Exception e) {
            Logger2.errorTagged("AttLinearLayout", e);
        }
        super.dispatchDraw(canvas);
    }
}
