package androidx.activity.result;

/**
 * Project helper that R8 placed in this package: string concatenation.
 */
public final class d_2 {
    public static String c(String a, String b) {
        return a + b;
    }
}
