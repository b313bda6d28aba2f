package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import com.zallero.crowdcontrol.webharvest.plugin.MachinePlugin;

import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.Variable;

/**
 * Marks a config as one that needs a machine to run; runs its body.
 */
@MachinePlugin
public class RoboticsFlowMarkerPlugin extends WebHarvestPlugin {

    public static final String PLUGIN_NAME = "robotics-flow-marker";

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        return executeBody(scraper, context);
    }
}
