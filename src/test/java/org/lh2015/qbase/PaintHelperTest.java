/*
 * Checks that PaintHelper.setTypeface gives a paint from createPaint a typeface with both the
 * family and the style passed in. The family name is read from Robolectric's typeface shadow and
 * the style from the typeface itself.
 */
package org.lh2015.qbase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paint settings that native whiteboard code makes through the helpers. */
@RunWith(RobolectricTestRunner.class)
public class PaintHelperTest {
    @Test
    public void setTypefaceTakesTheFamilyAndTheStyle() {
        Paint paint = PaintHelper.createPaint();
        PaintHelper.setTypeface(paint, "serif", Typeface.BOLD);
        assertEquals("serif", shadowOf(paint.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(Typeface.BOLD, paint.getTypeface().getStyle());
    }
}
