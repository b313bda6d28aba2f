/*
 * Plug-in behind the capability element. It evaluates the name and value attributes, then stores
 * the pair on whichever running processor is closest: a robot if one encloses it, otherwise a
 * flow. It always yields an empty result, so it adds nothing to the output.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.Variable;

/**
 * Adds a capability to the innermost running robot, or, outside any robot, to the running flow's
 * common capabilities.
 */
public class SeleniumCapabilityPlugin extends WebHarvestPlugin {

    public static final String PLUGIN_NAME = "capability";
    private static final String ATTRIBUTE_NAME = "name";
    private static final String ATTRIBUTE_VALUE = "value";

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    @Override
    public String[] getValidAttributes() {
        return new String[]{ATTRIBUTE_NAME, ATTRIBUTE_VALUE};
    }

    @Override
    public String[] getRequiredAttributes() {
        // Only name is required. When value is left out, whatever evaluateAttribute yields for the
        // absent attribute is stored.
        return new String[]{ATTRIBUTE_NAME};
    }

    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        String name = evaluateAttribute(ATTRIBUTE_NAME, scraper);
        String value = evaluateAttribute(ATTRIBUTE_VALUE, scraper);
        // The robot is looked up first, so a capability inside a robot nested in a flow reaches
        // only that robot, not the flow's shared map.
        RobotPlugin robot = (RobotPlugin) scraper.getRunningProcessorOfType(RobotPlugin.class);
        if (robot != null) {
            robot.addCapability(name, value);
        } else {
            RoboticsFlowPlugin flow = (RoboticsFlowPlugin) scraper.getRunningProcessorOfType(RoboticsFlowPlugin.class);
            // With neither a robot nor a flow running, the pair is dropped without any error.
            if (flow != null) {
                // Pairs stored here reach the flow's robots: RoboticsFlowPluginTest finds
                // flow.capability in the driver's info.
                flow.getCommonCapabilities().put(name, value);
            }
        }
        return new EmptyVariable();
    }
}
