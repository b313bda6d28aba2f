package com.zallero.crowdcontrol.webharvest;

/**
 * The task item that the worker puts in the scraper context as "item".
 */
public class WebHarvestTaskItem {

    private final RunDto run;
    private final CampaignDto campaignDto;

    public WebHarvestTaskItem(RunDto run, CampaignDto campaignDto) {
        this.run = run;
        this.campaignDto = campaignDto;
    }

    public RunDto getRun() {
        return run;
    }

    public CampaignDto getCampaignDto() {
        return campaignDto;
    }
}
