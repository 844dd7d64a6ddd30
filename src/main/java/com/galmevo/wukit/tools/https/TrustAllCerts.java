/*
 * Checks certificates by handing every call to the platform's default X509TrustManager, so chains
 * are judged against the system trust store.
 */
package com.galmevo.wukit.tools.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认证书校验的 TrustManager
 */
public class TrustAllCerts implements X509TrustManager {

	/**
	 * Resolved once for each instance, when it is constructed.
	 */
	private final X509TrustManager platformTrustManager = platformTrustManager();

	/**
	 * Initialising the factory with a null KeyStore loads the default trust store; the first
	 * X509TrustManager it yields is used, and an IllegalStateException is thrown if none exists or
	 * setup fails.
	 */
	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(
					TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No default X509TrustManager");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platformTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// The delegate throws CertificateException when the server chain does not verify.
		platformTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrustManager.getAcceptedIssuers();
	}

}
