/* Stand-in for the content engine's client API, written for this project: the permissions set on an object. */
package com.fentanix.api.collection;

import com.fentanix.api.security.AccessPermission;

import java.util.ArrayList;

public class AccessPermissionList extends ArrayList<AccessPermission> {
}
