package com.workfusion.rpa.internal.browser.context;

import java.util.Map;

/**
 * Stand-in for the maker's RPA capability context: the executor id map, carried as JSON in the
 * capabilities.
 */
public class CapabilityContext {

    private final Map<String, String> executorId;

    public CapabilityContext(Map<String, String> executorId) {
        this.executorId = executorId;
    }

    public Map<String, String> getExecutorId() {
        return executorId;
    }
}
