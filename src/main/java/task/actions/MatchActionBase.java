package task.actions;

import cn.alrolin.framework.AETask;

/**
 * A condition item measured on each frame. update() stores the flags evaluate() finds; the item
 * holds when they meet the expected flags (condition) and have done so for confirmTime seconds.
 */
public abstract class MatchActionBase implements ActionResult {
    public int relation;
    /**
     * Flags the item must show: 1 found, 2 not found; for colour counts 256 more than, 512 at most,
     * 4 changed, 8 unchanged.
     */
    public int condition;
    public int resultFlags;
    public int itemState;
    /**
     * Seconds the flags must hold before the item passes; 0 or less (or unset) passes at once.
     */
    public double confirmTime;
    /**
     * After passing, the hold time starts again, so the item passes at most once per confirmTime.
     */
    public boolean resetTimeout;
    public long confirmedMillis;
    public long matchStart = -1;

    public abstract int evaluate(AETask task);

    public void update(AETask task) {
        resultFlags = evaluate(task);
        long now = System.currentTimeMillis();
        if ((resultFlags & condition) != 0) {
            if (matchStart < 0) matchStart = now;
            confirmedMillis = now - matchStart;
        } else {
            matchStart = -1;
            confirmedMillis = 0;
        }
    }

    @Override
    public boolean execute(AETask task) {
        boolean passed = (resultFlags & condition) != 0
                && (!(confirmTime > 0) || confirmedMillis >= confirmTime * 1000);
        itemState = passed ? 1 : 2;
        if (passed && resetTimeout) {
            matchStart = System.currentTimeMillis();
            confirmedMillis = 0;
        }
        return passed;
    }

    @Override
    public int getFailState() {
        return 2;
    }

    @Override
    public void reset() {
        resultFlags = 0;
        matchStart = -1;
        confirmedMillis = 0;
    }
}
