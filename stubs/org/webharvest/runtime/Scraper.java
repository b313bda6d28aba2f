package org.webharvest.runtime;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.webharvest.definition.DefinitionResolver;
import org.webharvest.definition.IElementDef;
import org.webharvest.definition.WebHarvestPluginDef;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.webharvest.runtime.variables.EmptyVariable;
import org.webharvest.runtime.variables.ListVariable;
import org.webharvest.runtime.variables.ObjectVariable;
import org.webharvest.runtime.variables.Variable;
import org.webharvest.utils.CommonUtil;

/**
 * Stand-in for the Web-Harvest engine's scraper: runs the elements of a config in order, each with
 * a new instance of its plug-in, and keeps the plug-ins that are running.
 */
public class Scraper {

    private final List<IElementDef> config;
    private final ScraperContext context = new ScraperContext();
    private final Deque<WebHarvestPlugin> runningProcessors = new ArrayDeque<>();

    public Scraper(String configXml) {
        this.config = DefinitionResolver.readConfig(configXml);
    }

    public Variable execute() {
        return execute(config);
    }

    /**
     * Runs the elements in order: an EmptyVariable when there are none, else a ListVariable of
     * their results.
     */
    public Variable execute(List<IElementDef> elementDefs) {
        List<Object> results = new ArrayList<>();
        for (IElementDef elementDef : elementDefs) {
            WebHarvestPlugin plugin = ((WebHarvestPluginDef) elementDef).createPlugin();
            runningProcessors.push(plugin);
            try {
                results.add(CommonUtil.nvl(plugin.executePlugin(this, context), new EmptyVariable()));
            } finally {
                runningProcessors.pop();
            }
        }
        return results.isEmpty() ? new EmptyVariable() : new ListVariable(results);
    }

    public ScraperContext getContext() {
        return context;
    }

    /**
     * The innermost running plug-in that is an instance of the class, else null.
     */
    public WebHarvestPlugin getRunningProcessorOfType(Class<?> processorClass) {
        for (WebHarvestPlugin plugin : runningProcessors) {
            if (processorClass.isInstance(plugin)) {
                return plugin;
            }
        }
        return null;
    }

    public void addVariableToContext(String name, Object value) {
        context.put(name, new ObjectVariable(value));
    }
}
