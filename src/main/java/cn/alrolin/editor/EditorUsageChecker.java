package cn.alrolin.editor;

/**
 * Tells whether an item still refers to a script asset, so the asset can be kept or removed.
 */
public interface EditorUsageChecker {
    boolean checkColorUseage(String id);

    boolean checkImageUseage(String id);

    boolean checkVariableUseage(String id);

    boolean useModel();
}
