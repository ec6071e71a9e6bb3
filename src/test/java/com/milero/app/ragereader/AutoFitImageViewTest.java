/*
 * Measures an AutoFitImageView holding a blank bitmap at an exact 1080 by 1920 and checks the
 * scales it settles on, once for an image taller than the view's proportions and once for a wider
 * one.
 */
package com.milero.app.ragereader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tall image starts at the view's width, with its scales around it. */
@RunWith(RobolectricTestRunner.class)
public class AutoFitImageViewTest {
    /**
     * The drawable is set before measuring so that measuring has an image to fit.
     */
    private static AutoFitImageView measured(int imageWidth, int imageHeight) {
        AutoFitImageView view = new AutoFitImageView(MainApp.instance, null);
        view.setImageDrawable(new BitmapDrawable(MainApp.instance.getResources(),
                Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        return view;
    }

    @Test
    public void tallImageStartsScaledToTheWidth() {
        // The expected numbers fit this arithmetic: fitting the width gives 1080 / 500 = 2.16,
        // fitting the whole image gives 1920 / 2000 = 0.96, and 2.16 / 0.96 = 2.25; the minimum
        // 1.5 is its square root and the maximum 5.0625 its square.
        AutoFitImageView view = measured(500, 2000);
        assertEquals(2.25f, view.getScale(), 0.01f);
        assertEquals(1.5f, view.getMinimumScale(), 0.01f);
        assertEquals(2.25f, view.getMediumScale(), 0.01f);
        assertEquals(5.0625f, view.getMaximumScale(), 0.01f);
    }

    @Test
    public void wideImageKeepsTheDefaultScales() {
        // For 2000 by 500, fitting the whole image already fits the width (1080 / 2000 = 0.54
        // either way), so the scale stays 1 with a maximum of 3.
        AutoFitImageView view = measured(2000, 500);
        assertEquals(1f, view.getScale(), 0.01f);
        assertEquals(3f, view.getMaximumScale(), 0.01f);
    }
}
