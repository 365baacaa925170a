/* Stand-in for the content engine's client API, written for this project: a list of strings, kept as name.0, name.1, ... */
package com.fentanix.api.collection;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
}
