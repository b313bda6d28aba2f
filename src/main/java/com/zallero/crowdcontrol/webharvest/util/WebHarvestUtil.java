/*
 * Reads scraper context variables. It unwraps a variable to its object or turns it into text, and
 * builds proxy settings and a web-service base URL from fixed variable names. An absent variable
 * yields null rather than an exception, so callers test for null.
 */
package com.zallero.crowdcontrol.webharvest.util;

import com.zallero.crowdcontrol.webharvest.web.WebServiceConnectionProperties;

import java.util.Objects;

import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.Variable;

public class WebHarvestUtil {

    /**
     * The object a context variable holds, null when the variable is absent.
     */
    public static Object getWrappedObjFromContext(ScraperContext context, String name) {
        Variable variable = context.get(name);
        return variable != null ? variable.getWrappedObject() : null;
    }

    public static String getPropertyValue(ScraperContext context, String name) {
        // The null default keeps null for an absent variable instead of the text "null". Any other
        // object is turned into text with its toString.
        return Objects.toString(getWrappedObjFromContext(context, name), null);
    }

    /**
     * The proxy from the context variables, null when proxyHost is not set.
     */
    public static ProxyInfo getProxyInfo(Scraper scraper) {
        ScraperContext context = scraper.getContext();
        String host = getPropertyValue(context, "proxyHost");
        // Only the host decides. With a host but no port, a proxy is still built, with a null port
        // and null credentials.
        if (host == null) {
            return null;
        }
        return new ProxyInfo(host,
                getPropertyValue(context, "proxyPort"),
                getPropertyValue(context, "proxyUsername"),
                getPropertyValue(context, "proxyPassword"));
    }

    public static WebServiceConnectionProperties createBaseConnectionProperties(ScraperContext context) {
        // The URL is null when ctAppApiUrl is unset. Such properties compare equal to any other
        // built with a null URL.
        return new WebServiceConnectionProperties(getPropertyValue(context, "ctAppApiUrl"));
    }
}
