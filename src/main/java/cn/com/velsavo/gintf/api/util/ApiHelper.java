/*
 * Builds a Hessian client proxy for a remote service. It first sends one probe request to the
 * service URL so an unreachable server fails here. It then configures a proxy factory and casts
 * the proxy it returns to the requested interface.
 */
package cn.com.velsavo.gintf.api.util;

import com.caucho.hessian.client.HessianProxyFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApiHelper {

	@SuppressWarnings("unchecked")
	public static <T> T createClient(String serviceUrl,Class<T> serviceClass,ClassLoader apiClassLoader) throws IOException, MalformedURLException{
		// A malformed URL or a failed probe request is thrown to the caller.
		T client = null;
		try {
			URL url = new URL(serviceUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(50000);
			// Reading the response code forces the probe request to run. The code itself is
			// discarded, so any HTTP status passes the probe.
			con.getResponseCode();
			con.disconnect();

			HessianProxyFactory factory = new HessianProxyFactory();

			factory.setDebug(true);
			factory.setReadTimeout(50000L);
			factory.setHessian2Reply(false);

			client = (T) factory.create(serviceClass, serviceUrl,apiClassLoader);

		} catch (MalformedURLException e) {

			e.printStackTrace();
			throw e;
		} catch (IOException e) {

			e.printStackTrace();
			throw e;
		}

		return client;
	}
}
