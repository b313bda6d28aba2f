/*
 * Runs a recorded browser script as a WebHarvest plugin element by fetching the script text from a
 * remote service and handing it to a playback process. executePlugin sets the order: it
 * initializes the flow plugin and plugin variables, checks the driver type, starts the driver,
 * plays the script and then finishes the driver. On any throwable the driver is finished with that
 * error and the error is rethrown wrapped in a PluginException. The driver held by ApiUtils is
 * cleared whether playback succeeds or fails.
 */
package com.zallero.crowdcontrol.webharvest.plugin.recorder;

import com.zallero.crowdcontrol.webharvest.plugin.MachinePlugin;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.RobotPlugin;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.SeleniumUtils;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;
import com.zallero.crowdcontrol.webharvest.web.IRecorderScriptsServiceClient;
import com.zallero.crowdcontrol.webharvest.web.WebServiceConnectionProperties;
import com.zallero.crowdcontrol.webharvest.web.dto.RecorderScriptDTO;
import com.workfusion.rpa.helpers.utils.ApiUtils;
import com.workfusion.rpa.internal.api.browser.WFBrowser;
import com.workfusion.service.CachedWebServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webharvest.definition.WebHarvestPluginDef;
import org.webharvest.exception.PluginException;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.Variable;

/**
 * Implementation of recorder plugin for WebHarvest.
 */
@MachinePlugin
public class RecorderPlugin extends RobotPlugin {
    public static final String PLUGIN_NAME = "recorder";
    private static final Logger logger = LoggerFactory.getLogger(RecorderPlugin.class);
    private static final String RECORDER_SCRIPT_ID_ATTRIBUTE = "recorder-script-uuid";
    private static final String ATTRIBUTE_CLOSE_ALL_WINDOWS = "close-all-windows";

    /**
     * Taken once per plugin instance from the factory's shared instance; each client lookup goes
     * through it.
     */
    private final CachedWebServiceFactory webServiceFactory = CachedWebServiceFactory.getInstance();

    /**
     * Builds fresh connection properties from the context on every call, then asks the factory for
     * a client matching them.
     */
    private IRecorderScriptsServiceClient getRecorderScriptsServiceClient(final ScraperContext context) {
        final WebServiceConnectionProperties connectionProperties = WebHarvestUtil
                .createBaseConnectionProperties(context);
        return webServiceFactory.getOrCreateRecorderScriptsServiceClient(connectionProperties);
    }

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    @Override
    public String[] getRequiredAttributes() {
        // Only the script UUID is mandatory, because play reads it straight from the element
        // attributes with no fallback.
        return new String[] { RECORDER_SCRIPT_ID_ATTRIBUTE };
    }

    @Override
    public String[] getValidAttributes() {
        return new String[] { RECORDER_SCRIPT_ID_ATTRIBUTE, ATTRIBUTE_NAME, ATTRIBUTE_CLOSE_ON_COMPLETION,
                ATTRIBUTE_CLOSE_ALL_WINDOWS, ATTRIBUTE_BLOCK_IMAGES,
                ATTRIBUTE_SESSION_ID, ATTRIBUTE_START_IN_PRIVATE, ATTRIBUTE_MAXIMIZE_ON_STARTUP };
    }

    @Override
    public Class[] getDependantProcessors() {
        // Declares no dependant processors, so this element relies on none of its own.
        return new Class[0];
    }

    @Override
    public void initPluginVariables(Scraper scraper) {
        // Window searching is always on, while closing all windows and private start default to
        // false when their attributes are absent; all three are set before the parent initializes
        // its own variables.
        addCapability("SEARCH_ALL_WINDOWS", true);
        addCapability("CLOSE_ALL_WINDOWS",
                evaluateAttributeAsBoolean(ATTRIBUTE_CLOSE_ALL_WINDOWS, false, scraper));

        addCapability("extra.start.in.private",
                evaluateAttributeAsBoolean(ATTRIBUTE_START_IN_PRIVATE, false, scraper));
        super.initPluginVariables(scraper);
    }

    @Override
    protected String initDriverType(Scraper scraper) {
        // The driver type is fixed here and does not depend on any attribute of the scraper.
        return WFBrowser.UNIVERSAL.browserName();
    }

    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        // Initialization runs outside the try block, so a failure here, such as an unsupported
        // driver type, propagates without finishDriverExecution being called.
        initRecorderPlugin(scraper);

        try {
            logger.debug("-= {} driver initialization started. =-", getName());
            initDriverWrapper(scraper);

            play(scraper, context);

            finishDriverExecution(scraper);
        } catch (Throwable error) {
            finishDriverExecution(scraper, error);
            throw new PluginException(error);
        } finally {
            // Runs on both paths so no driver stays set in ApiUtils after this element ends.
            ApiUtils.setDriver(null);
        }
        // The element itself yields no value to the surrounding script.
        return new EmptyVariable();
    }

    private void initRecorderPlugin(Scraper scraper) {
        logger.debug("-= {} plugin initialization started. =-", getName());
        initFlowPlugin(scraper);
        logger.debug("-= {} plugin variables initialization started. =-", getName());
        initPluginVariables(scraper);
        SeleniumUtils.throwExceptionIfNotSupportedDriver(getDriverType());
    }

    public void play(Scraper scraper, ScraperContext context) {
        WebHarvestPluginDef element = (WebHarvestPluginDef) getElementDef();
        // The raw attribute string is used as the UUID without evaluating it as an expression.
        final String scriptUuid = element.getAttributes().get(RECORDER_SCRIPT_ID_ATTRIBUTE);

        final String scriptContent = getRecorderScriptContent(scriptUuid, context);

        final RecorderPlaybackProcess playbackProcess = new RecorderPlaybackProcess(scriptUuid,
                scriptContent,
                new ScraperFieldAccess(scraper),
                context);
        playbackProcess.start();
    }

    private String getRecorderScriptContent(String uuid, ScraperContext context) {
        IRecorderScriptsServiceClient recorderScriptsServiceClient = getRecorderScriptsServiceClient(context);
        final RecorderScriptDTO recorderScript = recorderScriptsServiceClient.getRecorderScript(uuid);

        // Both a missing DTO and a DTO without script text end in a PluginException naming the
        // UUID; an empty script string passes this check.
        if (recorderScript == null || recorderScript.getRecorderScript() == null) {
            throw new PluginException("No recorder script with id = " + uuid);
        }

        return recorderScript.getRecorderScript();
    }
}
