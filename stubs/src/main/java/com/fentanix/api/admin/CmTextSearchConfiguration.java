/* Stand-in for the content engine's client API, written for this project: the domain's text search settings. */
package com.fentanix.api.admin;

public class CmTextSearchConfiguration extends SubsystemConfiguration {
    public CmTextSearchConfiguration() {
        super("CmTextSearchConfiguration");
    }

    public void set_ThreadCount(Integer value) { set("ThreadCount", value); }
}
