/*
 * Runs a blocking OkHttp call, storing the response text or the IOException message in result[0].
 */
package cn.alrolin.framework

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

class SyncRequestTask(
    val runner: JsHttpBridge, val request: Request, val result: Array<String?>
) : Runnable {
    override fun run() {
        try {
            val builder = OkHttpClient.Builder()
            val timeout = runner.timeout
            if (timeout > 0) builder.connectTimeout(timeout.toLong(), TimeUnit.SECONDS)
            // The timeout is cleared once read, so it applies to this request only.
            runner.timeout = 0 // reset
            result[0] = builder.build().newCall(request).execute().body!!.string()
        } catch (e: IOException) {
            e.printStackTrace()
            result[0] = e.message
        }
    }
}
