/*
 * Forwards each write unchanged to the delegate and, while contentLength is still zero, copies in
 * the wrapped body's length.
 */
package cn.alrolin.framework

import okio.Buffer
import okio.ForwardingSink
import okio.Sink

class ProgressSink : ForwardingSink {
    var contentLength: Long = 0
    val body: StreamWrapper

    constructor(body: StreamWrapper, delegate: Sink) : super(delegate) {
        this.body = body
    }

    override fun write(source: Buffer, byteCount: Long) {
        delegate.write(source, byteCount)
        if (contentLength == 0L) contentLength = body.contentLength()
    }
}
