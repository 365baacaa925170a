/* Stand-in for the content engine's client API, written for this project: the add-ons of a domain. */
package com.fentanix.api.collection;

import com.fentanix.api.admin.AddOn;

import java.util.ArrayList;

public class AddOnSet extends ArrayList<AddOn> {
}
