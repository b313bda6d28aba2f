package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import com.zallero.crowdcontrol.webharvest.util.HelperUtil;
import com.workfusion.rpa.driver.Driver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webharvest.exception.PluginException;
import org.webharvest.runtime.Scraper;

public class SeleniumUtils {

    private static final Logger logger = LoggerFactory.getLogger(SeleniumUtils.class);

    public static void throwExceptionIfNotSupportedDriver(String driverType) {
        if (!HelperUtil.getDriversRobot().contains(driverType)) {
            throw new PluginException(String.format("Driver type '%s' is not supported, use one of %s",
                    driverType, HelperUtil.getDriversRobot()));
        }
    }

    /**
     * Quits the driver; a failure is logged, not thrown.
     */
    public static void closeDriverQuietly(Driver driver) {
        if (driver == null) {
            return;
        }
        try {
            driver.quit();
        } catch (Exception e) {
            logger.warn("Failed to close driver {}", driver.getDriverInfo(), e);
        }
    }

    /**
     * Quits the driver and takes it out of the running flow, so that a later robot of that name
     * gets a new driver.
     */
    public static void closeDriverQuietly(Scraper scraper, Driver driver) {
        closeDriverQuietly(driver);
        RoboticsFlowPlugin flow = (RoboticsFlowPlugin) scraper.getRunningProcessorOfType(RoboticsFlowPlugin.class);
        if (flow != null) {
            flow.removeDriver(driver);
        }
    }
}
