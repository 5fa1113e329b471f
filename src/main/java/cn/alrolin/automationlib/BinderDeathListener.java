package cn.alrolin.automationlib;

import logging.AppLogger;

public final class BinderDeathListener implements a5.d_2.c_2 {
    @Override
    public final void a() {
        AppLogger.log("Binder dead");
    }
}
