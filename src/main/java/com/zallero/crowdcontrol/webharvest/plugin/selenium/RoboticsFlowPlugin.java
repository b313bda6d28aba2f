package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import com.workfusion.rpa.driver.Driver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.Variable;

/**
 * Robotics flow plugin. It holds the drivers that its robots start, by name, so that a later robot
 * of the same name reuses the open browser, and closes those still open when it ends.
 */
public class RoboticsFlowPlugin extends WebHarvestPlugin {

    public static final String PLUGIN_NAME = "robotics-flow";
    private final Map<String, Driver> drivers = new LinkedHashMap<>();
    private final Map<String, Object> commonCapabilities = new HashMap<>();
    private final String pluginUUID = UUID.randomUUID().toString();

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        try {
            return executeBody(scraper, context);
        } finally {
            drivers.values().forEach(SeleniumUtils::closeDriverQuietly);
            drivers.clear();
        }
    }

    public Driver getDriverByName(String name) {
        return drivers.get(name);
    }

    public void addDriver(Driver driver) {
        drivers.put(driver.getDriverInfo().getName(), driver);
    }

    public void removeDriver(Driver driver) {
        drivers.values().remove(driver);
    }

    public Map<String, Object> getCommonCapabilities() {
        return commonCapabilities;
    }

    public String getPluginUUID() {
        return pluginUUID;
    }

    public int getDriversSize() {
        return drivers.size();
    }
}
