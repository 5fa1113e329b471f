package androidx.activity.result;

/**
 * Project helper that R8 placed in this package: string concatenation of three parts.
 */
public final class e_2 {
    public static String c(String a, String b, String c) {
        return a + b + c;
    }
}
