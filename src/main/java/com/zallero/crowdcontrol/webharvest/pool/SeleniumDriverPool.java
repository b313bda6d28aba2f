/*
 * Keeps live drivers in memory by id so that later calls can find them again. Entries sit in a
 * Guava cache and drop out ten hours after they were last put, whether or not they are still in
 * use. The cache is created only in init(), which the container calls after construction, so every
 * other method needs init() to have run first.
 */
package com.zallero.crowdcontrol.webharvest.pool;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.workfusion.rpa.driver.Driver;

import jakarta.annotation.PostConstruct;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SeleniumDriverPool {

    private static final Logger logger = LoggerFactory.getLogger(SeleniumDriverPool.class);
    private static final int DEFAULT_EXPIRATION_TIME_HOURS = 10;

    private Cache<String, Driver> driverCache;

    @PostConstruct
    public void init() {
        driverCache = CacheBuilder.newBuilder()
                .expireAfterWrite(DEFAULT_EXPIRATION_TIME_HOURS, TimeUnit.HOURS)
                .build();
    }

    public Driver getWebDriver(String driverId) {
        // Returns null when the id was never added, was removed or has expired.
        return driverCache.getIfPresent(driverId);
    }

    public void addWebDriver(String driverId, Driver webDriver) {
        // A second put under the same id replaces the old driver and restarts its ten hours.
        driverCache.put(driverId, webDriver);
        logger.debug("WebDriver {} has been added", driverId);
    }

    public void clear() {
        // Only drops the entries; nothing here closes the drivers.
        driverCache.invalidateAll();
    }

    public void removeWebDriver(String driverId) {
        driverCache.invalidate(driverId);
        logger.debug("WebDriver {} was removed", driverId);
    }
}
