package com.zallero.crowdcontrol.webharvest.plugin.recorder;

import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;

import org.webharvest.runtime.Scraper;

/**
 * The fields that a played script reads and writes: the scraper's context variables.
 */
public class ScraperFieldAccess {

    private final Scraper scraper;

    public ScraperFieldAccess(Scraper scraper) {
        this.scraper = scraper;
    }

    public Object get(String name) {
        return WebHarvestUtil.getWrappedObjFromContext(scraper.getContext(), name);
    }

    public void set(String name, Object value) {
        scraper.addVariableToContext(name, value);
    }
}
