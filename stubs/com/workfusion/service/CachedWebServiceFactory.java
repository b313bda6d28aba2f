/*
 * One shared factory caches a recorder-script client per connection properties. Each client sends
 * a plain HTTP GET of url/recorder-scripts/uuid and returns null on 404; any other non-200 status,
 * an I/O failure or an interruption becomes a PluginException.
 */
package com.workfusion.service;

import com.zallero.crowdcontrol.webharvest.web.IRecorderScriptsServiceClient;
import com.zallero.crowdcontrol.webharvest.web.WebServiceConnectionProperties;
import com.zallero.crowdcontrol.webharvest.web.dto.RecorderScriptDTO;
import com.workfusion.utils.gson.GsonUtils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webharvest.exception.PluginException;

/**
 * Stand-in for the maker's web service clients: one recorder-script client per connection
 * properties, asking the service over HTTP.
 */
public class CachedWebServiceFactory {

    private static final CachedWebServiceFactory instance = new CachedWebServiceFactory();

    private final Map<WebServiceConnectionProperties, IRecorderScriptsServiceClient> recorderScriptsClients =
            new ConcurrentHashMap<>();
    private final HttpClient httpClient = HttpClient.newHttpClient();

    public static CachedWebServiceFactory getInstance() {
        return instance;
    }

    public IRecorderScriptsServiceClient getOrCreateRecorderScriptsServiceClient(
            WebServiceConnectionProperties properties) {
        return recorderScriptsClients.computeIfAbsent(properties,
                key -> uuid -> getRecorderScript(key.getUrl() + "/recorder-scripts/" + uuid));
    }

    /**
     * The body is read as RecorderScriptDTO JSON whatever its content type; null when the service
     * has no such script.
     */
    private RecorderScriptDTO getRecorderScript(String url) {
        try {
            HttpResponse<String> response = httpClient.send(HttpRequest.newBuilder(URI.create(url)).build(),
                    HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() == 404) {
                return null;
            }
            if (response.statusCode() != 200) {
                throw new PluginException("Recorder script service answered " + response.statusCode() + " for " + url);
            }
            return GsonUtils.GSON.fromJson(response.body(), RecorderScriptDTO.class);
        } catch (IOException | InterruptedException e) {
            throw new PluginException(e);
        }
    }
}
