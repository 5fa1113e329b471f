package cn.alrolin.framework.base;

import cn.alrolin.framework.AETask;
import cn.alrolin.ltlibrary.IoUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

/**
 * A variable holding a random number between min and max (both included), rounded to decimals
 * places; reset draws a new one.
 */
public final class RandomVariable extends AEVariable {
    private static final Random RANDOM = new Random();
    public final double min;
    public final double max;
    public final int decimals;

    public RandomVariable(double min, double max, int decimals) {
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
        this.decimals = Math.max(decimals, 0);
        setDefaultValue(draw());
    }

    public String draw() {
        double step = Math.pow(10, -decimals);
        long steps = (long) Math.floor((max - min) / step + 1e-9);
        double value = min + step * (steps > 0 ? (long) (RANDOM.nextDouble() * (steps + 1)) : 0);
        return IoUtils.formatNumber(BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue());
    }

    @Override
    public void reset(AETask task) {
        currentValue = draw();
        if (persistent) {
            task.localStore.values.put(key, currentValue);
        }
    }
}
