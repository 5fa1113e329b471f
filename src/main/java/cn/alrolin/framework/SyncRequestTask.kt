package cn.alrolin.framework

import java.io.IOException
import java.util.concurrent.TimeUnit

class SyncRequestTask(
    val runner: JsHttpBridge, val request: t2.x_2, val result: Array<String?>
) : Runnable {
    override fun run() {
        try {
            val builder = t2.u_2.a_2()
            val timeout = runner.timeout
            if (timeout > 0) builder.u = u2.c_2.b(timeout.toLong(), TimeUnit.SECONDS)
            // The timeout covers a single request and is cleared so the next request does not
            // inherit it.
            runner.timeout = 0 // reset
            result[0] = t2.u_2(builder).a(request).a().n.m()
        } catch (e: IOException) {
            e.printStackTrace()
            result[0] = e.message
        }
    }
}
