package cn.alrolin.framework;

/**
 * Recorded gesture data kept by GestureInfo per pointer id.
 */
public final class Gestures {

    /**
     * What GestureInfo stores for one pointer of a copied gesture.
     */
    public static final class GestureData {
    }
}
