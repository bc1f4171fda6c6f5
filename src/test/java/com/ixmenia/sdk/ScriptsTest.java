/*
 * Checks FilterProcessor's image steps against a small 6x4 photo made in setUp. Contrast and
 * exposure at 0 must leave it unchanged, each flip code must undo itself, and rotation code 4 must
 * undo code 3. An activity that is only constructed serves as the context for RenderScript and
 * applyFlipRotate.
 */
package com.ixmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.ixmenia.script.ContrastScript;
import com.ixmenia.script.ExposureScript;
import com.ixmenia.sdk.filter.FilterProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the editor's image steps rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScriptsTest {

    private Activity activity;
    private Bitmap photo;

    @Before
    public void setUp() {
        // get() without setup() only constructs the activity, which is enough for a context.
        activity = Robolectric.buildActivity(Activity.class).get();
        photo = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 4; y++) {
                // Red is 40x, green 60y and blue 255 minus 10xy. For example, (5,3) is
                // rgb(200,180,105), so most flips and turns move colours visibly.
                photo.setPixel(x, y, Color.rgb(x * 40, y * 60, 255 - x * y * 10));
            }
        }
    }

    @Test
    public void contrastAndExposureAtZeroChangeNothing() {
        RenderScript rs = RenderScript.create(activity);
        Allocation in = Allocation.createFromBitmap(rs, photo);
        // The output allocation shares the input's type, so both steps write a 6x4 result.
        Allocation out = Allocation.createTyped(rs, in.getType());
        Bitmap result = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        assertTrue(FilterProcessor.applyContrast(new ContrastScript(rs), in, out, result, 0).sameAs(photo));
        // Blackening the result first ensures the exposure check cannot pass on pixels left over
        // from the contrast step.
        result.eraseColor(Color.BLACK);
        assertTrue(FilterProcessor.applyExposure(new ExposureScript(rs), in, out, result, 0).sameAs(photo));
    }

    @Test
    public void flippingTwiceGivesThePhotoBack() {
        // Flip codes 1 and 2 must each change the photo once and restore it when applied twice.
        for (int flip = 1; flip <= 2; flip++) {
            Bitmap once = FilterProcessor.applyFlipRotate(activity, photo, flip);
            assertFalse(once.sameAs(photo));
            assertTrue(FilterProcessor.applyFlipRotate(activity, once, flip).sameAs(photo));
        }
    }

    @Test
    public void rotatingSwapsTheSizeAndRightUndoesLeft() {
        // Code 3 turns left: the photo becomes 4x6 and top-right (5,0) moves to (0,0). Code 4 then
        // restores the original.
        Bitmap left = FilterProcessor.applyFlipRotate(activity, photo, 3);
        assertEquals(4, left.getWidth());
        assertEquals(6, left.getHeight());
        assertEquals(photo.getPixel(5, 0), left.getPixel(0, 0));
        assertTrue(FilterProcessor.applyFlipRotate(activity, left, 4).sameAs(photo));
    }
}
