package wgq.riz.wua;

import android.content.Context;

/**
 * Stand-in for a third-party SDK's entry point that MainActivity calls at start: it does nothing.
 */
public class ifzfbvb {
    public static void wpskdmql(Context context) {
    }
}
