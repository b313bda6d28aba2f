package com.zallero.crowdcontrol.webharvest.plugin.selenium;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * A browser session: what it was asked for, and how it ended.
 */
@Data
@Builder
public class DriverInfo {

    private String name;
    private String type;
    private String sessionId;
    private Map<String, Object> capabilities;
    private Boolean startInPrivate;
    private Boolean blockImages;
    private Boolean maximizeOnStartup;
    private boolean closeOnCompletion;
    private Throwable error;

    public boolean isFailed() {
        return error != null;
    }
}
