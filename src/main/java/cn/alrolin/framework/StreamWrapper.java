/*
 * Wraps a multipart request body so that its upload passes through a ProgressSink. Length and
 * media type come from the wrapped body unchanged.
 */
package cn.alrolin.framework;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

public final class StreamWrapper extends RequestBody {
    public final RequestBody delegate;

    public BufferedSink sink;

    @Override
    public final long contentLength() throws IOException {
        return this.delegate.contentLength();
    }

    @Override
    public final MediaType contentType() {
        return this.delegate.contentType();
    }

    @Override
    public final void writeTo(final BufferedSink bufferedSink) throws IOException {
        // Each write (a retry or redirect sends the body again) gets its own buffered sink.
        ProgressSink progressSink = new ProgressSink(this,
            bufferedSink);
        this.sink = Okio.buffer(progressSink);
        this.delegate.writeTo(this.sink);
        // The delegate writes into an okio buffer, so flush is needed to push the last bytes
        // through ProgressSink to the network sink.
        this.sink.flush();

    }


    public StreamWrapper(MultipartBody body) {
        this.delegate = body;
    }

}
