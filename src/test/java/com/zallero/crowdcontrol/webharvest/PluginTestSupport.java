package com.zallero.crowdcontrol.webharvest;

import com.sun.net.httpserver.HttpServer;
import com.workfusion.utils.gson.GsonUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.webharvest.runtime.Scraper;

/**
 * Starts the plug-ins as the program does, through the Spring context, and stands in for the bot
 * agent on localhost.
 */
public final class PluginTestSupport {

    public static final AnnotationConfigApplicationContext SPRING =
            new AnnotationConfigApplicationContext("com.zallero.crowdcontrol.webharvest");

    private PluginTestSupport() {
    }

    /**
     * A scraper of the config with the given name=value pairs as context variables.
     */
    public static Scraper scraper(String configXml, String... variables) {
        Scraper scraper = new Scraper(configXml);
        for (int i = 0; i < variables.length; i += 2) {
            scraper.addVariableToContext(variables[i], variables[i + 1]);
        }
        return scraper;
    }

    /**
     * An HTTP server on localhost that keeps the session statistics posted to it.
     */
    public static class LocalBotAgent implements AutoCloseable {

        public final List<Map<String, Object>> statistics = new CopyOnWriteArrayList<>();
        public final HttpServer server;

        public LocalBotAgent() throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api/analytics/session", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                statistics.add(GsonUtils.GSON.fromJson(body, GsonUtils.TYPE_MAP_STRING_OBJECT));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
        }

        public String port() {
            return String.valueOf(server.getAddress().getPort());
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
