package com.ixmenia.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Lays the map (a frame) over the image, stretched to its size: cell (x, y) takes the map's cell
 * (x / scaleX, y / scaleY) drawn over it, so the map's opaque parts cover the image and its
 * transparent parts let it show.
 */
public class DisplacementScript extends PixelScript {

    private Allocation displacementMap;
    private float scaleX;
    private float scaleY;
    private int mapWidth;
    private int mapHeight;

    public DisplacementScript(RenderScript rs) {
        super(rs);
    }

    public void setDisplacementMap(Allocation displacementMap) {
        this.displacementMap = displacementMap;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setMapWidth(int mapWidth) {
        this.mapWidth = mapWidth;
    }

    public void setMapHeight(int mapHeight) {
        this.mapHeight = mapHeight;
    }

    public void apply(Allocation in, Allocation out) {
        int width = in.getType().getX();
        byte[] map = cells(displacementMap);
        byte[] c = cells(in);
        for (int i = 0; i < c.length; i += 4) {
            int mx = Math.min((int) (i / 4 % width / scaleX), mapWidth - 1);
            int my = Math.min((int) (i / 4 / width / scaleY), mapHeight - 1);
            int m = (my * mapWidth + mx) * 4;
            float keep = 1 - value(map[m + 3]) / 255f;
            for (int k = 0; k < 4; k++) {
                c[i + k] = clamp(value(map[m + k]) + value(c[i + k]) * keep, 255);
            }
        }
        out.copyFrom(c);
    }
}
