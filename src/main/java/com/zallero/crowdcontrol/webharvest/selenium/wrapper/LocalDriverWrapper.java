package com.zallero.crowdcontrol.webharvest.selenium.wrapper;

import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverTimeStatistic;
import com.workfusion.rpa.driver.Driver;

import org.openqa.selenium.Capabilities;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.Proxy;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.CapabilityType;

/**
 * A driver whose browser starts on this machine: Chromium through chromedriver, for every browser
 * type. Universal and desktop sessions normally run on the RPA agent's Windows host, which is not
 * here, so the local Chromium serves them too.
 */
public class LocalDriverWrapper extends ChromeDriver implements Driver {

    private final MutableCapabilities requestedCapabilities;
    private final DriverInfo driverInfo;
    private final DriverTimeStatistic timeStatistic;

    public LocalDriverWrapper(MutableCapabilities capabilities, DriverInfo driverInfo,
            DriverTimeStatistic timeStatistic) {
        super(toChromeOptions(capabilities));
        this.requestedCapabilities = capabilities;
        this.driverInfo = driverInfo;
        this.timeStatistic = timeStatistic;
    }

    /**
     * Only what the browser understands is sent: chromedriver refuses the extra.* keys.
     */
    private static ChromeOptions toChromeOptions(Capabilities capabilities) {
        ChromeOptions options = new ChromeOptions();
        Object proxy = capabilities.getCapability(CapabilityType.PROXY);
        if (proxy instanceof Proxy) {
            options.setProxy((Proxy) proxy);
        }
        if (isSet(capabilities, "extra.start.in.private")) {
            options.addArguments("--incognito");
        }
        if (isSet(capabilities, "extra.block.images")) {
            options.addArguments("--blink-settings=imagesEnabled=false");
        }
        if (isSet(capabilities, "extra.maximize.on.startup")) {
            options.addArguments("--start-maximized");
        }
        return options;
    }

    private static boolean isSet(Capabilities capabilities, String name) {
        return Boolean.parseBoolean(String.valueOf(capabilities.getCapability(name)));
    }

    /**
     * The requested capabilities with the browser's laid over them. The browser's alone while the
     * session starts, before the requested ones are kept.
     */
    @Override
    public Capabilities getCapabilities() {
        if (requestedCapabilities == null) {
            return super.getCapabilities();
        }
        return new MutableCapabilities(requestedCapabilities).merge(super.getCapabilities());
    }

    @Override
    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    @Override
    public DriverTimeStatistic getTimeStatistic() {
        return timeStatistic;
    }
}
