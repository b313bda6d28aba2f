/*
 * Collects one browser session's timing, identity, process and task context and error details into
 * a flat object whose getters expose the values sent to the Bot Manager. The constructor only
 * keeps the driver info and the time statistic. Nothing else is filled until aggregate() copies
 * and derives every reported field from them and returns the same instance, so callers chain it
 * right after construction. Before aggregate() runs, every getter returns zero, false or null.
 * Equality and hashing cover the two source objects as well as all derived fields.
 */
package com.zallero.crowdcontrol.webharvest.plugin.selenium.analytics;

import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverTimeStatistic;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.workfusion.rpa.internal.browser.context.CapabilityContext;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Session statistics that are sent to the Bot Manager.
 */
class BotSessionStatistics {

    /**
     * One shared Gson instance with default settings, used only to parse the capability context
     * JSON.
     */
    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Source objects kept from construction; aggregate() reads them and equals/hashCode compare
     * them.
     */
    private DriverTimeStatistic timeStatistics;
    private DriverInfo driverInfo;
    private long waitTime;
    private long executionTime;
    private long totalTime;
    /**
     * Wall-clock milliseconds since the epoch at the moment aggregate() ran, not a value taken
     * from the driver.
     */
    private long endDate;

    private String sessionId;
    private String driverType;

    private boolean failed;
    private String processName;
    /**
     * Process and task fields stay null when the capabilities carry no context entry or the
     * executor id map lacks the key.
     */
    private String processUuid;
    private String taskName;
    private String taskUuid;
    /**
     * Filled only for a failed session, otherwise null.
     */
    private String errorMessage;
    private String errorStacktrace;

    public BotSessionStatistics(DriverInfo driverInfo, DriverTimeStatistic timeStatistic) {
        this.driverInfo = driverInfo;
        this.timeStatistics = timeStatistic;
    }

    /**
     * Copies the timings, stamps the end date and resolves the session, context and error fields.
     * Calling it again overwrites them all, and endDate moves to the time of the new call.
     */
    public BotSessionStatistics aggregate() {
        this.waitTime = timeStatistics.getInitTime();
        this.executionTime = timeStatistics.getExecTime();
        this.totalTime = timeStatistics.getTotalTime();
        this.endDate = System.currentTimeMillis();

        this.sessionId = driverInfo.getSessionId();
        this.driverType = driverInfo.getType();

        Map<String, Object> capabilities = driverInfo.getCapabilities();
        // The context is stored in the capabilities as a JSON string; a value of any other type
        // makes this cast throw ClassCastException.
        String extraCapability = (String) capabilities.get("extra.capabilities.context");
        if (extraCapability != null) {
            // Parses the JSON into a CapabilityContext whose executor id map supplies the four
            // names and UUIDs below; for example, the value under "task.uuid" becomes taskUuid.
            CapabilityContext context = GSON.fromJson(extraCapability, CapabilityContext.class);
            Map<String, String> executorIdMap = context.getExecutorId();
            this.processName = executorIdMap.get("run.name");
            this.processUuid = executorIdMap.get("run.uuid");
            this.taskName = executorIdMap.get("task.name");
            this.taskUuid = executorIdMap.get("task.uuid");
        }

        this.failed = driverInfo.isFailed();
        // Error fields are taken only when the driver reports failure, so a successful session
        // leaves both of them null.
        if (driverInfo.isFailed()) {
            this.errorMessage = driverInfo.getError().getMessage();
            // Stores the full printed stack trace, causes included, as one string, while
            // errorMessage holds only the top-level message, which may itself be null.
            this.errorStacktrace = ExceptionUtils.getStackTrace(driverInfo.getError());
        }
        return this;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public long getExecutionTime() {
        return executionTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDriverType() {
        return driverType;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessUuid() {
        return processUuid;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskUuid() {
        return taskUuid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorStacktrace() {
        return errorStacktrace;
    }

    /**
     * Built from the same fields that equals compares, so equal objects get equal hash codes; 17
     * and 37 are the builder's seed and multiplier.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(timeStatistics)
                .append(driverInfo)
                .append(waitTime)
                .append(executionTime)
                .append(totalTime)
                .append(endDate)
                .append(sessionId)
                .append(driverType)
                .append(failed)
                .append(processName)
                .append(processUuid)
                .append(taskName)
                .append(taskUuid)
                .append(errorMessage)
                .append(errorStacktrace)
                .toHashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BotSessionStatistics that = (BotSessionStatistics) o;

        // Primitive fields are compared first, then object fields with null-safe equality; the
        // builder skips the remaining comparisons after the first mismatch.
        return new EqualsBuilder()
                .append(waitTime, that.waitTime)
                .append(executionTime, that.executionTime)
                .append(totalTime, that.totalTime)
                .append(endDate, that.endDate)
                .append(failed, that.failed)
                .append(timeStatistics, that.timeStatistics)
                .append(driverInfo, that.driverInfo)
                .append(sessionId, that.sessionId)
                .append(driverType, that.driverType)
                .append(processName, that.processName)
                .append(processUuid, that.processUuid)
                .append(taskName, that.taskName)
                .append(taskUuid, that.taskUuid)
                .append(errorMessage, that.errorMessage)
                .append(errorStacktrace, that.errorStacktrace)
                .isEquals();
    }
}
