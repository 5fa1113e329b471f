package androidx.activity.result;

/**
 * Project helper that R8 placed in this package: string concatenation through a builder.
 */
public final class c_2 {
    public static String c(StringBuilder builder, String a, String b) {
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }
}
