/*
 * Checks that SeleniumDriverPool, taken from the test Spring context, returns the very driver
 * stored under a name, and finds neither name after a remove and a clear. The drivers are JDK
 * proxies, so no browser starts.
 */
package com.zallero.crowdcontrol.webharvest.pool;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zallero.crowdcontrol.webharvest.PluginTestSupport;
import com.workfusion.rpa.driver.Driver;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class SeleniumDriverPoolTest {

    private static Driver driver() {
        // Each call on the proxy gives null, which fails with NullPointerException for a method
        // that returns a primitive.
        return (Driver) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class[]{Driver.class},
                (proxy, method, args) -> null);
    }

    @Test
    void poolKeepsRemovesAndClearsDrivers() {
        SeleniumDriverPool pool = PluginTestSupport.SPRING.getBean(SeleniumDriverPool.class);
        Driver first = driver();
        pool.addWebDriver("first", first);
        pool.addWebDriver("second", driver());

        assertSame(first, pool.getWebDriver("first"));
        pool.removeWebDriver("first");
        pool.clear();

        assertNull(pool.getWebDriver("first"));
        assertNull(pool.getWebDriver("second"));
    }
}
