package cn.alrolin.framework

import com.quickjs.JSArray
import com.quickjs.JSObject
import com.quickjs.JSValue
import cn.alrolin.ltlibrary.AppUtils
import jsbridge.ResponseToJs
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Exposes a fetch call to QuickJS scripts. It returns a plain object shaped like a settled
 * promise, not a live JS promise.
 */
class FetchFunction(val context: com.quickjs.JSContext) : com.quickjs.a0_2 {
    override fun a_6(receiver: JSObject, args: JSArray): Any? {
        val url = args.W(0)
        // Options are read only when exactly two arguments are passed. Any other count builds the
        // request from the URL alone.
        val request: t2.x_2 = if (args.Y() == 2) {
            val option = args.V(1)
            val requestBuilder = t2.x_2.a_2()
            requestBuilder.e(url)
            // 请求方法
            val method = if (option.k("method")) option.v("method") else "GET"
            // 请求头
            var contentType = "application/x-www-form-urlencoded"
            if (option.k("headers")) {
                val headers = option.m(JSValue.a_2.JS_OBJECT, "headers") as JSObject
                for (key in headers.t()) {
                    val value = headers.v(key)
                    requestBuilder.a(key, value)
                    if (key.trim().equals("Content-Type", ignoreCase = true)) {
                        contentType = value.trim().lowercase(Locale.getDefault())
                    }
                }
            }
            // 请求体
            if (option.k("body")) {
                val body = option.m(JSValue.a_2.UNKNOWN, "body")
                val requestBody: t2.a0_2
                // The body must match the content type. Form and multipart bodies must be JS
                // objects whose d() yields [key, value] pairs, and a JSON body must already be a
                // string.
                if (contentType.contains("x-www-form-urlencoded")) {
                    val data = body as JSObject
                    val formBuilder = t2.n_2.a_2()
                    val names = data.d() as JSArray
                    for (n in 0 until names.Y()) {
                        val entry = names.R(JSValue.a_2.JS_ARRAY, n) as? JSArray
                        formBuilder.a(entry!!.W(0), entry.W(1))
                    }
                    requestBody = t2.n_2(formBuilder.a, formBuilder.b)
                } else if (contentType.contains("json")) {
                    val data = body as String
                    val mediaType: t2.s_2 = t2.s_2.a_2.b("application/json;charset=utf-8")
                    requestBody = t2.a0_2.a_2.a(data, mediaType)
                } else { // multipart
                    val data = body as JSObject
                    val multipartBuilder = t2.t_2.a_2()
                    val names = data.d() as JSArray
                    val mediaType = t2.t_2.g
                    multipartBuilder.d(mediaType)
                    for (n in 0 until names.Y()) {
                        val entry = names.R(JSValue.a_2.JS_ARRAY, n) as? JSArray
                        val key = entry!!.W(0)
                        val type = entry.X(1)
                        // A string value becomes a text part. Any other value is read as an object
                        // with name and path, and the file at path is sent as octet-stream.
                        if (type == JSValue.a_2.STRING) {
                            multipartBuilder.a(key, entry.W(1))
                        } else {
                            val obj = entry.V(1)
                            val name = obj.v("name")
                            val path = obj.v("path")
                            val fileBody = t2.y_2(File(path), t2.s_2.a_2.b("application/octet-stream"))
                            multipartBuilder.b(key, name, fileBody)
                        }
                    }
                    requestBody = StreamWrapper(multipartBuilder.c())
                }
                // The method is applied only here, together with the body.
                requestBuilder.d(method, requestBody)
            }
            requestBuilder.b()
        } else {
            val requestBuilder = t2.x_2.a_2()
            requestBuilder.e(url)
            requestBuilder.b()
        }
        val clientBuilder = t2.u_2.a_2()
        clientBuilder.u = u2.c_2.b(90, TimeUnit.SECONDS)
        return try {
            // Failures from this point on, including the cast, are turned into a rejected result
            // instead of being thrown into the script engine.
            val response = AppUtils.callOnMainThread(SwitchedCallback(0, clientBuilder, request)) as t2.b0_2
            val converter = ResponseToJs(response)
            val result = JSObject(context)
            converter.writeTo(result)
            val promise = JSObject(context)
            promise.O("PromiseResult", result)
            // P takes the value first and the key second, the reverse of O.
            promise.P("fulfilled", "PromiseState")
            promise
        } catch (e: Exception) {
            e.printStackTrace()
            val error = JSObject(context)
            error.P(e.message, "message") // "message" 是 JS 的标准错误消息字段
            // One stack frame per line, each ending with a newline.
            error.P(e.stackTrace.joinToString(separator = "") { "$it\n" }, "stack")
            val promise = JSObject(context)
            promise.O("PromiseResult", error)
            promise.P("rejected", "PromiseState")
            promise
        }
    }
}
