package com.zallero.crowdcontrol.webharvest.util;

/**
 * The proxy in the form that the RPA capability builder takes.
 */
public class ProxyInfoRpaInternal extends ProxyInfo {

    public ProxyInfoRpaInternal(String host, String port, String username, String password) {
        super(host, port, username, password);
    }
}
