package com.fentanix.apiimpl.util.classloader;

import com.fentanix.api.core.Connection;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.ContentElementReader;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/** URLs for the content elements of an object. */
final class ContentElementURLutil {
    private ContentElementURLutil() {
    }

    /**
     * @param connection the connection the content is read through when the URL is opened
     * @param osId the object store, shown in the URL
     * @param className the class of the object, e.g. "CodeModule"
     * @param objectId the object's id
     * @param elementNumber the element's number within the object, from 0
     * @param unusedNumber not used here
     * @param unusedValue not used here
     * @return a URL "ce-element:/os/class/id/number" whose stream is the element's content
     */
    static URL makeContentElementURL(Connection connection, String osId, String className, String objectId,
                                     int elementNumber, int unusedNumber, String unusedValue) {
        URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        return ContentElementReader.contentElements(connection, className, new Id(objectId))
                                .get(elementNumber).accessContentStream();
                    }
                };
            }
        };
        try {
            return new URL(null, "ce-element:/" + osId + "/" + className + "/" + objectId + "/" + elementNumber, handler);
        } catch (MalformedURLException e) {
            throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null);
        }
    }
}
