package cn.alrolin.automationlib;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**服务器主机名验证*/
public final class ApiHostnameVerifier implements HostnameVerifier {

	@Override
	public final boolean verify(final String hostname, final SSLSession session) {
		// The CD-key query (CdKeyQueryTask) goes to the vendor's host through the same client.
		return hostname.endsWith("app-host.example") || hostname.endsWith("vendor.example");
	}
}
