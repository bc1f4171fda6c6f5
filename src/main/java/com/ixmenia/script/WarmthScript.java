/*
 * Tints an image by adding the set red, green and blue amounts to every cell. The work is done on
 * a copy of in, which is then written to out; alpha is left as it is.
 */
package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/** Adds the given amounts (0..255) to red, green and blue. */
public class WarmthScript extends PixelScript {

    private int red;
    private int green;
    private int blue;

    public WarmthScript(RenderScript rs) {
        super(rs);
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void apply(Allocation in, Allocation out) {
        int[] add = {red, green, blue};
        byte[] c = cells(in);
        for (int i = 0; i < c.length; i += 4) {
            int alpha = value(c[i + 3]);
            for (int k = 0; k < 3; k++) {
                // The amount is scaled by alpha / 255 so the colour stays premultiplied: red 40 on
                // a cell with alpha 128 adds about 20.
                c[i + k] = clamp(value(c[i + k]) + add[k] * alpha / 255f, alpha);
            }
        }
        out.copyFrom(c);
    }
}
