package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/** Moves each colour away from mid-grey (positive contrast) or towards it (negative); 0 keeps it. */
public class ContrastScript extends PixelScript {

    private float contrast;

    public ContrastScript(RenderScript rs) {
        super(rs);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void apply(Allocation in, Allocation out) {
        // Factor 1 at 0; about 0.17 at -180 and 5.6 at 180.
        float factor = 259f * (contrast + 255f) / (255f * (259f - contrast));
        byte[] c = cells(in);
        for (int i = 0; i < c.length; i += 4) {
            int alpha = value(c[i + 3]);
            for (int k = i; k < i + 3; k++) {
                c[k] = clamp((value(c[k]) - alpha / 2f) * factor + alpha / 2f, alpha);
            }
        }
        out.copyFrom(c);
    }
}
