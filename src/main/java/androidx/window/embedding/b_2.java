package androidx.window.embedding;

import binder.BinderHolder;

import android.app.Activity;
import android.os.IBinder;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Predicate whose test depends on a. With 0 it checks an Activity against the Set in b. With 1 or
 * any other value it matches a ListenerHolder whose listener is b.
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
            case 0:
                return EmbeddingAdapter.a((Set) operand, (Activity) obj);
            case 1:
                BinderHolder.ListenerHolder holder = (BinderHolder.ListenerHolder) obj;
                IBinder currentBinder = BinderHolder.binder;
                // This is a reference comparison, so an equal but distinct listener object does
                // not match.
                if (holder.listener != ((BinderHolder.ReceivedListener) operand)) {
                    z = false;
                }
                return z;
            default:
                BinderHolder.ListenerHolder holder2 = (BinderHolder.ListenerHolder) obj;
                IBinder currentBinder2 = BinderHolder.binder;
                if (holder2.listener != ((BinderHolder.DeadListener) operand)) {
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
