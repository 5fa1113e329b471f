package androidx.window.embedding;

import binder.BinderHolder;

import android.os.IBinder;

import java.util.function.Predicate;

import rikka.shizuku.Shizuku;

/**
 * Predicate whose test depends on a. With 1 or any other value it matches a ListenerHolder whose
 * listener is b. (Kind 0, an androidx.window activity-filter check, is dropped: the app uses no
 * activity embedding.)
 */
public final class b_2 implements Predicate {
    public final int a;
    public final Object b;

    @Override
    public final boolean test(Object obj) {
        int kind = this.a;
        Object operand = this.b;
        boolean z = true;
        switch (kind) {
            case 1:
                BinderHolder.ListenerHolder holder = (BinderHolder.ListenerHolder) obj;
                IBinder currentBinder = Shizuku.getBinder();
                // This is a reference comparison, so an equal but distinct listener object does
                // not match.
                if (holder.listener != ((Shizuku.OnBinderReceivedListener) operand)) {
                    z = false;
                }
                return z;
            default:
                BinderHolder.ListenerHolder holder2 = (BinderHolder.ListenerHolder) obj;
                IBinder currentBinder2 = Shizuku.getBinder();
                if (holder2.listener != ((Shizuku.OnBinderDeadListener) operand)) {
                    z = false;
                }
                return z;
        }
    }

    /**
     * The object comes first and the kind second, unlike the e_2 constructor.
     */
    public b_2(Object obj, int kind) {
        this.a = kind;
        this.b = obj;
    }
}
