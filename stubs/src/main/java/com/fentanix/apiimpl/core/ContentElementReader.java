/*
 * Stand-in for the content engine, written for this project: the content elements of an object are
 * the files in <store>/<class name>/<id>/, each named "<number>_<retrieval name>" (for example
 * "0_Foo.class", "1_lib.jar"), in the order of their numbers. Every connection reaches the one store.
 */
package com.fentanix.apiimpl.core;

import com.fentanix.api.core.Connection;
import com.fentanix.api.core.ContentTransfer;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ContentElementReader {
    /** The content elements of the object, in element order; a missing object is E_OBJECT_NOT_FOUND. */
    public static List<ContentTransfer> contentElements(Connection connection, String className, Id id) {
        File[] files = new File(new File(EngineObjectImpl.storeFolder(), className), id.toString()).listFiles();
        if (files == null) {
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, className + " " + id);
        }
        Arrays.sort(files, Comparator.comparingInt(file -> Integer.parseInt(file.getName().substring(0, file.getName().indexOf('_')))));
        List<ContentTransfer> elements = new ArrayList<>();
        for (File file : files) {
            elements.add(new FileContent(file));
        }
        return elements;
    }

    /** One element, read from its file each time its content is asked for. */
    private static class FileContent implements ContentTransfer {
        private final File file;

        FileContent(File file) {
            this.file = file;
        }

        public Long get_ContentSize() {
            return file.length();
        }

        public InputStream accessContentStream() {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null);
            }
        }

        public String get_RetrievalName() {
            return file.getName().substring(file.getName().indexOf('_') + 1);
        }
    }
}
