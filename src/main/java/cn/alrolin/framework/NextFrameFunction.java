package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;

import org.opencv.core.Mat;

public final class NextFrameFunction implements com.quickjs.JavaVoidCallback {
    public final TaskHost taskHost;

    public NextFrameFunction(TaskHost taskHost) {
        this.taskHost = taskHost;
    }

    @Override
    public final void invokeVoid(JSObject receiver, JSArray args) {
        AETask task = taskHost.task;
        if (task == null) {
            return;
        }
        if (task.useJsScript) {
            // In JS mode this waits while state is 2. Whoever changes state must call notify on
            // lock, or this thread never wakes. An interrupt is logged and the wait goes on.
            synchronized (task.lock) {
                while (task.state == 2) {
                    try {
                        task.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            // A failed capture is only logged, and the caches below are reset anyway.
            task.captureFrame();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        if (task.refreshNodes) {
            task.rootNode = task.screenCapturer.getRootNode();
        }
        // Clears the per-frame caches so later lookups rebuild them from the new frame and node
        // tree, then counts one more loop.
        task.bitmap = null;
        task.nodeWrapper = null;
        task.detectionsValid = false;
        task.loopCount++;
        Mat mat = task.frame;
        if (mat != null) {
            mat.empty();
        }
    }
}
