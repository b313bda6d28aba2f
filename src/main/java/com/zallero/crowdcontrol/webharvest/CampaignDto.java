package com.zallero.crowdcontrol.webharvest;

/**
 * The campaign of a task item.
 */
public class CampaignDto {

    private final String title;

    public CampaignDto(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
