package ad;

import java.util.concurrent.Callable;

/**
 * Stand-in for the daily ad refresh from the ad server. There is no ad server here: the answer is
 * always "no new ad" (false), without any network call.
 */
public final class AdFetchTask implements Callable<Object> {
    public final AdLoader loader;

    public AdFetchTask(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public Object call() {
        return Boolean.FALSE;
    }
}
