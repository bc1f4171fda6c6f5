/*
 * Sharpens by pushing each colour away from the matching cell of blurredInput. blurredInput must
 * be set before apply and must hold as many cells as in, because both arrays are read with the
 * same index.
 */
package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/** Unsharp mask: each colour moves away from its blurred value by amount times the difference. */
public class SharpenScript extends PixelScript {

    private Allocation blurredInput;
    private float amount;

    public SharpenScript(RenderScript rs) {
        super(rs);
    }

    public void setBlurredInput(Allocation blurredInput) {
        this.blurredInput = blurredInput;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void apply(Allocation in, Allocation out) {
        byte[] c = cells(in);
        byte[] blurred = cells(blurredInput);
        for (int i = 0; i < c.length; i += 4) {
            int alpha = value(c[i + 3]);
            for (int k = i; k < i + 3; k++) {
                // With amount 1, a colour of 120 over a blurred 100 becomes 140; the result is
                // kept between 0 and the cell's alpha.
                c[k] = clamp(value(c[k]) + amount * (value(c[k]) - value(blurred[k])), alpha);
            }
        }
        out.copyFrom(c);
    }
}
