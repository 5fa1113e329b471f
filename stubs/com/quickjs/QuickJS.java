package com.quickjs;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;

import java.io.Closeable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the quickjs-android binding's QuickJS runtime (with the app's interrupt
 * additions), over Rhino (interpreted, ES6): the binding's JNI libraries are built for
 * Android only and do not load here.
 *
 * One thread at a time runs in a runtime (a lock; a call from another thread waits for it). The
 * thread that made the runtime owns it; postEventQueue queues a Runnable for it. Queued Runnables
 * (setTimeout, Worker messages, view clicks) run at safe points while a script of the runtime runs
 * (every thousand or so instructions and on entering a Java callback), and otherwise on the
 * owner's Looper when it loops. At the same safe points an interrupt set from another thread
 * (quickJSNative._setInterrupt, once _setInterruptHandler is on) or the closing of the runtime
 * ends the script with an error that the script cannot catch; executeBytecode, executeScript and
 * call then throw a RuntimeException whose message is "InternalError: interrupted".
 */
public class QuickJS implements Closeable {
    static final String INTERRUPTED = "InternalError: interrupted";

    /** Every open context by its handle. */
    public static final Map<Long, JSContext> sContextMap = new ConcurrentHashMap<>();
    /** Number for the next worker runtime's thread name. */
    public static int sId;

    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, QuickJS> runtimes = new ConcurrentHashMap<>();
    private static final Engine ENGINE = new Engine();
    /** The runtimes that run on this thread, innermost first. */
    private static final ThreadLocal<ArrayDeque<QuickJS>> active = ThreadLocal.withInitial(ArrayDeque::new);

    /** The runtime handle. */
    public final long runtimePtr;
    /** The native interface of the binding (contexts, interrupts). */
    public final QuickJSNative quickJSNative = new QuickJSNative();

    final CopyOnWriteArrayList<JSContext> contexts = new CopyOnWriteArrayList<>();
    volatile boolean released;
    private volatile boolean interruptible;
    private volatile boolean interrupted;
    private final ReentrantLock lock = new ReentrantLock();
    private final ArrayDeque<Runnable> events = new ArrayDeque<>();
    private boolean draining;
    private final Thread owner;
    private final Handler handler;
    private final HandlerThread thread;
    private final Runnable drainOnLooper = this::drainOnLooper;

    /** A runtime owned by the calling thread; its queue also runs on that thread's Looper, if any. */
    public static QuickJS createRuntime() {
        return new QuickJS(null);
    }

    /** A runtime owned by the thread; closing the runtime quits the thread. */
    public QuickJS(HandlerThread thread) {
        this.thread = thread;
        this.owner = thread != null ? thread : Thread.currentThread();
        Looper looper = thread != null ? thread.getLooper() : Looper.myLooper();
        this.handler = looper != null ? new Handler(looper) : null;
        this.runtimePtr = handles.incrementAndGet();
        runtimes.put(runtimePtr, this);
    }

    /**
     * Queues the runnable for this runtime without waiting; runs it at once when called on the
     * owner thread or from inside the runtime. Dropped once the runtime is closed.
     */
    public void postEventQueue(Runnable runnable) {
        if (released) return;
        if (lock.isHeldByCurrentThread() || Thread.currentThread() == owner) {
            runnable.run();
            return;
        }
        synchronized (events) {
            events.add(runnable);
        }
        if (handler != null) handler.post(drainOnLooper);
    }

    /** Closes every context of the runtime and releases it; a running script stops. Idempotent. */
    @Override
    public void close() {
        if (released) return;
        released = true;
        lock.lock();
        try {
            for (JSContext context : new ArrayList<>(contexts)) {
                context.close();
            }
            synchronized (events) {
                events.clear();
            }
        } finally {
            lock.unlock();
        }
        runtimes.remove(runtimePtr);
        if (handler != null) handler.removeCallbacks(drainOnLooper);
        if (thread != null) thread.quit();
    }

    interface Body<T> {
        T run(Context cx);
    }

    /** Runs body in this runtime on the calling thread (waiting while another thread runs in it). */
    <T> T enter(Body<T> body) {
        lock.lock();
        ArrayDeque<QuickJS> stack = active.get();
        Context cx = ENGINE.enterContext();
        stack.push(this);
        try {
            return body.run(cx);
        } finally {
            stack.pop();
            Context.exit();
            boolean outermost = lock.getHoldCount() == 1;
            lock.unlock();
            if (outermost && handler != null && !released && hasEvents()) handler.post(drainOnLooper);
        }
    }

    /**
     * Runs JS code: as enter, and errors leave as the callers expect. Outermost, an interrupt
     * becomes a RuntimeException "InternalError: interrupted" and a JS error a RuntimeException
     * with its message and stack; inside a running script both go on unchanged.
     */
    <T> T execute(Body<T> body) {
        try {
            return enter(body);
        } catch (Interrupted e) {
            if (active.get().isEmpty()) throw new RuntimeException(INTERRUPTED);
            throw e;
        } catch (RhinoException e) {
            if (!active.get().isEmpty()) throw e;
            String stack = e.getScriptStackTrace();
            throw new RuntimeException(stack.isEmpty() ? e.details() : e.details() + "\n" + stack, e);
        }
    }

    /** A safe point of a script running in this runtime: interrupt check, then queued events. */
    void safePoint() {
        if (released || (interruptible && interrupted)) throw new Interrupted();
        if (!draining && lock.isHeldByCurrentThread() && hasEvents()) drain();
    }

    private boolean hasEvents() {
        synchronized (events) {
            return !events.isEmpty();
        }
    }

    /** Runs the queued events; the lock is held. A failing event is reported and the next runs. */
    private void drain() {
        if (draining) return;
        draining = true;
        try {
            while (!released) {
                Runnable event;
                synchronized (events) {
                    event = events.poll();
                }
                if (event == null) break;
                try {
                    event.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            draining = false;
        }
    }

    /** On the owner's Looper: runs the queue unless a script runs (it runs the queue itself). */
    private void drainOnLooper() {
        if (released || !lock.tryLock()) return;
        try {
            drain();
        } finally {
            lock.unlock();
        }
    }

    /** The binding's native interface, as the app calls it (handles in, handles out). */
    public static final class QuickJSNative {
        /** A handle for a new context of the runtime. */
        public long _createContext(long runtimePtr) {
            return handles.incrementAndGet();
        }

        /** Lets _setInterrupt stop the runtime's scripts. */
        public void _setInterruptHandler(long runtimePtr) {
            QuickJS runtime = runtimes.get(runtimePtr);
            if (runtime != null) runtime.interruptible = true;
        }

        /** From any thread: the script running in the runtime stops at its next safe point. */
        public void _setInterrupt(long runtimePtr, long contextPtr) {
            QuickJS runtime = runtimes.get(runtimePtr);
            if (runtime != null) runtime.interrupted = true;
        }
    }

    /** Thrown at a safe point to end an interrupted script; Rhino lets no catch or finally see it. */
    static final class Interrupted extends Error {
        Interrupted() {
            super(INTERRUPTED);
        }
    }

    /** Interpreted Rhino contexts that call back at safe points. */
    static final class Engine extends ContextFactory {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setInterpretedMode(true);
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setInstructionObserverThreshold(1000);
            return cx;
        }

        @Override
        protected void observeInstructionCount(Context cx, int instructionCount) {
            QuickJS runtime = active.get().peek();
            if (runtime != null) runtime.safePoint();
        }
    }
}
