/*
 * Writes the runner's reply to resume, or its failure, to the app's debug log; nothing else acts
 * on either outcome.
 */
package logging;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/** Logs the remote runner's answer to "resume". */
public final class ResumeLogObserver implements SingleObserver<Object> {
    /**
     * The subscription is neither kept nor cancelled.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(Object result) {
        AppLogger.log("resume result:" + result);
    }

    @Override
    public void onError(Throwable e) {
        AppLogger.log("resume error:" + e);
    }
}
