/* Stand-in for the RenderScript support library's Element: only U8_4, four unsigned bytes a cell (an ARGB_8888 pixel as R, G, B, A). */
package android.support.v8.renderscript;

public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
