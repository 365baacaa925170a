/* Stand-in for the content engine's client API, written for this project: the domain's directory configurations. */
package com.fentanix.api.collection;

import com.fentanix.api.admin.DirectoryConfiguration;

import java.util.ArrayList;

public class DirectoryConfigurationList extends ArrayList<DirectoryConfiguration> {
}
