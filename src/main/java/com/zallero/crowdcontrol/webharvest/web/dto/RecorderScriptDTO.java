package com.zallero.crowdcontrol.webharvest.web.dto;

/**
 * A recorded script as the recorder-script web service sends it.
 */
public class RecorderScriptDTO {

    private String recorderScript;

    public String getRecorderScript() {
        return recorderScript;
    }
}
