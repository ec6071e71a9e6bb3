/*
 * Zooms the image on measure so that it fills the view's width whenever the view is relatively
 * wider than the image, and sets the zoom limits around that fill scale.
 */
package com.milero.app.ragereader;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class AutoFitImageView extends PhotoView {

    public AutoFitImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getDrawable() == null) {
            return;
        }
        // Both ratios are width over height. The intrinsic size gives the image's natural shape,
        // and the measure spec gives the view's allotted shape.
        float viewAspectRatio = (1.0f * MeasureSpec.getSize(widthMeasureSpec)) / MeasureSpec.getSize(heightMeasureSpec);
        float drawableAspectRatio = (1.0f * getDrawable().getIntrinsicWidth()) / getDrawable().getIntrinsicHeight();

        // Example: a 1080x1920 view (0.5625) with a 500x2000 image (0.25) gives 2.25. PhotoView's
        // default fit-center then leaves side margins, and scaling by 2.25 widens the image to the
        // view's width.
        float relativeAspectRatio = viewAspectRatio / drawableAspectRatio;

        // Images that are relatively wider than the view already fill the width at scale 1 and
        // keep PhotoView's default limits. In the example above, this branch sets max 5.0625,
        // medium 2.25, min 1.5 and a current scale of 2.25, anchored at the top-left without
        // animation.
        if (relativeAspectRatio > 1.0f) {
            setMaximumScale(2.25f * relativeAspectRatio);
            setMediumScale(relativeAspectRatio);
            setMinimumScale(relativeAspectRatio / 1.5f);
            setScale(relativeAspectRatio, 0, 0, false);
        }
    }
}
