package cn.alrolin.framework;

public final class StreamWrapper extends t2.a0_2 {
    public final t2.a0_2 delegate;

    public e3.q_2 encoder;

    @Override
    public final long a() {
        return this.delegate.a();
    }

    @Override
    public final t2.s_2 b() {
        return this.delegate.b();
    }

    @Override
    public final void c(final e3.f_2 bufferedSink) {
        if (this.encoder == null) {
            ProgressSink progressSink = new ProgressSink(this,
                bufferedSink);
            this.encoder = new e3.q_2(progressSink);
        }
        this.delegate.c(this.encoder);
        this.encoder.flush();

    }


    public StreamWrapper(t2.t_2 body) {
        this.delegate = body;
    }

}
