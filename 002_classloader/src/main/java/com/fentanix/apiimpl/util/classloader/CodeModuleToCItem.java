package com.fentanix.apiimpl.util.classloader;

import com.fentanix.api.core.Connection;
import com.fentanix.api.core.ContentTransfer;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.ContentElementReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * One content element of a Code Module in the classloader's table of contents: a class element
 * (retrieval name ending in ".class"), a JAR/ZIP element (".jar" or ".zip") or another resource.
 */
class CodeModuleToCItem {
    private final Id cmId;
    private final ContentTransfer contentTransfer;
    private final int elementNumber;
    private final boolean classElement;
    private final boolean jarZipElement;

    private byte[] rawBytes;
    private boolean classAlreadyLoadedInJVM;
    private boolean classBeingDefined;
    private boolean funky;

    /** loader over a temporary copy of a JAR/ZIP element's content; null until needed or after uncacheToCItem */
    private URLClassLoader jarZipClassLoader;
    private File jarZipFile;

    private CodeModuleToCItem(Id cmId, ContentTransfer contentTransfer, int elementNumber) {
        this.cmId = cmId;
        this.contentTransfer = contentTransfer;
        this.elementNumber = elementNumber;
        String name = contentTransfer.get_RetrievalName().toLowerCase();
        this.classElement = name.endsWith(".class");
        this.jarZipElement = name.endsWith(".jar") || name.endsWith(".zip");
    }

    /**
     * Read the Code Module's content elements through the connection, in element order.
     * @param osId the object store; the stand-in store keeps Code Modules alike for all of them
     * @param cmId the Code Module
     * @param connection the connection to read through
     * @return the TOC, one item per element
     */
    static List<CodeModuleToCItem> populateTOC(Id osId, Id cmId, Connection connection) {
        List<ContentTransfer> elements = ContentElementReader.contentElements(connection, "CodeModule", cmId);
        List<CodeModuleToCItem> toc = new ArrayList<>();
        for (int i = 0; i < elements.size(); i++) {
            toc.add(new CodeModuleToCItem(cmId, elements.get(i), i));
        }
        return toc;
    }

    boolean isClassElement() {
        return classElement;
    }

    boolean isJarZipElement() {
        return jarZipElement;
    }

    boolean isClassAlreadyLoadedInJVM() {
        return classAlreadyLoadedInJVM;
    }

    void setClassAlreadyLoadedInJVM(boolean loaded) {
        classAlreadyLoadedInJVM = loaded;
    }

    boolean isClassBeingDefined() {
        return classBeingDefined;
    }

    void setClassIsBeingDefined(boolean beingDefined) {
        classBeingDefined = beingDefined;
    }

    boolean isFunky() {
        return funky;
    }

    void setIsFunky(boolean isFunky) {
        funky = isFunky;
    }

    byte[] getRawBytes() {
        return rawBytes;
    }

    void setRawBytes(byte[] bytes) {
        rawBytes = bytes;
    }

    ContentTransfer getContentTransfer() {
        return contentTransfer;
    }

    int getElementNumber() {
        return elementNumber;
    }

    /** @return a classloader over the element's content, with DummyClassLoader as parent; made again after uncacheToCItem */
    synchronized ClassLoader getJarZipClassLoader() {
        if (jarZipClassLoader == null) {
            try {
                jarZipFile = File.createTempFile("cmcl-element-", ".jar");
                jarZipFile.deleteOnExit();
                try (InputStream in = contentTransfer.accessContentStream()) {
                    Files.copy(in, jarZipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                jarZipClassLoader = URLClassLoader.newInstance(new URL[] {jarZipFile.toURI().toURL()}, DummyClassLoader.INSTANCE);
            } catch (IOException e) {
                throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null);
            }
        }
        return jarZipClassLoader;
    }

    /** Let go of the cached bytes and of the JAR/ZIP classloader and its temporary file. */
    synchronized void uncacheToCItem() {
        rawBytes = null;
        if (jarZipClassLoader != null) {
            try {
                jarZipClassLoader.close();
            } catch (IOException e) {
                // the file is deleted below all the same
            }
            jarZipClassLoader = null;
            jarZipFile.delete();
        }
    }

    @Override
    public String toString() {
        return "CodeModule " + cmId + " element " + elementNumber + " " + contentTransfer.get_RetrievalName();
    }
}
