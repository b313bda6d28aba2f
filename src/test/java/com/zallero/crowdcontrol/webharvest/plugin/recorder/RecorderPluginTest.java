/*
 * Runs a config that holds a recorder element against a local HTTP server, which serves one
 * recorded script and collects session statistics. The script opens an inline page in the browser
 * and copies its title into a context field. The tests check that field and the driver type
 * reported, and the errors for an unknown script id and for a recorder without an id.
 */
package com.zallero.crowdcontrol.webharvest.plugin.recorder;

import static com.zallero.crowdcontrol.webharvest.PluginTestSupport.scraper;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallero.crowdcontrol.webharvest.PluginTestSupport.LocalBotAgent;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.webharvest.exception.PluginException;
import org.webharvest.runtime.Scraper;

class RecorderPluginTest {

    /**
     * This is the JSON body of the service's reply. The escaped newline splits it into two Groovy
     * statements: the first uses driver and the second writes through fields, both variables that
     * RecorderPlaybackProcess binds.
     */
    private static final String SCRIPT = "{\"recorderScript\": \"driver.get('data:text/html,<title>Recorded</title>')\\n"
            + "fields.set('recordedTitle', driver.title)\"}";

    private LocalBotAgent agent;

    @BeforeEach
    void serveRecorderScripts() throws Exception {
        agent = new LocalBotAgent();
        // The script service is added to the bot agent's own server, so one port serves both the
        // scripts and the statistics. Only a path ending in /script-1 gets the script; every other
        // id gets a 404.
        agent.server.createContext("/recorder-scripts/", exchange -> {
            byte[] body = SCRIPT.getBytes(StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().endsWith("/script-1")) {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
    }

    @AfterEach
    void stop() {
        agent.close();
    }

    private Scraper recorder(String uuid) {
        // ctAppApiUrl points the script client at the local server, and rpaBotAgentPort points the
        // statistics at the same server.
        return scraper("<config><recorder recorder-script-uuid='" + uuid + "'/></config>",
                "ctAppApiUrl", "http://localhost:" + agent.port(), "rpaBotAgentPort", agent.port());
    }

    @Test
    void recordedScriptPlaysInTheBrowserAndSetsAField() {
        Scraper scraper = recorder("script-1");
        scraper.execute();

        assertEquals("Recorded", WebHarvestUtil.getWrappedObjFromContext(scraper.getContext(), "recordedTitle"));
        // The recorder's session is reported with driver type universal, even though its browser
        // is the local Chromium.
        assertEquals("universal", agent.statistics.get(0).get("driverType"));
    }

    @Test
    void unknownScriptFails() {
        // The service's 404 makes the run fail with a PluginException that names the id it asked
        // for.
        PluginException error = assertThrows(PluginException.class, recorder("no-such-script")::execute);
        assertTrue(error.getMessage().contains("No recorder script with id = no-such-script"), error.getMessage());
    }

    @Test
    void recorderWithoutScriptIdIsRefusedWhenTheConfigIsRead() {
        // The missing attribute is refused while the scraper is built from the config, before
        // execute is ever called.
        PluginException error = assertThrows(PluginException.class, () -> scraper("<config><recorder/></config>"));
        assertTrue(error.getMessage().contains("recorder-script-uuid"), error.getMessage());
    }
}
