/*
 * Immutable identifiers of a run, set once by the constructor and only read back through getters;
 * any of them may be null because the constructor checks nothing.
 */
package com.zallero.crowdcontrol.webharvest;

/**
 * The run a task item belongs to.
 */
public class RunDto {

    /**
     * In the capability identification this uuid is reported as task.uuid, while the root run uuid
     * below is reported as run.uuid.
     */
    private final String uuid;
    private final String campaignName;
    private final String rootRunUuid;
    private final String authorFullName;
    private final String authorEmail;

    public RunDto(String uuid, String campaignName, String rootRunUuid, String authorFullName, String authorEmail) {
        this.uuid = uuid;
        this.campaignName = campaignName;
        this.rootRunUuid = rootRunUuid;
        this.authorFullName = authorFullName;
        this.authorEmail = authorEmail;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public String getRootRunUuid() {
        return rootRunUuid;
    }

    public String getAuthorFullName() {
        return authorFullName;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }
}
