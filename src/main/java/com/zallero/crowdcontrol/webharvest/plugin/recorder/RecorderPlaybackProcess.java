package com.zallero.crowdcontrol.webharvest.plugin.recorder;

import com.workfusion.rpa.helpers.utils.ApiUtils;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webharvest.runtime.ScraperContext;

/**
 * Plays a recorded Groovy script with the variables driver, fields and context.
 */
public class RecorderPlaybackProcess {

    private static final Logger logger = LoggerFactory.getLogger(RecorderPlaybackProcess.class);
    private final String uuid;
    private final String script;
    private final ScraperFieldAccess fieldAccess;
    private final ScraperContext context;

    public RecorderPlaybackProcess(String uuid, String script, ScraperFieldAccess fieldAccess, ScraperContext context) {
        this.uuid = uuid;
        this.script = script;
        this.fieldAccess = fieldAccess;
        this.context = context;
    }

    /**
     * Plays the script on this thread; a failure of the script is thrown.
     */
    public void start() {
        logger.debug("Playing recorder script {}", uuid);
        Binding binding = new Binding();
        binding.setVariable("driver", ApiUtils.getDriver());
        binding.setVariable("fields", fieldAccess);
        binding.setVariable("context", context);
        new GroovyShell(binding).evaluate(script);
    }
}
