package com.workfusion.rpa.driver;

import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverInfo;
import com.zallero.crowdcontrol.webharvest.plugin.selenium.DriverTimeStatistic;

import org.openqa.selenium.HasCapabilities;
import org.openqa.selenium.WebDriver;

/**
 * Stand-in for the maker's RPA driver: a WebDriver that knows its session and its timings.
 */
public interface Driver extends WebDriver, HasCapabilities {

    DriverInfo getDriverInfo();

    DriverTimeStatistic getTimeStatistic();
}
