/*
 * Scales each colour's distance from its cell's weighted grey by 1 + saturation / 100. The work is
 * done on a copy of in, which is then written to out.
 */
package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/** Moves each colour away from the cell's grey (positive saturation) or towards it; -100 is grey, 0 keeps it. */
public class SaturationScript extends PixelScript {

    private float saturation;

    public SaturationScript(RenderScript rs) {
        super(rs);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void apply(Allocation in, Allocation out) {
        // A saturation of -100 gives factor 0, so every colour becomes grey. A saturation of 50
        // gives 1.5: red 200 with grey 100 becomes 250, capped at the cell's alpha.
        float factor = 1f + saturation / 100f;
        byte[] c = cells(in);
        for (int i = 0; i < c.length; i += 4) {
            int alpha = value(c[i + 3]);
            float grey = 0.299f * value(c[i]) + 0.587f * value(c[i + 1]) + 0.114f * value(c[i + 2]);
            for (int k = i; k < i + 3; k++) {
                c[k] = clamp(grey + (value(c[k]) - grey) * factor, alpha);
            }
        }
        out.copyFrom(c);
    }
}
