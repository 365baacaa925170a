/* Stand-in for the content engine's client API, written for this project: the subsystem configurations of a domain. */
package com.fentanix.api.collection;

import com.fentanix.api.admin.SubsystemConfiguration;

import java.util.ArrayList;

public class SubsystemConfigurationList extends ArrayList<SubsystemConfiguration> {
}
