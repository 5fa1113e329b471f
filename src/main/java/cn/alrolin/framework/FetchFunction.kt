/*
 * Implements a fetch-like callback for a QuickJS context: it reads a URL and an optional options
 * object from the JS arguments and builds an OkHttp Request from them. It runs the request through
 * AppUtils.callOnMainThread with a SwitchedCallback and copies the response into a new JS object
 * with ResponseToJs. The outcome comes back as a plain object carrying PromiseState and
 * PromiseResult, so the script gets an already-settled value, not a pending promise.
 */
package cn.alrolin.framework

import com.quickjs.JSArray
import com.quickjs.JSObject
import com.quickjs.JSValue
import cn.alrolin.ltlibrary.AppUtils
import jsbridge.ResponseToJs
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

class FetchFunction(val context: com.quickjs.JSContext) : com.quickjs.JavaCallback {
    override fun invoke(receiver: JSObject, args: JSArray): Any? {
        val url = args.getString(0)
        // Options are read only when exactly two arguments are passed; with any other count the
        // request is a plain GET to url with no headers or body.
        val request: Request = if (args.length() == 2) {
            val option = args.getObject(1)
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            // 请求方法
            val method = if (option.contains("method")) option.getString("method") else "GET"
            // 请求头
            var contentType = "application/x-www-form-urlencoded"
            // contentType stays form-encoded unless a header key matches Content-Type
            // case-insensitively. If several keys match, the last one read wins, trimmed and
            // lowercased, so ' Application/JSON ' becomes 'application/json'.
            if (option.contains("headers")) {
                val headers = option.get(JSValue.TYPE.JS_OBJECT, "headers") as JSObject
                for (key in headers.getKeys()) {
                    val value = headers.getString(key)
                    requestBuilder.addHeader(key, value)
                    if (key.trim().equals("Content-Type", ignoreCase = true)) {
                        contentType = value.trim().lowercase(Locale.getDefault())
                    }
                }
            }
            // 请求体
            if (option.contains("body")) {
                // The body is read untyped so each branch can cast it. A failed cast throws out of
                // invoke, because the request is built before the try block and so never becomes a
                // rejected result.
                val body = option.get(JSValue.TYPE.UNKNOWN, "body")
                // The encoding is chosen by substring, in this order: 'x-www-form-urlencoded'
                // picks a form body and 'json' picks a JSON body. Anything else, such as
                // multipart/form-data or text/plain, falls to multipart.
                val requestBody: RequestBody
                // The body must match the content type. Form and multipart bodies must be JS
                // objects whose entries() yields [key, value] pairs, and a JSON body must already be a
                // string.
                if (contentType.contains("x-www-form-urlencoded")) {
                    val data = body as JSObject
                    val formBuilder = FormBody.Builder()
                    val names = data.entries() as JSArray
                    for (n in 0 until names.length()) {
                        val entry = names.get(JSValue.TYPE.JS_ARRAY, n) as? JSArray
                        formBuilder.add(entry!!.getString(0), entry.getString(1))
                    }
                    requestBody = formBuilder.build()
                } else if (contentType.contains("json")) {
                    // The JSON text is sent as it is, with a fixed UTF-8 JSON media type, whatever
                    // charset the header named.
                    val data = body as String
                    val mediaType: MediaType = "application/json;charset=utf-8".toMediaType()
                    requestBody = data.toRequestBody(mediaType)
                } else { // multipart
                    val data = body as JSObject
                    val multipartBuilder = MultipartBody.Builder()
                    val names = data.entries() as JSArray
                    val mediaType = MultipartBody.FORM
                    multipartBuilder.setType(mediaType)
                    for (n in 0 until names.length()) {
                        val entry = names.get(JSValue.TYPE.JS_ARRAY, n) as? JSArray
                        val key = entry!!.getString(0)
                        // A string value becomes a plain form field. Any other value is read as an
                        // object whose name is the file name sent and whose path is the local file
                        // streamed as octet-stream.
                        val type = entry.getType(1)
                        if (type == JSValue.TYPE.STRING) {
                            multipartBuilder.addFormDataPart(key, entry.getString(1))
                        } else {
                            val obj = entry.getObject(1)
                            val name = obj.getString("name")
                            val path = obj.getString("path")
                            val fileBody = File(path).asRequestBody("application/octet-stream".toMediaType())
                            multipartBuilder.addFormDataPart(key, name, fileBody)
                        }
                    }
                    requestBody = StreamWrapper(multipartBuilder.build())
                }
                // The method is applied here together with the body, or below without one.
                requestBuilder.method(method, requestBody)
            } else {
                // Without a body only a method that needs one (POST, PUT, ...) sends an empty body.
                requestBuilder.method(method, if (HttpMethod.requiresRequestBody(method)) ByteArray(0).toRequestBody() else null)
            }
            requestBuilder.build()
        } else {
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            requestBuilder.build()
        }
        // A new client builder is made for each call, with a 90-second connect timeout, and is
        // passed to SwitchedCallback unbuilt.
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(90, TimeUnit.SECONDS)
        return try {
            // The result of callOnMainThread is cast to Response, so an exception, or a return
            // value of any other type, ends in the catch as a rejected result.
            val response = AppUtils.callOnMainThread(SwitchedCallback(0, clientBuilder, request)) as Response
            val converter = ResponseToJs(response)
            val result = JSObject(context)
            converter.writeTo(result)
            val promise = JSObject(context)
            promise.set("PromiseResult", result)
            promise.set("PromiseState", "fulfilled")
            promise
        } catch (e: Exception) {
            e.printStackTrace()
            val error = JSObject(context)
            error.set("message", e.message) // "message" 是 JS 的标准错误消息字段
            // Each stack frame is followed by its own newline, so the string ends with a line
            // break.
            error.set("stack", e.stackTrace.joinToString(separator = "") { "$it\n" })
            val promise = JSObject(context)
            promise.set("PromiseResult", error)
            promise.set("PromiseState", "rejected")
            promise
        }
    }
}
