/*
 * Holds proxy type, host, port, auth flag and credentials, built only through Builder. loadConfig
 * fills a Builder from a JFace PreferenceStore file named by OdsPropertyConsts and returns null if
 * that file fails to load.
 */
package oms.ods.download;

import android.util.Log;

import java.io.IOException;

import oms.ods.OdsLog;
import oms.ods.res.OdsPropertyConsts;

import org.eclipse.jface.preference.PreferenceStore;

public class ProxyConfig {
	private static final String TAG = "ProxyConfig";

	private int proxyType;
	private String host;
	private int port;
	private boolean needAuth;
	private String userName;
	private String password;

	public int getProxyType() {
		return proxyType;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isNeedAuth() {
		return needAuth;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	private ProxyConfig(Builder builder) {
		proxyType = builder.proxyType;
		host = builder.host;
		port = builder.port;
		needAuth = builder.needAuth;
		userName = builder.userName;
		password = builder.password;
	}

	public static ProxyConfig loadConfig() {
		OdsLog.i(TAG, OdsPropertyConsts.OdsPropertiesName);
		PreferenceStore ps = new PreferenceStore(
				OdsPropertyConsts.OdsPropertiesName);
		Builder builder = null;
		try {
			ps.load();
			// The default is set after load, so a file without default.ProxyType yields type 1.
			// Unset int keys such as the port read as 0, and default.ProxyNeedAuth counts as
			// enabled for any nonzero value.
			ps.setDefault("default.ProxyType", 1);
			builder = new Builder().type(ps.getInt("default.ProxyType"))
					.host(ps.getString("default.ProxyHost"))
					.port(ps.getInt("default.ProxyPort"))
					.auth(ps.getInt("default.ProxyNeedAuth") != 0)
					.user(ps.getString(("default.ProxyUserName")))
					.password(ps.getString("default.ProxyPassword"));

		} catch (IOException e) {
			Log.e(TAG, e);
		}
		return builder == null ? null : builder.build();
	}

	/**
	 * Each setter returns the builder for chaining. build copies the current values into a new
	 * ProxyConfig, so changing the builder afterwards leaves earlier configs unaffected.
	 */
	public static class Builder {

		private int proxyType;
		private String host;
		private int port;
		private boolean needAuth;
		private String userName;
		private String password;

		/**
		 * Seeds only the type; all other fields stay at their Java defaults until their setters
		 * run.
		 */
		public Builder(int proxyType) {
			this.proxyType = proxyType;
		}

		public Builder() {
		}

		public ProxyConfig build() {
			return new ProxyConfig(this);
		}

		public Builder type(int proxyType) {
			this.proxyType = proxyType;
			return this;
		}

		public Builder host(String host) {
			this.host = host;
			return this;
		}

		public Builder port(int port) {
			this.port = port;
			return this;
		}

		public Builder auth(boolean auth) {
			this.needAuth = auth;
			return this;
		}

		public Builder user(String user) {
			this.userName = user;
			return this;
		}

		public Builder password(String password) {
			this.password = password;
			return this;
		}

	}
}
