/* Stand-in for the content engine's client API, written for this project: the object stores of a domain. */
package com.fentanix.api.collection;

import com.fentanix.api.core.ObjectStore;

import java.util.ArrayList;

public class ObjectStoreSet extends ArrayList<ObjectStore> {
}
