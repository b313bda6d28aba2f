/*
 * Checks two results that CapabilityHelper derives from the scraper context. One is the
 * identification map built from the API URL and the task item in the item variable; the other is
 * the parent browser capabilities read from a JSON variable.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import static com.zallero.crowdcontrol.webharvest.PluginTestSupport.scraper;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallero.crowdcontrol.webharvest.CampaignDto;
import com.zallero.crowdcontrol.webharvest.RunDto;
import com.zallero.crowdcontrol.webharvest.WebHarvestTaskItem;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.webharvest.runtime.Scraper;

class CapabilityHelperTest {

    @Test
    void identificationComesFromTheApiUrlAndTheTaskItem() {
        Scraper scraper = scraper("<config/>", "ctAppApiUrl", "http://ct.local/app/api");
        scraper.addVariableToContext("item", new WebHarvestTaskItem(
                new RunDto("task-1", "Invoices", "root-1", "Ann Lee", "ann@example.com"),
                new CampaignDto("Invoice task")));

        Map<String, String> id = new CapabilityHelper(scraper).buildIdentification();

        // The key order is part of the expectation, because List.copyOf of keySet keeps the map's
        // iteration order. host.name and context.path come first, then the run fields, and last
        // the campaign title as task.name.
        assertEquals(List.of("host.name", "context.path", "task.uuid", "run.name", "run.uuid",
                "run.author.fullname", "run.author.email", "task.name"), List.copyOf(id.keySet()));
        // The API URL is split at its last slash: a URL ending in /app/api gives context.path api,
        // and everything before that slash becomes host.name. The run's uuid appears as task.uuid
        // and its root uuid as run.uuid.
        assertEquals(List.of("http://ct.local/app", "api", "task-1", "Invoices", "root-1",
                "Ann Lee", "ann@example.com", "Invoice task"), List.copyOf(id.values()));
    }

    @Test
    void parentCapabilitiesDropTheirOwnParent() {
        Scraper scraper = scraper("<config/>", "selenium_parent_browser_capabilities",
                "{\"browserName\":\"chrome\",\"extra.parent.browser.capabilities\":{\"browserName\":\"chrome\"}}");

        // The nested extra.parent.browser.capabilities entry is removed, leaving only browserName.
        assertEquals(Map.of("browserName", "chrome"), new CapabilityHelper(scraper).buildParentCapabilities());
    }
}
