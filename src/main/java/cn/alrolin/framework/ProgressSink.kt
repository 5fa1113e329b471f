package cn.alrolin.framework

class ProgressSink : e3.i_2 {
    var contentLength: Long = 0
    val body: StreamWrapper

    constructor(body: StreamWrapper, delegate: e3.u_2) : super(delegate) {
        this.body = body
    }

    override fun e(source: e3.e_2, byteCount: Long) {
        h.e(source, byteCount)
        // The length is read once, on the first write, and again only while it is still zero.
        if (contentLength == 0L) contentLength = body.a()
    }
}
