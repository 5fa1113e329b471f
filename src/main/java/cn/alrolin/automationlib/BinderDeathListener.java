/*
 * Logs when the Shizuku binder dies and takes no other recovery step.
 */
package cn.alrolin.automationlib;

import rikka.shizuku.Shizuku;

import logging.AppLogger;

public final class BinderDeathListener implements Shizuku.OnBinderDeadListener {
    @Override
    public final void onBinderDead() {
        AppLogger.log("Binder dead");
    }
}
