/*
 * Builds capability maps for a Selenium session from values held in the scraper's context. One
 * method assembles an identification map describing the host, context path, run and task; the
 * other decodes parent browser capabilities from a JSON string. Both return null when the helper
 * was built without a scraper.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import com.zallero.crowdcontrol.webharvest.CampaignDto;
import com.zallero.crowdcontrol.webharvest.RunDto;
import com.zallero.crowdcontrol.webharvest.WebHarvestTaskItem;
import com.zallero.crowdcontrol.webharvest.util.WebHarvestUtil;
import com.workfusion.utils.gson.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webharvest.runtime.Scraper;

public class CapabilityHelper {
    private static final Logger logger = LoggerFactory.getLogger(CapabilityHelper.class);
    private static final String SLASH = "/";
    /**
     * Stays null when the no-argument constructor is used, which makes both builder methods return
     * null.
     */
    private Scraper scraper;

    public CapabilityHelper() {

    }

    public CapabilityHelper(Scraper scraper) {
        this.scraper = scraper;
    }

    public Map<String, String> buildIdentification() {
        if (scraper == null) {
            return null;
        }

        // A LinkedHashMap keeps keys in insertion order, so the logged map reads in the order
        // below.
        Map<String, String> id = new LinkedHashMap<>();

        // host, context path
        String url = (String) WebHarvestUtil
                .getWrappedObjFromContext(scraper.getContext(), "ctAppApiUrl");

        // The URL is split at its last slash: "a/b/ctx" gives host "a/b" and context path "ctx".
        // With no slash, the host gets the whole string and the context path is empty; a null URL
        // gives null for both.
        String host = StringUtils.substringBeforeLast(url, SLASH);
        id.put("host.name", host);

        String contextPath = StringUtils.substringAfterLast(url, SLASH);
        id.put("context.path", contextPath);

        WebHarvestTaskItem taskItem = (WebHarvestTaskItem) WebHarvestUtil
                .getWrappedObjFromContext(scraper.getContext(), "item");
        // The run and campaign are each skipped when null, but their individual getters may still
        // put null values into the map.
        if (taskItem != null) {

            RunDto run = taskItem.getRun();
            if (run != null) {
                id.put("task.uuid", run.getUuid());
                id.put("run.name", run.getCampaignName());
                id.put("run.uuid", run.getRootRunUuid());
                id.put("run.author.fullname", run.getAuthorFullName());
                id.put("run.author.email", run.getAuthorEmail());
            }

            CampaignDto campaign = taskItem.getCampaignDto();
            if (campaign != null) {
                id.put("task.name", campaign.getTitle());
            }
        }

        logger.info("Identification Capability: {}", id);
        return id;
    }

    public Map<String, Object> buildParentCapabilities() {
        if (scraper == null) {
            return null;
        }

        String parentDriverCapabilitiesJson = (String) WebHarvestUtil.getWrappedObjFromContext(scraper.getContext(),
                "selenium_parent_browser_capabilities");
        logger.debug("get parent capabilities : " + parentDriverCapabilitiesJson);

        // A null or blank JSON string yields null rather than an empty map.
        if (StringUtils.isNotBlank(parentDriverCapabilitiesJson)) {
            Map<String, Object> map = GsonUtils.GSON.fromJson(parentDriverCapabilitiesJson,
                    GsonUtils.TYPE_MAP_STRING_OBJECT);
            // Drops the nested parent-capabilities entry from the decoded map before returning it.
            map.remove("extra.parent.browser.capabilities");
            return map;
        } else {
            logger.debug("parent is empty");
            return null;
        }
    }
}
