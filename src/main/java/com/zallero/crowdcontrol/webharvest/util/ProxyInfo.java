/*
 * Immutable proxy settings, all kept as strings. WebHarvestUtil.getProxyInfo builds them from the
 * proxyHost, proxyPort, proxyUsername and proxyPassword context variables.
 */
package com.zallero.crowdcontrol.webharvest.util;

/**
 * The proxy that the browser goes through.
 */
public class ProxyInfo {

    private final String host;
    /**
     * The port is not parsed, and it is null when proxyPort is unset. The credentials may be null
     * the same way.
     */
    private final String port;
    private final String username;
    private final String password;

    public ProxyInfo(String host, String port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
