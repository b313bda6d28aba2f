/*
 * Keeps a static map from element name to plug-in class and parses a config XML string into
 * element definitions. registerPlugin instantiates the class to learn its name and registers its
 * dependants recursively. readConfig walks the root's element children to any depth and throws
 * PluginException on an unknown element, an attribute not listed as valid, or a missing required
 * one.
 */
package org.webharvest.definition;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.webharvest.exception.PluginException;
import org.webharvest.runtime.processors.WebHarvestPlugin;
import org.xml.sax.InputSource;

/**
 * Stand-in for the Web-Harvest engine's plug-in registry and config reader.
 */
public class DefinitionResolver {

    private static final Map<String, Class<? extends WebHarvestPlugin>> plugins = new ConcurrentHashMap<>();

    /**
     * Registers a plug-in class under its element name, together with its dependant processors.
     */
    @SuppressWarnings("unchecked")
    public static void registerPlugin(Class<?> pluginClass) {
        WebHarvestPlugin plugin = WebHarvestPluginDef.newPlugin(pluginClass);
        plugins.put(plugin.getName(), (Class<? extends WebHarvestPlugin>) pluginClass);
        for (Class<?> dependant : plugin.getDependantProcessors()) {
            if (!isPluginRegistered(dependant)) {
                registerPlugin(dependant);
            }
        }
    }

    public static boolean isPluginRegistered(Class<?> pluginClass) {
        return plugins.containsValue(pluginClass);
    }

    /**
     * Reads a config: a &lt;config&gt; root whose child elements, nested to any depth, are
     * registered plug-in elements.
     */
    public static List<IElementDef> readConfig(String configXml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(configXml))).getDocumentElement();
            return readChildren(root);
        } catch (PluginException e) {
            throw e;
        } catch (Exception e) {
            throw new PluginException(e);
        }
    }

    private static List<IElementDef> readChildren(Element parent) {
        List<IElementDef> defs = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element) {
                defs.add(readElement(element));
            }
        }
        return defs;
    }

    private static IElementDef readElement(Element element) {
        String name = element.getTagName();
        Class<? extends WebHarvestPlugin> pluginClass = plugins.get(name);
        if (pluginClass == null) {
            throw new PluginException("Unknown element <" + name + ">");
        }
        WebHarvestPlugin plugin = WebHarvestPluginDef.newPlugin(pluginClass);
        List<String> validAttributes = Arrays.asList(plugin.getValidAttributes());
        Map<String, String> attributes = new LinkedHashMap<>();
        NamedNodeMap nodes = element.getAttributes();
        for (int i = 0; i < nodes.getLength(); i++) {
            String attribute = nodes.item(i).getNodeName();
            if (!validAttributes.contains(attribute)) {
                throw new PluginException("Invalid attribute '" + attribute + "' in <" + name + ">");
            }
            attributes.put(attribute, nodes.item(i).getNodeValue());
        }
        for (String required : plugin.getRequiredAttributes()) {
            if (!attributes.containsKey(required)) {
                throw new PluginException("Missing required attribute '" + required + "' in <" + name + ">");
            }
        }
        return new WebHarvestPluginDef(pluginClass, name, attributes,
                readChildren(element).toArray(new IElementDef[0]));
    }
}
