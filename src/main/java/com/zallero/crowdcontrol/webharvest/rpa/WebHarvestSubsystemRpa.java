/*
 * Registers the RPA plugin classes with WebHarvest's global DefinitionResolver when the Spring
 * container finishes setting up this bean. Classes that are already registered are skipped, so
 * running the registration again, directly or from another instance, adds nothing twice. The time
 * spent is measured and logged at debug level.
 */
package com.zallero.crowdcontrol.webharvest.rpa;

import com.zallero.crowdcontrol.webharvest.plugin.recorder.RecorderPlugin;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.RobotPlugin;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.RoboticsFlowMarkerPlugin;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.RoboticsFlowPlugin;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.SeleniumCapabilityPlugin;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;
import org.webharvest.definition.DefinitionResolver;

/**
 * WebHarvest subsystem for the extended RPA
 **/
@Component
public class WebHarvestSubsystemRpa implements InitializingBean {

    private static final Logger logger = LoggerFactory.getLogger(WebHarvestSubsystemRpa.class);

    // List of relevant WebHarvest plugins
    private static final List<Class<?>> plugins = Stream.of(
            RecorderPlugin.class,
            RoboticsFlowMarkerPlugin.class,
            RoboticsFlowPlugin.class,
            RobotPlugin.class,
            SeleniumCapabilityPlugin.class)
            .collect(Collectors.toList());

    /**
     * Spring calls this once the bean's properties are set, so registration happens during context
     * startup without an explicit call.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        initializeWebharvestSubsystemWithRpaPlugins();
    }

    /**
     * Initialize WebHarvest sub-system if it is necessary
     */
    public void initializeWebharvestSubsystemWithRpaPlugins() {
        // createStarted begins timing at once, and the log line prints the elapsed time through
        // the watch's toString.
        StopWatch sw = StopWatch.createStarted();
        registerWebHarvestPlugins();
        logger.debug("WebHarvest sub-system was initialized in {}", sw);
    }

    /**
     * Returns the list of plugins for registration
     * @return plugin classes
     */
    public List<Class<?>> getPlugins() {
        // Hands out the same static list that registration uses, not a copy.
        return plugins;
    }

    /**
     * Registering the WebHarvest plugins
     */
    private void registerWebHarvestPlugins() {
        // Checks each class against DefinitionResolver before registering it and keeps the list
        // order; when all five classes are already registered this does nothing.
        plugins.stream()
                .filter(pluginClass -> !DefinitionResolver.isPluginRegistered(pluginClass))
                .forEach(DefinitionResolver::registerPlugin);
    }
}
