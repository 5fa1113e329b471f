package action;

/**
 * The button a click step presses; code is what task files store.
 */
public enum ClickButton {
    left_click(0);

    public final int code;

    ClickButton(int code) {
        this.code = code;
    }
}
