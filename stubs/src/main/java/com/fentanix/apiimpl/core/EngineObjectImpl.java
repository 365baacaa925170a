/*
 * Stand-in for the content engine, written for this project: it plays the server. Each object that
 * is saved is one plain-text properties file, <store>/<class name>/<id>.properties (the domain is
 * <store>/Domain.properties), where <store> is the folder named by the system property ce.store,
 * "ce-store" in the working folder by default. A dependent object (a directory configuration, a
 * permission) and each list entry are kept in its owner's file under "<property>.<index>".
 */
package com.fentanix.apiimpl.core;

import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class EngineObjectImpl {
    protected final Properties properties = new Properties();
    protected final String className;
    protected Id id;
    protected boolean creating;
    private boolean deleting;

    /** A dependent object, saved with its owner. */
    protected EngineObjectImpl(String className) {
        this.className = className;
        properties.setProperty("ClassName", className);
    }

    /** A new object that its first save creates (a null id gives a new one), or a saved one that is read now. */
    protected EngineObjectImpl(String className, Id id, boolean creating) {
        this.className = className;
        this.id = id == null ? Id.createId() : id;
        this.creating = creating;
        if (!creating) {
            properties.putAll(read(file()));
        }
    }

    public static File storeFolder() {
        return new File(System.getProperty("ce.store", "ce-store"));
    }

    protected File file() {
        return file(className, id);
    }

    private static File file(String className, Id id) {
        return new File(new File(storeFolder(), className), id + ".properties");
    }

    public Id get_Id() {
        return id;
    }

    public void delete() {
        deleting = true;
    }

    /** The stand-in keeps nothing that the server would compute, so both refresh modes save alike. */
    public void save(RefreshMode refreshMode) {
        File file = file();
        if (deleting) {
            deleting = false;
            if (!file.delete()) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, className + " " + id);
            }
            return;
        }
        if (!creating && !file.isFile()) {
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, className + " " + id);
        }
        beforeSave();
        file.getParentFile().mkdirs();
        Properties sorted = new Properties() {
            @Override
            public Set<Map.Entry<Object, Object>> entrySet() {
                return new TreeMap<Object, Object>(properties).entrySet();
            }
        };
        try (Writer writer = new FileWriter(file)) {
            sorted.store(writer, className);
        } catch (IOException e) {
            throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null);
        }
        creating = false;
    }

    /** Checks and completes what is about to be saved; throws what the server would refuse. */
    protected void beforeSave() {
    }

    public String get(String name) {
        return properties.getProperty(name);
    }

    /** Lists are kept as name.0, name.1, ...; dependent objects as their properties under their key. */
    public void set(String name, Object value) {
        for (String key : properties.stringPropertyNames()) {
            if (key.equals(name) || key.startsWith(name + ".")) {
                properties.remove(key);
            }
        }
        if (value instanceof List) {
            int index = 0;
            for (Object item : (List<?>) value) {
                put(name + "." + index++, item);
            }
        } else if (value != null) {
            put(name, value);
        }
    }

    private void put(String key, Object value) {
        if (value instanceof EngineObjectImpl && ((EngineObjectImpl) value).id == null) {
            Properties dependent = ((EngineObjectImpl) value).properties;
            for (String name : dependent.stringPropertyNames()) {
                properties.setProperty(key + "." + name, dependent.getProperty(name));
            }
        } else if (value instanceof EngineObjectImpl) {
            properties.setProperty(key, ((EngineObjectImpl) value).id.toString());
        } else if (value instanceof byte[]) {
            properties.setProperty(key, digest((byte[]) value));
        } else {
            properties.setProperty(key, value.toString());
        }
    }

    /** Secrets are kept as their SHA-256 digest, never in clear. */
    private static String digest(byte[] secret) {
        try {
            return "sha256:" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(secret));
        } catch (NoSuchAlgorithmException e) {
            throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null);
        }
    }

    /** The list kept as name.0, name.1, ... */
    protected List<String> getList(String name) {
        List<String> values = new ArrayList<>();
        for (int index = 0; properties.containsKey(name + "." + index); index++) {
            values.add(properties.getProperty(name + "." + index));
        }
        return values;
    }

    protected static Properties read(File file) {
        if (!file.isFile()) {
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, file.getName().replace(".properties", "") + " (" + file.getParentFile().getName() + ")");
        }
        Properties properties = new Properties();
        try (Reader reader = new FileReader(file)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null);
        }
        return properties;
    }

    /** The ids of the saved objects of a class, in the order of their file names. */
    public static List<Id> ids(String className) {
        String[] names = new File(storeFolder(), className).list();
        List<Id> ids = new ArrayList<>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                ids.add(new Id(name.replace(".properties", "")));
            }
        }
        return ids;
    }

    /** The id of the first saved object of a class whose property has that value, or null. */
    public static Id find(String className, String name, String value) {
        for (Id id : ids(className)) {
            if (value != null && value.equals(read(file(className, id)).getProperty(name))) {
                return id;
            }
        }
        return null;
    }
}
