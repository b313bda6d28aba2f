/*
 * Sends one session's statistics to the Bot Manager as a single JSON POST, and does nothing when
 * no robot location is configured. Each call builds and aggregates a BotSessionStatistics, then
 * posts it to the agent's analytics endpoint. The post goes through a RestTemplate whose connect
 * and read timeouts are both capped at 3000 ms. Any failure while building or sending is logged
 * and swallowed, so the caller's session handling continues.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium.analytics;

import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverTimeStatistic;
import com.zallero.crowdcontrol.webharvest.selenium.RobotLocation;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Service for sending session statistics to the Bot Manager.
 */
public class BotSessionStatisticsService {

    private static final Logger logger = LoggerFactory.getLogger(BotSessionStatisticsService.class);
    /**
     * Three seconds converted to 3000 milliseconds.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT_MILLISECONDS = (int) TimeUnit.SECONDS.toMillis(3);

    private final RobotLocation robotLocation;
    private final RestTemplate restTemplate;

    /**
     * Shared by every request and set to JSON with UTF-8 once, in the constructor.
     */
    private final HttpHeaders headers = new HttpHeaders();

    public BotSessionStatisticsService(RobotLocation robotLocation) {
        this(robotLocation, new RestTemplate());
    }

    /**
     * Package-private so a RestTemplate can be supplied. Its request factory must be a
     * SimpleClientHttpRequestFactory, as a plain RestTemplate's is, or the cast throws.
     */
    BotSessionStatisticsService(RobotLocation robotLocation, RestTemplate restTemplateWithTimeout) {
        this.robotLocation = robotLocation;
        SimpleClientHttpRequestFactory requestFactory = (SimpleClientHttpRequestFactory) restTemplateWithTimeout.getRequestFactory();
        requestFactory.setReadTimeout(DEFAULT_SOCKET_TIMEOUT_MILLISECONDS);
        requestFactory.setConnectTimeout(DEFAULT_SOCKET_TIMEOUT_MILLISECONDS);

        this.restTemplate = restTemplateWithTimeout;
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
    }

    public void saveStatistics(DriverInfo driverInfo, DriverTimeStatistic timeStatistic) {
        // Without a robot location there is no endpoint URL to resolve, so the call returns before
        // building anything.
        if (robotLocation == null) {
            return;
        }

        try {
            BotSessionStatistics statistics = new BotSessionStatistics(driverInfo, timeStatistic).aggregate();
            save(statistics);
        } catch (Exception ex) {
            logger.error("Error occurred during sending bot session statistics to Bot Manager.", ex);
        }
    }

    private void save(BotSessionStatistics botSessionStatistics) {
        HttpEntity<BotSessionStatistics> httpEntity = new HttpEntity<>(botSessionStatistics, headers);
        String url = robotLocation.getAgentEndPoint("/api/analytics/session");

        // The response body is read as a String and discarded.
        restTemplate.exchange(url, HttpMethod.POST, httpEntity, String.class);
    }
}
