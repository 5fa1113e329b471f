package cn.alrolin.automationlib;

import java.io.IOException;
import java.util.concurrent.Callable;

/**检查服务地址是否可用*/
public final class ServiceCheckTask implements Callable<Object> {
	public final String host;

	public ServiceCheckTask(final String host) {
		this.host = host;
	}

	@Override
	public final Object call() throws IOException {
		final String url = androidx.activity.result.d_2.c("http://" + host, "/service_check");
		final t2.x_2.a_2 builder = new t2.x_2.a_2();
		builder.e(url);
		final t2.x_2 request = builder.b();
		final t2.u_2 client = new t2.u_2();
		return client.a(request).a().n.m();
	}
}
