/*
 * Stand-in for the floating-window library's flags (no registry serves the library in the form
 * this app calls). A window class returns them from getFlags(id).
 */
package wei.mark.standout.constants;

public class StandOutFlags {
    /** A drag on the window's body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;
    /** The window is kept on the screen: a drag past an edge stops at it. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 1;
    /** The window may be hidden and shown again from its notification. */
    public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 2;
    /** No focus frame is drawn around the window. */
    public static final int FLAG_WINDOW_FOCUS_INDICATOR_DISABLE = 1 << 3;
}
