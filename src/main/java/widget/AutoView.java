package widget;

/**
 * A floating window that a script built with AutoView. The windows still open when a task ends
 * are released through JSAutoView.views (ScriptEnvironment.releaseTimers).
 */
public interface AutoView {
    /** Takes the window and its views off the screen; it is not used again. */
    void release();
}
