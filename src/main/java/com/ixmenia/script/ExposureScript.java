package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/** Maps each colour level through the mapping table (levels 0..255, entries clamped). */
public class ExposureScript extends PixelScript {

    private int exposure;
    private int[] mapping;

    public ExposureScript(RenderScript rs) {
        super(rs);
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public void setMapping(int[] mapping) {
        this.mapping = mapping;
    }

    public void apply(Allocation in, Allocation out) {
        byte[] c = cells(in);
        for (int i = 0; i < c.length; i += 4) {
            int alpha = value(c[i + 3]);
            if (alpha == 0) {
                continue;
            }
            for (int k = i; k < i + 3; k++) {
                // The table is for straight colours, so the cell's alpha comes off and goes back on.
                int level = Math.min(255, value(c[k]) * 255 / alpha);
                c[k] = clamp(Math.max(0, Math.min(255, mapping[level])) * alpha / 255f, alpha);
            }
        }
        out.copyFrom(c);
    }
}
