package com.zallero.crowdcontrol.webharvest.web;

import com.zallero.crowdcontrol.webharvest.web.dto.RecorderScriptDTO;

/**
 * Client of the recorder-script web service.
 */
public interface IRecorderScriptsServiceClient {

    /**
     * The recorded script, or null when the service has none with this id.
     */
    RecorderScriptDTO getRecorderScript(String uuid);
}
