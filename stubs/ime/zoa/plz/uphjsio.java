package ime.zoa.plz;

import android.content.Context;

/**
 * Stand-in for a third-party SDK's entry points that MainActivity calls at start: they do nothing.
 */
public class uphjsio {
    public static void yobnidhc(Context context) {
    }

    public static void cyekbzhk(Context context) {
    }

    public static void fgexpuoy(Context context) {
    }
}
