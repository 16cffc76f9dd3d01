package vrj.p.l.rzb;

/**
 * Stand-in for a third-party SDK's entry point that MainActivity calls at start: it does nothing.
 */
public class gq {
    public static void zd() {
    }
}
