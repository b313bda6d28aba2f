/*
 * Runs a Web-Harvest element that gets a browser driver, executes the element's body with that
 * driver, and then shuts the driver down. The driver is either reused by name from an enclosing
 * RoboticsFlowPlugin or newly created through LocalDriverWrapper. executePlugin fixes the order of
 * steps: initPlugin reads the attributes and custom capabilities, initDriver gets the driver,
 * registers it and sends start statistics, executeBody runs the nested processors, and
 * finishDriverExecution runs the cleanup callbacks, removes the context variable and closes the
 * driver. The parsed attributes, the driver, the capabilities and the callbacks live in instance
 * fields, so the init methods must run before createCapability or any finish method. A
 * NativeTimeoutException anywhere in a failure's cause chain ends the JVM after a three-second
 * pause.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import com.zallero.crowdcontrol.webharvest.plugin.MachinePlugin;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.analytics.BotSessionStatisticsService;
import com.zallero.crowdcontrol.webharvest.selenium.RobotLocation;
import com.zallero.crowdcontrol.webharvest.selenium.wrapper.LocalDriverWrapper;
import com.zallero.crowdcontrol.webharvest.util.HelperUtil;
import com.zallero.crowdcontrol.webharvest.util.ProxyInfo;
import com.zallero.crowdcontrol.webharvest.util.ProxyInfoRpaInternal;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.workfusion.mfw.bridge.NativeTimeoutException;
import com.workfusion.rpa.driver.CapabilityBuilder;
import com.workfusion.rpa.driver.Driver;
import com.workfusion.rpa.helpers.utils.ApiUtils;
import com.workfusion.rpa.internal.api.browser.WFBrowser;
import com.workfusion.utils.gson.GsonUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.MutableCapabilities;
import org.openqa.selenium.WebDriver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webharvest.definition.IElementDef;
import org.webharvest.exception.PluginException;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.ListVariable;
import org.webharvest.runtime.variables.Variable;
import org.webharvest.utils.CommonUtil;

/**
 * Robot plugin. It contains common attributes and methods for Selenium plugins.
 * It also starts new selenium driver instance and finishes it correspondingly.
 */
@MachinePlugin
public class RobotPlugin extends WebHarvestPlugin {

    /**
     * Returned by getName and printed in every log line next to the plugin UUID.
     */
    public static final String PLUGIN_NAME = "robot";
    private static final Logger logger = LoggerFactory.getLogger(RobotPlugin.class);
    protected static final String ATTRIBUTE_BLOCK_IMAGES = "block-images";
    protected static final String ATTRIBUTE_CLOSE_ON_COMPLETION = "close-on-completion";
    protected static final String ATTRIBUTE_DRIVER = "driver";
    protected static final String ATTRIBUTE_MAXIMIZE_ON_STARTUP = "maximize-on-startup";
    protected static final String ATTRIBUTE_NAME = "name";
    protected static final String ATTRIBUTE_SESSION_ID = "session-id";
    protected static final String ATTRIBUTE_START_IN_PRIVATE = "start-in-private";
    /**
     * Both timeouts are applied only to drivers created here in createSeleniumDriver; a reused
     * driver keeps its own settings.
     */
    private static final int PAGE_LOAD_TIMEOUT_MINUTES = 1;
    private static final int SCRIPT_TIMEOUT_MINUTES = 1;
    /**
     * Pause in exitOnMFWException before System.exit.
     */
    private static final int TIMEOUT_BEFORE_SHUTDOWN_SECONDS = 3;
    /**
     * Set by initFlowPlugin. When it is null, a driver is always created, no common capabilities
     * are merged and the plugin UUID is random.
     */
    protected RoboticsFlowPlugin roboticsFlowPlugin;
    private ProxyInfo proxyInfo;
    private RobotLocation robotLocation;
    private Driver driver;
    /**
     * Run in insertion order by both finish paths; a failing callback is logged and does not stop
     * the later ones.
     */
    private List<CleanupCallback> cleanupCallbacks = new ArrayList<>();
    /**
     * Filled through addCapability. Entries here override same-named common capabilities from the
     * flow plugin when the two maps are merged.
     */
    private Map<String, Object> capabilities = new HashMap<>();
    private BotSessionStatisticsService botSessionStatisticsService;
    private String driverType;
    private String driverName;
    /**
     * These four wrappers are assigned in initPluginVariables and must be set before driver
     * creation, because createSeleniumDriver unboxes maximizeOnStartup.
     */
    private Boolean closeOnCompletion;
    private Boolean startInPrivate;
    private Boolean maximizeOnStartup;
    private Boolean blockImages;
    private String sessionId;
    /**
     * Computed lazily and cached by getPluginUUID.
     */
    private String pluginUUID;

    @Override
    public String getName() {
        return PLUGIN_NAME;
    }

    @Override
    public String[] getValidAttributes() {
        // The driver attribute name comes from getAttributeDriver, so a subclass that overrides it
        // changes both the valid and the required attribute lists.
        return new String[]{
                ATTRIBUTE_NAME,
                getAttributeDriver(),
                ATTRIBUTE_CLOSE_ON_COMPLETION,
                ATTRIBUTE_BLOCK_IMAGES,
                ATTRIBUTE_START_IN_PRIVATE,
                ATTRIBUTE_MAXIMIZE_ON_STARTUP,
                ATTRIBUTE_SESSION_ID
        };
    }

    @Override
    public String[] getRequiredAttributes() {
        return new String[]{
                getAttributeDriver()
        };
    }

    @Override
    public Class[] getDependantProcessors() {
        return new Class[]{SeleniumCapabilityPlugin.class};
    }

    @Override
    public String[] getAttributeValueSuggestions(String attr) {
        // Only the driver attribute gets plugin-specific suggestions, taken from the robot driver
        // list in HelperUtil.
        if (getAttributeDriver().equalsIgnoreCase(attr)) {
            return Iterables.toArray(HelperUtil.getDriversRobot(), String.class);
        } else {
            return super.getAttributeValueSuggestions(attr);
        }
    }

    @Override
    public Variable executePlugin(Scraper scraper, ScraperContext context) {
        // Runs outside the try, so a failure here, such as an unsupported driver type, leaves
        // without cleanup, statistics or the MFW shutdown check.
        initPlugin(scraper);
        boolean isMFWException = false;
        Variable result;
        try {
            initDriver(scraper);
            result = executeBody(scraper, context);
            // Success path: the driver is closed only if its close-on-completion flag is set.
            finishDriverExecution(scraper);
        } catch (Throwable error) {
            // Clears the thread's interrupt status so that blocking calls during cleanup, and the
            // sleep in exitOnMFWException, are not cut short by a pending interrupt.
            Thread.interrupted();
            finishDriverExecution(scraper, error);
            isMFWException = isMFWException(error);
            // Any Throwable, Errors included, is wrapped into a PluginException.
            throw new PluginException(error);
        } finally {
            // Clears the global driver set in initDriverWrapper, on both the success and the error
            // path.
            ApiUtils.setDriver(null);
            logger.info("[{}] -= {} plugin execution finished. =-", getPluginUUID(), getName());
            // Sits in finally, so when it calls System.exit the pending PluginException never
            // reaches the caller.
            exitOnMFWException(isMFWException);
        }
        return buildResult(result);
    }

    public void initPluginVariables(Scraper scraper) {
        // Custom capability elements are always filled on this path.
        initPluginVariables(scraper, true);
    }

    /**
     * Initialize next attributes:
     * - Driver Type
     * - Driver Name
     * - Close On Completion
     * - Start In Private
     * - Maximize On Startup
     * - Block Images
     * - Session ID
     *
     * @param scraper                scraper instance provided by WH
     * @param initCustomCapabilities fill capabilities defined by user for further usage
     */
    public void initPluginVariables(Scraper scraper, boolean initCustomCapabilities) {
        driverType = initDriverType(scraper);
        // Without a name attribute the driver is stored and looked up as "seleniumDriver".
        driverName = CommonUtil.nvl(evaluateAttribute(ATTRIBUTE_NAME, scraper), "seleniumDriver");
        // Boolean.valueOf accepts only "true" in any case. For example, close-on-completion="yes"
        // gives false, while a missing attribute falls back to "true" and gives true.
        closeOnCompletion = Boolean.valueOf(CommonUtil.nvl(evaluateAttribute(ATTRIBUTE_CLOSE_ON_COMPLETION, scraper), "true"));
        startInPrivate = Boolean.valueOf(CommonUtil.nvl(evaluateAttribute(ATTRIBUTE_START_IN_PRIVATE, scraper), "true"));
        maximizeOnStartup = Boolean.valueOf(CommonUtil.nvl(evaluateAttribute(ATTRIBUTE_MAXIMIZE_ON_STARTUP, scraper), "true"));
        blockImages = Boolean.valueOf(CommonUtil.nvl(evaluateAttribute(ATTRIBUTE_BLOCK_IMAGES, scraper), "false"));
        // May be null or blank; it is only compared with a reused driver's session id when it is
        // non-blank.
        sessionId = evaluateAttribute(ATTRIBUTE_SESSION_ID, scraper);
        proxyInfo = WebHarvestUtil.getProxyInfo(scraper);
        // The relay and agent ports are read from two properties of the scraper context.
        robotLocation = new RobotLocation(
                WebHarvestUtil.getPropertyValue(scraper.getContext(), "rpaBotRelayPort"),
                WebHarvestUtil.getPropertyValue(scraper.getContext(), "rpaBotAgentPort")
        );
        // A new service is created on every call, replacing anything passed to
        // setBotSessionStatisticsService, so a replacement service has to be set after this method
        // runs.
        botSessionStatisticsService = new BotSessionStatisticsService(robotLocation);
        if (initCustomCapabilities) {
            fillCustomCapabilities(scraper, getElementDef());
        }
    }

    /**
     * @param scraper default scraper instance
     * @return MutableCapabilities object
     */
    public MutableCapabilities createCapability(Scraper scraper) {
        CapabilityHelper helper = new CapabilityHelper(scraper);
        Map<String, Object> mergedCapabilities = mergeCommonAndCustomCapabilities();
        // The proxy is converted only when one is configured; otherwise the builder receives null.
        ProxyInfoRpaInternal proxyInfoRpaInternal = proxyInfo != null ? new ProxyInfoRpaInternal(
                proxyInfo.getHost(),
                proxyInfo.getPort(),
                proxyInfo.getUsername(),
                proxyInfo.getPassword())
                : null;
        return new CapabilityBuilder()
                .setBrowserType(getDriverType())
                .setProxyInfo(proxyInfoRpaInternal)
                .setStartInPrivate(startInPrivate)
                .setBlockImages(blockImages)
                .setMaximizeOnStartup(maximizeOnStartup)
                .setCustomCapabilities(mergedCapabilities)
                .setExecutorId(helper.buildIdentification())
                .setParentCapabilities(helper.buildParentCapabilities())
                .build();
    }

    /**
     * Add cleanup callback.
     *
     * @param cleanupCallback cleanup callback
     */
    public void addCleanupCallback(CleanupCallback cleanupCallback) {
        // Callbacks are kept for the lifetime of this instance and run on each
        // finishDriverExecution call.
        cleanupCallbacks.add(cleanupCallback);
    }

    /**
     * Add custom capability.
     *
     * @param name  capability name
     * @param value capability value
     */
    public void addCapability(String name, Object value) {
        // A repeated name replaces the earlier value.
        capabilities.put(name, value);
    }

    protected String getAttributeDriver() {
        return ATTRIBUTE_DRIVER;
    }

    protected String initDriverType(Scraper scraper) {
        // A missing attribute yields an empty string rather than null, so getDriverSynonym and
        // later string comparisons never see null.
        return CommonUtil.nvl(evaluateAttribute(getAttributeDriver(), scraper), "");
    }

    protected String getDriverType() {
        // Each comparison and each DriverInfo type uses this resolved synonym, not the raw
        // attribute.
        return HelperUtil.getDriverSynonym(driverType);
    }

    protected void initFlowPlugin(Scraper scraper) {
        // Code below treats a null result as running without a flow plugin.
        roboticsFlowPlugin = (RoboticsFlowPlugin) scraper.getRunningProcessorOfType(RoboticsFlowPlugin.class);
    }

    /**
     * Try to get an existing driver by driver info from flow plugin. If it does not exist, create new one
     */
    protected void initDriverWrapper(Scraper scraper) {
        if (roboticsFlowPlugin != null) {
            // Lookup is by driverName only; type and session id are checked afterwards.
            driver = roboticsFlowPlugin.getDriverByName(driverName);
        }
        if (driver == null) {
            driver = createWebDriver(scraper);
        }

        // This element's close-on-completion overrides the setting of a reused driver, so the
        // element that runs last decides whether its finish step closes the driver.
        driver.getDriverInfo().setCloseOnCompletion(closeOnCompletion);
        // By the time this throws, the driver field already holds the driver, so the error path in
        // executePlugin still closes it.
        throwExceptionIfInvalidDriverInfo();
        ApiUtils.setDriver(driver);
    }

    protected void finishDriverExecution(Scraper scraper) {
        // Callbacks run before the context cleanup, while the driver variable is still in the
        // scraper context.
        executeCleanUpCallBacks();
        if (driver != null) {
            cleanUpContext(scraper);
            // For example, close-on-completion="false" leaves the driver open and registered with
            // the flow plugin for a later element with the same name; no end statistics are sent
            // then.
            if (driver.getDriverInfo().isCloseOnCompletion()) {
                closeDriver(scraper);
                sendStats();
            }
        }
        logger.debug("[{}] {} finishDriverExecution", getPluginUUID(), getName());
    }

    /**
     * Error path: the driver is closed whatever its close-on-completion flag says.
     */
    protected void finishDriverExecution(Scraper scraper, Throwable error) {
        executeCleanUpCallBacks();
        if (driver != null) {
            cleanUpContext(scraper);
            closeDriver(scraper);
            sendStats(error);
        }
        logger.debug("[{}] {} finishDriverExecution with error. Forcibly closed the driver",
                getPluginUUID(), getName());
    }

    /**
     * Adds logger, driver and capabilities to script context
     *
     * @param scraper - WH scraper object
     */
    protected void addVariablesToContext(Scraper scraper) {
        scraper.addVariableToContext("seleniumLogger", logger);
        // The driver is exposed under its DriverInfo name, which equals driverName for both
        // created and reused drivers.
        scraper.addVariableToContext(driver.getDriverInfo().getName(), driver);
        // The value is null when the driver reports no capabilities.
        scraper.addVariableToContext("selenium_parent_browser_capabilities", getDriverCapabilitiesAsJson());
    }

    protected Map<String, Object> mergeCommonAndCustomCapabilities() {
        // Example: common {a:1, b:2} and custom {b:3} merge to {a:1, b:3}, because the custom map
        // is applied second.
        Map<String, Object> mergedCapabilities = new HashMap<>();
        if (this.roboticsFlowPlugin != null) {
            mergedCapabilities.putAll(this.roboticsFlowPlugin.getCommonCapabilities());
        }
        mergedCapabilities.putAll(capabilities);
        return mergedCapabilities;
    }

    protected boolean isMaximizeOnStartupAvailableDriverType() {
        return WFBrowser.DESKTOP.is(getDriverType()) || WFBrowser.UNIVERSAL.is(getDriverType());
    }

    protected void setDriver(Driver driver) {
        this.driver = driver;
    }

    protected void setBotSessionStatisticsService(BotSessionStatisticsService botSessionStatisticsService) {
        this.botSessionStatisticsService = botSessionStatisticsService;
    }

    @VisibleForTesting
    protected boolean isMFWException(Throwable error) {
        // The set stops the walk on cyclic cause chains: if A's cause is B and B's cause is A, the
        // loop ends after visiting both.
        Set<Throwable> handled = new HashSet<>();
        Throwable internal = error;
        while (internal != null && !handled.contains(internal)) {
            if (internal instanceof NativeTimeoutException) {
                logger.error("[{}] -= {} for worker is shutting down due to MFW timeout exception.",
                        getPluginUUID(), getName());
                return true;
            }
            handled.add(internal);
            internal = internal.getCause();
        }
        return false;
    }

    protected void exitOnMFWException(boolean isMFWException) {
        if (isMFWException) {
            try {
                // If interrupted, the flag is restored and the exit still happens.
                TimeUnit.SECONDS.sleep(TIMEOUT_BEFORE_SHUTDOWN_SECONDS);
            } catch (InterruptedException ignored) {
                logger.warn("Faced InterruptedException during worker shutdown.");
                Thread.currentThread().interrupt();
            }
            System.exit(-1);
        }
    }

    private String getPluginUUID() {
        if (pluginUUID == null) {
            if (roboticsFlowPlugin != null) {
                // Example: a flow UUID "f1" with two registered drivers gives "f1:2". The first
                // call happens in initPlugin, before this plugin's driver is added, so the count
                // excludes it.
                pluginUUID = String.format("%s:%s", roboticsFlowPlugin.getPluginUUID(),
                        roboticsFlowPlugin.getDriversSize());
            } else {
                pluginUUID = UUID.randomUUID().toString();
            }
        }
        return pluginUUID;
    }

    private Variable buildResult(Variable result) {
        // Only the last element of a list result is returned. An empty list has no last element,
        // so it is returned as it is.
        if (result instanceof ListVariable && !result.toList().isEmpty()) {
            int lastIndex = result.toList().size() - 1;
            // A body producing three items returns only the third; the cast expects list elements
            // to be Variables.
            return (Variable) result.toList().get(lastIndex);
        }
        return result;
    }

    private void initPlugin(Scraper scraper) {
        // Must run before the first getPluginUUID call, or the UUID would be cached as a random
        // value even inside a flow.
        initFlowPlugin(scraper);
        logger.info("[{}] -= {} plugin initialization started. =-", getPluginUUID(), getName());
        initPluginVariables(scraper);
        logger.debug("[{}] -= {} plugin starting parameters : [driver:{}], [close-on-completion=exist:{},value:{}] =-",
                getPluginUUID(),
                getName(),
                getDriverType(),
                evaluateAttribute(ATTRIBUTE_CLOSE_ON_COMPLETION, scraper) != null,
                closeOnCompletion);
        // The check uses the resolved synonym, so it runs after initPluginVariables has set
        // driverType.
        SeleniumUtils.throwExceptionIfNotSupportedDriver(getDriverType());
    }

    private void initDriver(Scraper scraper) {
        initDriverWrapper(scraper);
        if (roboticsFlowPlugin != null) {
            // The driver is registered even when it was reused from the same flow plugin.
            roboticsFlowPlugin.addDriver(driver);
        }
        addVariablesToContext(scraper);
        // Execution time starts after context setup, and the start statistics below already carry
        // this mark.
        driver.getTimeStatistic().markExecTimeStart();
        sendStartStatistics();
    }

    private void throwExceptionIfInvalidDriverInfo() {
        // Example: a cached "seleniumDriver" of one browser type, asked for by an element naming a
        // different type, throws here, before ApiUtils.setDriver runs.
        if (!driver.getDriverInfo().getType().equals(getDriverType())) {
            throw new PluginException(String.format("[%s] Driver's browser type is not equal to cached driver type",
                    getPluginUUID()));
        }
        // A blank session-id attribute skips this check, so any session of the right type is
        // accepted.
        if (StringUtils.isNotBlank(sessionId) && !sessionId.equals(driver.getDriverInfo().getSessionId())) {
            throw new PluginException(String.format("[%s] Driver's sessionId is not equal to cached driver sessionId",
                    getPluginUUID()));
        }
    }

    private void closeDriver(Scraper scraper) {
        SeleniumUtils.closeDriverQuietly(scraper, driver);
    }

    private void cleanUpContext(Scraper scraper) {
        // Removes the variable that addVariablesToContext stored under the driver's name.
        scraper.getContext().remove(driver.getDriverInfo().getName());
    }

    private void sendStartStatistics() {
        if (driver != null) {
            botSessionStatisticsService.saveStatistics(driver.getDriverInfo(), driver.getTimeStatistic());
        }
    }

    private void sendStats() {
        if (driver != null) {
            // The end mark is set only when statistics are sent, that is, only when the driver is
            // closed.
            driver.getTimeStatistic().markExecTimeEnd();
            botSessionStatisticsService.saveStatistics(driver.getDriverInfo(), driver.getTimeStatistic());
        }
    }

    private void sendStats(Throwable error) {
        if (driver != null) {
            driver.getTimeStatistic().markExecTimeEnd();
            // The error is recorded on DriverInfo so the saved statistics carry it.
            driver.getDriverInfo().setError(error);
            botSessionStatisticsService.saveStatistics(driver.getDriverInfo(), driver.getTimeStatistic());
        }
    }

    private void executeCleanUpCallBacks() {
        for (CleanupCallback callback : cleanupCallbacks) {
            try {
                // Catches only Exception; an Error thrown by a callback escapes and skips the
                // remaining callbacks.
                callback.execute();
            } catch (Exception e) {
                logger.error("[{}] Exception due callbacks invoke: {}",
                        getPluginUUID(), e.getMessage(), e);
            }
        }
    }

    private String getDriverCapabilitiesAsJson() {
        if (driver != null) {
            Capabilities driverCapabilities = driver.getCapabilities();
            // The result is null when there is no driver or when the capability map is empty.
            Map<String, ?> parentDriverCapabilities = driverCapabilities.asMap();
            if (MapUtils.isNotEmpty(parentDriverCapabilities)) {
                String parentDriverCapabilitiesJson = GsonUtils.GSON.toJson(parentDriverCapabilities);
                logger.debug("[{}] set parent capabilities : {}", getPluginUUID(), parentDriverCapabilitiesJson);
                return parentDriverCapabilitiesJson;
            } else {
                logger.debug("[{}] parent is empty", getPluginUUID());
            }
        }
        return null;
    }

    /**
     * Fill map with custom capabilities
     */
    private void fillCustomCapabilities(Scraper scraper, IElementDef elementDef) {
        // Non-capability children are searched depth-first right away, while each level's
        // capability tags run together after that level's loop, so deeper capability tags execute
        // before shallower ones.
        IElementDef[] operationDefs = elementDef.getOperationDefs();
        if (operationDefs != null) {
            List<IElementDef> capabilitiesTags = new LinkedList<>();
            for (IElementDef operationDef : operationDefs) {
                if ("capability".equals(operationDef.getShortElementName())) {
                    capabilitiesTags.add(operationDef);
                } else {
                    fillCustomCapabilities(scraper, operationDef);
                }

            }
            if (CollectionUtils.isNotEmpty(capabilitiesTags)) {
                scraper.execute(capabilitiesTags);
            }
        }
    }

    /**
     * Method that sends a request for driver creation in rpagrid
     * Due to webdriver initialization the process may take a while
     *
     * @param scraper - current scraper instance
     * @return - ready to use driver instance
     */
    private Driver createWebDriver(Scraper scraper) {
        MutableCapabilities capability = createCapability(scraper);
        // A new driver always gets a random session id, so a non-blank session-id attribute cannot
        // match a driver created here and throwExceptionIfInvalidDriverInfo rejects it.
        DriverInfo driverInfo = DriverInfo.builder()
                .name(driverName)
                .type(getDriverType())
                .sessionId(UUID.randomUUID().toString())
                .capabilities(capability.asMap())
                .startInPrivate(startInPrivate)
                .blockImages(blockImages)
                .maximizeOnStartup(maximizeOnStartup)
                .build();
        // Close-on-completion is set separately from the builder; initDriverWrapper sets it again
        // afterwards.
        driverInfo.setCloseOnCompletion(closeOnCompletion);
        logger.info("[{}] DriverInfo : {}", getPluginUUID(), driverInfo);

        Driver driverWrapper = createSeleniumDriver(driverInfo, capability);
        logger.debug("[{}] Created {} driver with sessionID = {}", getPluginUUID(), getName(),
                driverWrapper.getDriverInfo().getSessionId());
        logger.debug("[{}] Driver name : {}", getPluginUUID(), driverWrapper.getDriverInfo().getName());
        return driverWrapper;
    }


    private Driver createSeleniumDriver(DriverInfo driverInfo, MutableCapabilities capabilities) {
        try {
            DriverTimeStatistic timeStatistic = new DriverTimeStatistic();
            // Init time spans only the wrapper constructor, which sends the creation request.
            timeStatistic.markInitTimeStart();
            // Assigned to the field before the rest of the setup, so the catch block can close the
            // driver and record the error on it. If the constructor throws, the field is still
            // null and no statistics are saved. The catch block then clears the field, so the error
            // path in executePlugin does not save the statistics a second time.
            this.driver = new LocalDriverWrapper(capabilities, driverInfo, timeStatistic);
            timeStatistic.markInitTimeEnd();
            logger.debug("[{}] Request to RPA Grid has been send, robotLocation={}", getPluginUUID(), robotLocation);
            WebDriver.Options options = driver.manage();
            options.timeouts()
                    .pageLoadTimeout(Duration.ofMinutes(PAGE_LOAD_TIMEOUT_MINUTES))
                    .scriptTimeout(Duration.ofMinutes(SCRIPT_TIMEOUT_MINUTES));
            // Explicit maximizing happens only when the flag is set and the type is neither
            // desktop nor universal.
            if (this.maximizeOnStartup && !isMaximizeOnStartupAvailableDriverType()) {
                options.window().maximize();
            }
        } catch (Exception error) {
            // Called before the null check, so it receives null when the constructor failed.
            SeleniumUtils.closeDriverQuietly(this.driver);
            if (this.driver != null) {
                this.driver.getDriverInfo().setError(error);
                botSessionStatisticsService.saveStatistics(driver.getDriverInfo(), driver.getTimeStatistic());
                this.driver = null;
            }
            // The original exception is rethrown unchanged after cleanup.
            throw error;
        }
        return this.driver;
    }

    @FunctionalInterface
    interface CleanupCallback {
        /**
         * Runtime exceptions thrown here are logged by executeCleanUpCallBacks and do not stop the
         * finish step.
         */
        void execute();
    }
}
