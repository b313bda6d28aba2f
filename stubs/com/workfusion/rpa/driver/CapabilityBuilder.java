/*
 * Collects a browser session's settings through chained setters, and build() turns them into one
 * MutableCapabilities: browser name, an HTTP and SSL proxy of host:port, the three extra.* flags,
 * the custom keys, then the executor id as CapabilityContext JSON. Because the JSON is set after
 * the custom keys, it replaces any custom key of that name.
 */
package com.workfusion.rpa.driver;

import com.zallero.crowdcontrol.webharvest.util.ProxyInfoRpaInternal;
import com.workfusion.rpa.internal.browser.context.CapabilityContext;
import com.workfusion.utils.gson.GsonUtils;

import java.util.Map;

import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.remote.CapabilityType;

/**
 * Stand-in for the maker's RPA capability builder: the capabilities of a new browser session.
 */
public class CapabilityBuilder {

    private String browserType;
    private ProxyInfoRpaInternal proxyInfo;
    private Boolean startInPrivate;
    private Boolean blockImages;
    private Boolean maximizeOnStartup;
    private Map<String, Object> customCapabilities;
    private Map<String, String> executorId;
    private Map<String, Object> parentCapabilities;

    public CapabilityBuilder setBrowserType(String browserType) {
        this.browserType = browserType;
        return this;
    }

    public CapabilityBuilder setProxyInfo(ProxyInfoRpaInternal proxyInfo) {
        this.proxyInfo = proxyInfo;
        return this;
    }

    public CapabilityBuilder setStartInPrivate(Boolean startInPrivate) {
        this.startInPrivate = startInPrivate;
        return this;
    }

    public CapabilityBuilder setBlockImages(Boolean blockImages) {
        this.blockImages = blockImages;
        return this;
    }

    public CapabilityBuilder setMaximizeOnStartup(Boolean maximizeOnStartup) {
        this.maximizeOnStartup = maximizeOnStartup;
        return this;
    }

    public CapabilityBuilder setCustomCapabilities(Map<String, Object> customCapabilities) {
        this.customCapabilities = customCapabilities;
        return this;
    }

    public CapabilityBuilder setExecutorId(Map<String, String> executorId) {
        this.executorId = executorId;
        return this;
    }

    public CapabilityBuilder setParentCapabilities(Map<String, Object> parentCapabilities) {
        this.parentCapabilities = parentCapabilities;
        return this;
    }

    /**
     * Custom capabilities are set after the flags, so a custom one overrides a flag of the same key.
     */
    public MutableCapabilities build() {
        MutableCapabilities capabilities = new MutableCapabilities();
        capabilities.setCapability(CapabilityType.BROWSER_NAME, browserType);
        if (proxyInfo != null) {
            String hostAndPort = proxyInfo.getHost() + ":" + proxyInfo.getPort();
            capabilities.setCapability(CapabilityType.PROXY, new Proxy().setHttpProxy(hostAndPort).setSslProxy(hostAndPort));
        }
        capabilities.setCapability("extra.start.in.private", startInPrivate);
        capabilities.setCapability("extra.block.images", blockImages);
        capabilities.setCapability("extra.maximize.on.startup", maximizeOnStartup);
        if (customCapabilities != null) {
            customCapabilities.forEach(capabilities::setCapability);
        }
        capabilities.setCapability("extra.capabilities.context", GsonUtils.GSON.toJson(new CapabilityContext(executorId)));
        if (parentCapabilities != null) {
            capabilities.setCapability("extra.parent.browser.capabilities", parentCapabilities);
        }
        return capabilities;
    }
}
