/*
 * Builds an OkHttp client that trusts only one certificate, which is embedded as PEM text, and
 * uses it to post an activation-key check as a form. createClient loads the certificate into an
 * empty in-memory key store, builds trust managers from that store, and pairs the TLS socket
 * factory with ApiHostnameVerifier. postVerify creates a new client on every call and returns the
 * raw response body, which its caller parses as JSON.
 */
package cn.alrolin.automationlib;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;

/**请求API的网络客户端*/
public final class ApiClient {
	
	/**只信任内置证书的网络请求客户端，失败时返回null*/
	public static OkHttpClient createClient() {
		final OkHttpClient client;
		// The PEM text is written into an Okio buffer so that CertificateFactory can read it as an
		// input stream.
		final Buffer buffer = new Buffer();
		buffer.writeUtf8("-----BEGIN CERTIFICATE-----\n" +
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
		final InputStream certInput = buffer.inputStream();
		try {
			final CertificateFactory factory = CertificateFactory.getInstance("X.509");
			final KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store, so the only trusted entry is the one
			// added below under alias "0".
			keyStore.load(null);
			keyStore.setCertificateEntry("0", factory.generateCertificate(certInput));
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			final TrustManagerFactory trustManagerFactory = TrustManagerFactory.
					getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			// The first trust manager is cast to X509TrustManager and passed to OkHttp along with
			// the socket factory, because the builder needs both.
			final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			sslContext.init(null, trustManagers, new SecureRandom());
			final OkHttpClient.Builder builder = new OkHttpClient.Builder();
			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
			builder.hostnameVerifier(new ApiHostnameVerifier());
			client = builder.build();
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
		return client;
	}

	/**验证激活码*/
	public static String postVerify(final String model, final String user, final String cdKey, final long lastCheckTime)
			throws IOException {
		final FormBody.Builder builder = new FormBody.Builder();
		builder.add("model", model);
		builder.add("device_id", user);
		builder.add("cdkey", cdKey);
		// device_time is the current Unix time in whole seconds, so 1,700,000,000,123 ms becomes
		// "1700000000". The time field carries lastCheckTime unchanged as decimal text.
		builder.add("device_time", String.valueOf(System.currentTimeMillis() / 1000));
		builder.add("time", String.valueOf(lastCheckTime));
		final FormBody body = builder.build();
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url("https://api.app-host.example/app/verify_check2.php");
		requestBuilder.method("POST", body);
		final Request request = requestBuilder.build();
		final OkHttpClient client = createClient();
		// execute blocks the calling thread, so Android requires this to run off the main thread.
		// The body is read fully as a string, and an IOException propagates to the caller.
		return client.newCall(request).execute().body().string();
	}
}
