package cn.alrolin.automationlib;

import e3.e_2$a;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**请求API的网络客户端*/
public final class ApiClient {
	
	/**只信任内置证书的网络请求客户端，失败时返回null*/
	public static t2.u_2 createClient() {
		final t2.u_2 client;
		final e3.e_2 buffer = new e3.e_2();
		buffer.R("-----BEGIN CERTIFICATE-----\n" +
				"MIIDCzCCAfOgAwIBAgIUZ5949oI9xQES9PpfgeJyK8LaQ4gwDQYJKoZIhvcNAQEL\n" +
				"BQAwFDESMBAGA1UEAwwJbG9jYWxob3N0MCAXDTI0MTEyMDEwMTU0NloYDzIxMjQx\n" +
				"MDI3MTAxNTQ2WjAUMRIwEAYDVQQDDAlsb2NhbGhvc3QwggEiMA0GCSqGSIb3DQEB\n" +
				"AQUAA4IBDwAwggEKAoIBAQDIyCp7JPO8iqemW6lDY82jnwtvi9OfvLWiaDmyJjmL\n" +
				"vuxhlUP/xvTO0jRjTflhSUuef3JFaqGTA71Ika9lazR0QyI1c6CXTujsWJdnZFpy\n" +
				"BxqcIjwO8Tl0YcXBROAByRZy2wbT3EM5sffSzBx5Jsi5JY5F3Uc59Bvsz7mFfhs9\n" +
				"mU/OhMzAbJ6SPqqdGFngCezU92/fF/i6pQCBucP0iu2OA+hVI8eJS/ydWf74P6NO\n" +
				"cvGhejIoSM9x7zyi1DOc2oVOBQMK+klZhm/Fzmq6oixBnCDovms+SAvWWSuHi7EA\n" +
				"PjxUTtuHSAq/jgWfLcqoJURd40dVCxQvj1TumEazJPLXAgMBAAGjUzBRMB0GA1Ud\n" +
				"DgQWBBQqwR0kdaEQEOWXc7PuVFZGqI5iWDAfBgNVHSMEGDAWgBQqwR0kdaEQEOWX\n" +
				"c7PuVFZGqI5iWDAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQCq\n" +
				"bwHlCHP/EdwD3WLXm1BZ+vjkQUxleaI9he+IYM326xKVSaR4nJhmjPbQ8ewBeliD\n" +
				"xEo5/YrrtsCvCe6nzIPfTq8HyZTPnbI2RTJyJvFH7YoYkga6EITmkKTkSVKfzNMA\n" +
				"ZKxNZeRLFr9jlDckZY7VSwYF5TKvmECFDHEbfWEyhkt8pDeEog5eQeBLeDZ8soZi\n" +
				"USWsUbb4/41IfTuZPF5PdQuBNRrOp90+O0QPjT5dHfImRZQUk8vip69a8Y3cEO3T\n" +
				"d+cRIq1uG706AvI718XG7x41aiZb9XwD7XRo4qoDpI1v6/1rJ5gQp4idpVWGMZlc\n" +
				"tMO8xNqLEKxZNRyA7+Fg\n" +
				"-----END CERTIFICATE-----\n");
		final e_2$a certInput = new e_2$a(buffer);
		try {
			final CertificateFactory factory = CertificateFactory.getInstance("X.509");
			final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null);
			keyStore.setCertificateEntry("0", factory.generateCertificate(certInput));
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			final TrustManagerFactory trustManagerFactory = TrustManagerFactory.
					getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			sslContext.init(null, trustManagers, new SecureRandom());
			final t2.u_2.a_2 builder = new t2.u_2.a_2();
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			builder.a(sslSocketFactory);
			builder.q = new ApiHostnameVerifier();
			client = new t2.u_2(builder);
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		return client;
	}

	/**验证激活码*/
	public static String postVerify(final String model, final String user, final String cdKey, final long lastCheckTime)
			throws IOException {
		final t2.n_2.a_2 builder = new t2.n_2.a_2();
		builder.a("model", model);
		builder.a("device_id", user);
		builder.a("cdkey", cdKey);
		builder.a("device_time", String.valueOf(System.currentTimeMillis() / 1000));
		builder.a("time", String.valueOf(lastCheckTime));
		final t2.n_2 body = new t2.n_2(builder.a, builder.b);
		final t2.x_2.a_2 requestBuilder = new t2.x_2.a_2();
		requestBuilder.e("https://api.app-host.example/app/verify_check2.php");
		requestBuilder.d("POST", body);
		final t2.x_2 request = requestBuilder.b();
		final t2.u_2 client = createClient();
		return client.a(request).a().n.m();
	}
}
