/*
 * Holds one config element's plug-in class, attributes and children. createPlugin makes a fresh
 * instance through the no-argument constructor and hands it this definition.
 */
package org.webharvest.definition;

import java.util.Map;

import org.webharvest.exception.PluginException;
import org.webharvest.runtime.processors.WebHarvestPlugin;

/**
 * Stand-in for the Web-Harvest engine's definition of a plug-in element: its plug-in class, its
 * attributes as written and its child elements.
 */
public class WebHarvestPluginDef implements IElementDef {

    private final Class<? extends WebHarvestPlugin> pluginClass;
    private final String shortElementName;
    private final Map<String, String> attributes;
    private final IElementDef[] operationDefs;

    public WebHarvestPluginDef(Class<? extends WebHarvestPlugin> pluginClass, String shortElementName,
            Map<String, String> attributes, IElementDef[] operationDefs) {
        this.pluginClass = pluginClass;
        this.shortElementName = shortElementName;
        this.attributes = attributes;
        this.operationDefs = operationDefs;
    }

    public static WebHarvestPlugin newPlugin(Class<?> pluginClass) {
        try {
            return (WebHarvestPlugin) pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PluginException(e);
        }
    }

    /**
     * A new plug-in instance for one run of this element.
     */
    public WebHarvestPlugin createPlugin() {
        WebHarvestPlugin plugin = newPlugin(pluginClass);
        plugin.setElementDef(this);
        return plugin;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public IElementDef[] getOperationDefs() {
        return operationDefs;
    }

    @Override
    public String getShortElementName() {
        return shortElementName;
    }
}
