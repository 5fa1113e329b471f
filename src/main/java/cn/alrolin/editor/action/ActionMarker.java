package cn.alrolin.editor.action;

/**
 * Marks actions that act on the device (taps, gestures, keys...), as opposed to those that only
 * compute or save values.
 */
public interface ActionMarker {
}
