/*
 * Sends a GET for the service_check path of the given host over plain HTTP, using a new default
 * OkHttp client, and returns the body as a string. The host is placed directly between the scheme
 * and the path, so it may include a port.
 */
package cn.alrolin.automationlib;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**检查服务地址是否可用*/
public final class ServiceCheckTask implements Callable<Object> {
	public final String host;

	public ServiceCheckTask(final String host) {
		this.host = host;
	}

	@Override
	public final Object call() throws IOException {
		final String url = "http://" + host + "/service_check";
		final Request.Builder builder = new Request.Builder();
		builder.url(url);
		final Request request = builder.build();
		final OkHttpClient client = new OkHttpClient();
		return client.newCall(request).execute().body().string();
	}
}
