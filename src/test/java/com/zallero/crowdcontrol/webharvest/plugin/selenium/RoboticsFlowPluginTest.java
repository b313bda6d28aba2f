/*
 * Tests the robotics-flow element's driver cache. Two robots with the same name and type share one
 * browser session, the flow's capability reaches that driver, and the flow quits the driver when
 * it ends. A cached driver is refused when a later robot asks for another type or another session
 * id. Starting the Spring context registers every plug-in. KeepDriver, a test plug-in, captures
 * the current driver so the test can inspect it after the run.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import static com.zallero.crowdcontrol.webharvest.PluginTestSupport.scraper;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallero.crowdcontrol.webharvest.PluginTestSupport;
import com.zallero.crowdcontrol.webharvest.PluginTestSupport.LocalBotAgent;
import com.zallero.crowdcontrol.webharvest.plugin.recorder.RecorderPlugin;
import com.workfusion.rpa.driver.Driver;
import com.workfusion.rpa.helpers.utils.ApiUtils;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.webharvest.definition.DefinitionResolver;
import org.webharvest.exception.PluginException;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.Variable;

class RoboticsFlowPluginTest {

    @Test
    void secondRobotReusesTheSessionAndTheFlowClosesIt() throws Exception {
        // keep-driver is a test plug-in, so it is registered here before the config that uses it
        // is built.
        DefinitionResolver.registerPlugin(KeepDriver.class);
        try (LocalBotAgent agent = new LocalBotAgent()) {
            Scraper scraper = scraper("<config><robotics-flow>"
                    + "<capability name='flow.capability' value='shared'/>"
                    + "<robot driver='chrome' name='browser' close-on-completion='false'/>"
                    + "<robot driver='chrome' name='browser' close-on-completion='false'><keep-driver/></robot>"
                    + "</robotics-flow></config>", "rpaBotAgentPort", agent.port());
            scraper.execute();

            // Two posts with one session id show the second robot reused the open browser instead
            // of starting another, because close-on-completion='false' left it in the flow's
            // cache.
            assertEquals(2, agent.statistics.size());
            assertEquals(agent.statistics.get(0).get("sessionId"), agent.statistics.get(1).get("sessionId"));
            // The capability set outside any robot reaches the driver's info through the flow's
            // common capabilities.
            assertEquals("shared", KeepDriver.driver.getDriverInfo().getCapabilities().get("flow.capability"));
            // A null session id after execute shows that the flow's finally block quit the cached
            // driver, even though neither robot closed it.
            assertNull(((RemoteWebDriver) KeepDriver.driver).getSessionId());
        }
    }

    @Test
    void robotOfAnotherTypeOrSessionDoesNotTakeTheCachedDriver() throws Exception {
        try (LocalBotAgent agent = new LocalBotAgent()) {
            Scraper scraper = scraper("<config><robotics-flow>"
                    + "<robot driver='chrome' name='browser' close-on-completion='false'/>"
                    + "<robot driver='universal' name='browser'/>"
                    + "</robotics-flow></config>", "rpaBotAgentPort", agent.port());
            PluginException error = assertThrows(PluginException.class, scraper::execute);

            // The second robot names the cached browser but asks for the universal type, so the
            // cached chrome session is refused.
            assertTrue(error.getMessage().contains("Driver's browser type is not equal to cached driver type"));
            // The last posted statistics are marked as failed, so a refused robot is still
            // reported.
            assertEquals(true, agent.statistics.get(agent.statistics.size() - 1).get("failed"));

            Scraper otherSession = scraper("<config><robotics-flow>"
                    + "<robot driver='chrome' name='browser' close-on-completion='false'/>"
                    + "<robot driver='chrome' name='browser' session-id='another-session'/>"
                    + "</robotics-flow></config>", "rpaBotAgentPort", agent.port());
            error = assertThrows(PluginException.class, otherSession::execute);
            // The same name and type with an explicit session-id that differs from the cached one
            // is refused as well.
            assertTrue(error.getMessage().contains("Driver's sessionId is not equal to cached driver sessionId"));
        }
    }

    @Test
    void springStartRegistersThePlugins() {
        // Touching SPRING loads the class and starts the context, and its package scan is what
        // registers the plug-ins checked below.
        assertNotNull(PluginTestSupport.SPRING);
        for (Class<?> plugin : List.of(RecorderPlugin.class, RoboticsFlowMarkerPlugin.class,
                RoboticsFlowPlugin.class, RobotPlugin.class, SeleniumCapabilityPlugin.class)) {
            assertTrue(DefinitionResolver.isPluginRegistered(plugin), plugin.getName());
        }
    }

    /**
     * Keeps the driver of the robot it runs in.
     */
    public static class KeepDriver extends WebHarvestPlugin {

        /**
         * The field is static so the test can read it after execute. It keeps the last captured
         * driver across tests.
         */
        static Driver driver;

        @Override
        public String getName() {
            return "keep-driver";
        }

        @Override
        public Variable executePlugin(Scraper scraper, ScraperContext context) {
            // This runs inside the second robot, so it captures the driver that robot took from
            // the flow's cache.
            driver = ApiUtils.getDriver();
            return new EmptyVariable();
        }
    }
}
