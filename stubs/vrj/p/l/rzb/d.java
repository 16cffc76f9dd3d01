package vrj.p.l.rzb;

import android.content.Context;

/**
 * Stand-in for a third-party SDK's entry point that MainActivity calls at start: it does nothing.
 */
public class d {
    public static void j(Context context) {
    }
}
