/*
 * Value object for a web service's base URL. Equality and hash code come from the URL alone, so
 * two instances with the same URL are interchangeable, for example as map keys. Two null URLs
 * count as equal.
 */
package com.zallero.crowdcontrol.webharvest.web;

import java.util.Objects;

/**
 * Where a web service is reached: its base URL.
 */
public class WebServiceConnectionProperties {

    private final String url;

    public WebServiceConnectionProperties(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WebServiceConnectionProperties && Objects.equals(url, ((WebServiceConnectionProperties) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
