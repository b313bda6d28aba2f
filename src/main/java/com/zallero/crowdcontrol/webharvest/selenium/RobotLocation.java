package com.zallero.crowdcontrol.webharvest.selenium;

/**
 * Where the bot agent and relay of this machine listen.
 */
public class RobotLocation {

    private final String relayPort;
    private final String agentPort;

    public RobotLocation(String relayPort, String agentPort) {
        this.relayPort = relayPort;
        this.agentPort = agentPort;
    }

    /**
     * The bot agent runs on this machine.
     */
    public String getAgentEndPoint(String path) {
        return "http://localhost:" + agentPort + path;
    }

    @Override
    public String toString() {
        return "RobotLocation{relayPort=" + relayPort + ", agentPort=" + agentPort + "}";
    }
}
