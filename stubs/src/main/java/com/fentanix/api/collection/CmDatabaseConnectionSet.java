/* Stand-in for the content engine's client API, written for this project: the database connections of a domain. */
package com.fentanix.api.collection;

import com.fentanix.api.admin.CmDatabaseConnection;

import java.util.ArrayList;

public class CmDatabaseConnectionSet extends ArrayList<CmDatabaseConnection> {
}
