package org.webharvest.runtime.processors;

import java.util.Arrays;

import org.webharvest.definition.IElementDef;
import org.webharvest.definition.WebHarvestPluginDef;
import org.webharvest.runtime.Scraper;
import org.webharvest.runtime.ScraperContext;
import org.webharvest.runtime.variables.Variable;

/**
 * Stand-in for the Web-Harvest engine's plug-in base class.
 */
public abstract class WebHarvestPlugin {

    private WebHarvestPluginDef elementDef;

    public abstract String getName();

    public abstract Variable executePlugin(Scraper scraper, ScraperContext context);

    public String[] getValidAttributes() {
        return new String[0];
    }

    public String[] getRequiredAttributes() {
        return new String[0];
    }

    public Class[] getDependantProcessors() {
        return new Class[0];
    }

    public String[] getAttributeValueSuggestions(String attributeName) {
        return null;
    }

    public void setElementDef(WebHarvestPluginDef elementDef) {
        this.elementDef = elementDef;
    }

    public IElementDef getElementDef() {
        return elementDef;
    }

    /**
     * The attribute's value as written, null when absent.
     */
    protected String evaluateAttribute(String attributeName, Scraper scraper) {
        // This stub gives the attribute text unchanged, unlike Web-Harvest, which first evaluates
        // ${...} template expressions in the value.
        return elementDef.getAttributes().get(attributeName);
    }

    protected boolean evaluateAttributeAsBoolean(String attributeName, boolean defaultValue, Scraper scraper) {
        String value = evaluateAttribute(attributeName, scraper);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * Runs the child elements in order.
     */
    protected Variable executeBody(Scraper scraper, ScraperContext context) {
        return scraper.execute(Arrays.asList(elementDef.getOperationDefs()));
    }
}
