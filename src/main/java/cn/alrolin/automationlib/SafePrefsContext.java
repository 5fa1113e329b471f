/*
 * Wraps a Context so that a preferences lookup that throws IllegalStateException yields a
 * NoOpSharedPreferences instead of failing the caller; every other call goes to the wrapped
 * context.
 */
package cn.alrolin.automationlib;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public final class SafePrefsContext extends ContextWrapper {

    public SafePrefsContext(Context context) {
        super(context);
    }

    @Override
    public final SharedPreferences getSharedPreferences(String name, int mode) {
        try {
            return super.getSharedPreferences(name, mode);
        } catch (IllegalStateException e) {
            return new NoOpSharedPreferences();
        }
    }
}
