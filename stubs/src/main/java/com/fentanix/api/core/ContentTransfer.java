/* Stand-in for the content engine's client API, written for this project: one content element of an object. */
package com.fentanix.api.core;

import java.io.InputStream;

public interface ContentTransfer {
    /** The size of the content in bytes. */
    Long get_ContentSize();

    /** A new stream over the content; the caller closes it. */
    InputStream accessContentStream();

    /** The file name the content was saved under. */
    String get_RetrievalName();
}
