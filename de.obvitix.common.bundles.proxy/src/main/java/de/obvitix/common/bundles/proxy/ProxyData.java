/*
 * Plain mutable holder for one proxy configuration: a system-proxy switch, an own host and port, a
 * PAC file, a PEM file, authentication data and a user agent, each paired with a boolean flag. The
 * flags are independent, and nothing here stops several from being true at once. Besides these
 * settings it carries a ProxySelector and a Proxy that are only stored and returned. The copy
 * constructor copies the settings but not those two objects.
 */
package de.obvitix.common.bundles.proxy;

import java.net.Proxy;
import java.net.ProxySelector;

public class ProxyData {

	/**
	 * This is the only flag that starts true, so a fresh instance means "use the system proxy"
	 * until a caller changes it.
	 */
	private boolean useSystemProxy = true;

	private boolean useOwnProxy = false;
	private String proxyHost = null;
	/**
	 * Stays 0 until set; setProxyPort stores any int without a range check.
	 */
	private int proxyPort = 0;

	private boolean useAutoConfig = false;
	private String proxyPacFile = null;

	private boolean useCertificate = false;
	private String proxyPemFile = null;

	private boolean useAuth = false;
	private String authDomain = null;
	private String authUserName = null;
 	private String authPassword = null;

 	private boolean useUserAgent = false;
 	private String userAgent = null;
 	
 	/**
 	 * This field and proxy are left out of the copy constructor, so a copy starts with both null.
 	 */
 	private ProxySelector proxySelector;
 	private Proxy proxy;
	
	public ProxyData() {
	}
	
	/**
	 * Copies every setting field by assignment. The String values are immutable, so sharing them
	 * between the copies is harmless. Passing null throws a NullPointerException on the first
	 * read.
	 */
	public ProxyData(ProxyData data) {
		this.useSystemProxy = data.useSystemProxy;
		this.useOwnProxy = data.useOwnProxy;
		this.proxyHost = data.proxyHost;
		this.proxyPort = data.proxyPort;
		this.useAutoConfig = data.useAutoConfig;
		this.proxyPacFile = data.proxyPacFile;
		this.useCertificate = data.useCertificate;
		this.proxyPemFile = data.proxyPemFile;
		this.useAuth = data.useAuth;
		this.authDomain = data.authDomain;
		this.authUserName = data.authUserName;
		this.authPassword = data.authPassword;

		this.useUserAgent = data.useUserAgent;
		this.userAgent = data.userAgent;
	}
	
	
	public boolean isUseSystemProxy() {
		return useSystemProxy;
	}

	public void setUseSystemProxy(boolean useSystemProxy) {
		this.useSystemProxy = useSystemProxy;
	}

	public boolean isUseOwnProxy() {
		return useOwnProxy;
	}

	public void setUseOwnProxy(boolean useOwnProxy) {
		this.useOwnProxy = useOwnProxy;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public boolean isUseAutoConfig() {
		return useAutoConfig;
	}

	public void setUseAutoConfig(boolean useAutoConfig) {
		this.useAutoConfig = useAutoConfig;
	}

	public String getProxyPacFile() {
		return proxyPacFile;
	}

	public void setProxyPacFile(String proxyPacFile) {
		this.proxyPacFile = proxyPacFile;
	}

	public boolean isUseCertificate() {
		return useCertificate;
	}

	public void setUseCertificate(boolean useCertificate) {
		this.useCertificate = useCertificate;
	}

	public String getProxyPemFile() {
		return proxyPemFile;
	}

	public void setProxyPemFile(String proxyPemFile) {
		this.proxyPemFile = proxyPemFile;
	}

	public boolean isUseAuth() {
		return useAuth;
	}

	public void setUseAuth(boolean useAuth) {
		this.useAuth = useAuth;
	}

	public String getAuthDomain() {
		return authDomain;
	}

	public void setAuthDomain(String authDomain) {
		this.authDomain = authDomain;
	}

	public String getAuthUserName() {
		return authUserName;
	}

	public void setAuthUserName(String authUserName) {
		this.authUserName = authUserName;
	}

	public String getAuthPassword() {
		return authPassword;
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	public boolean isUseUserAgent() {
		return useUserAgent;
	}

	public void setUseUserAgent(boolean useUserAgent) {
		this.useUserAgent = useUserAgent;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public ProxySelector getProxySelector() {
		return proxySelector;
	}

	public void setProxySelector(ProxySelector proxySelector) {
		this.proxySelector = proxySelector;
	}

	public Proxy getProxy() {
		return proxy;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}
}
