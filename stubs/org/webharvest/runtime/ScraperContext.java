package org.webharvest.runtime;

import java.util.LinkedHashMap;

import org.webharvest.runtime.variables.Variable;

/**
 * Stand-in for the Web-Harvest engine's context: the variables of a run, by name.
 */
public class ScraperContext extends LinkedHashMap<String, Variable> {
}
