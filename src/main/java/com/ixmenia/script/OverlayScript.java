package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Looks each colour up in a colour table (LUT). The overlay is n cells high and n * n wide: n
 * tiles of n by n side by side, the tile picked by blue, the column in it by red, the row by
 * green, each channel in n steps from 0 to 255. The cell there is the colour that takes its place;
 * colours between the steps are interpolated from the eight nearest cells.
 */
public class OverlayScript extends PixelScript {

    private Allocation overlay;

    public OverlayScript(RenderScript rs) {
        super(rs);
    }

    public void setOverlay(Allocation overlay) {
        this.overlay = overlay;
    }

    public void apply(Allocation in, Allocation out) {
        int n = overlay.getType().getY();
        byte[] lut = cells(overlay);
        byte[] c = cells(in);
        int[] low = new int[3];
        float[] t = new float[3];
        for (int i = 0; i < c.length; i += 4) {
            int alpha = value(c[i + 3]);
            if (alpha == 0) {
                continue;
            }
            for (int k = 0; k < 3; k++) {
                float step = Math.min(value(c[i + k]) * (n - 1f) / alpha, n - 1f);
                low[k] = Math.min((int) step, n - 2);
                t[k] = step - low[k];
            }
            float[] rgb = new float[3];
            for (int corner = 0; corner < 8; corner++) {
                float weight = 1;
                int[] at = new int[3];
                for (int k = 0; k < 3; k++) {
                    int up = (corner >> k) & 1;
                    at[k] = low[k] + up;
                    weight *= up == 1 ? t[k] : 1 - t[k];
                }
                int cell = (at[1] * n * n + at[2] * n + at[0]) * 4;
                for (int k = 0; k < 3; k++) {
                    rgb[k] += weight * value(lut[cell + k]);
                }
            }
            for (int k = 0; k < 3; k++) {
                c[i + k] = clamp(rgb[k] * alpha / 255f, alpha);
            }
        }
        out.copyFrom(c);
    }
}
