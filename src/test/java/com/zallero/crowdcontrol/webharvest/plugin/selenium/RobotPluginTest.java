/*
 * Drives a robot element end to end against a local bot agent. A chrome robot starts a browser and
 * reports its session twice with the same id. It also leaves its capabilities as JSON in
 * selenium_parent_browser_capabilities and keeps no context variable under its name. Further tests
 * check that an unknown driver type fails before any statistics are posted, and that
 * isMFWException walks an exception's causes and stops on a cycle.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import static com.zallero.crowdcontrol.webharvest.PluginTestSupport.scraper;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallero.crowdcontrol.webharvest.PluginTestSupport.LocalBotAgent;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;
import com.workfusion.mfw.bridge.NativeTimeoutException;
import com.workfusion.utils.gson.GsonUtils;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.webharvest.exception.PluginException;
import org.webharvest.runtime.Scraper;

class RobotPluginTest {

    @Test
    void robotRunsChromiumAndReportsTheSession() throws Exception {
        try (LocalBotAgent agent = new LocalBotAgent()) {
            Scraper scraper = scraper("<config><robot driver='chrome' name='browser'>"
                    + "<capability name='test.capability' value='on'/></robot></config>",
                    "rpaBotAgentPort", agent.port());
            scraper.execute();

            // Two posts arrive, one when the session starts and one when it ends.
            assertEquals(2, agent.statistics.size());
            Map<String, Object> start = agent.statistics.get(0);
            Map<String, Object> end = agent.statistics.get(1);
            assertNotNull(start.get("sessionId"));
            assertEquals(start.get("sessionId"), end.get("sessionId"));
            for (Map<String, Object> statistics : agent.statistics) {
                assertEquals("chrome", statistics.get("driverType"));
                assertEquals(false, statistics.get("failed"));
            }
            // The name attribute is not left behind as a context variable after the run.
            assertFalse(scraper.getContext().containsKey("browser"));
            Map<String, Object> capabilities = GsonUtils.GSON.fromJson((String) WebHarvestUtil
                    .getWrappedObjFromContext(scraper.getContext(), "selenium_parent_browser_capabilities"),
                    GsonUtils.TYPE_MAP_STRING_OBJECT);
            assertEquals("chrome", capabilities.get("browserName"));
            // The config never sets browserVersion, so it can only come from the browser. This
            // shows the browser's capabilities are laid over the requested ones.
            assertNotNull(capabilities.get("browserVersion"));
            // The capability element inside the robot reaches that robot's capabilities.
            assertEquals("on", capabilities.get("test.capability"));
        }
    }

    @Test
    void unsupportedDriverFailsBeforeAnyBrowserStarts() throws Exception {
        try (LocalBotAgent agent = new LocalBotAgent()) {
            Scraper scraper = scraper("<config><robot driver='nosuch'/></config>", "rpaBotAgentPort", agent.port());
            PluginException error = assertThrows(PluginException.class, scraper::execute);
            assertTrue(error.getMessage().contains("nosuch"), error.getMessage());
            // An empty statistics list shows the type was refused before any session was started
            // or reported.
            assertTrue(agent.statistics.isEmpty());
        }
    }

    @Test
    void mfwExceptionIsFoundDeepInTheCausesAndACycleEnds() {
        RobotPlugin plugin = new RobotPlugin();
        // The NativeTimeoutException sits two causes deep, under an IllegalStateException, so the
        // check has to follow getCause past the first level.
        assertTrue(plugin.isMFWException(new PluginException(
                new IllegalStateException(new NativeTimeoutException("timeout")))));

        Exception first = new Exception("first");
        Exception second = new Exception("second", first);
        // first and second are each other's cause, so a walk that does not note the causes already
        // seen would never end. The call has to return false.
        first.initCause(second);
        assertFalse(plugin.isMFWException(second));
    }
}
