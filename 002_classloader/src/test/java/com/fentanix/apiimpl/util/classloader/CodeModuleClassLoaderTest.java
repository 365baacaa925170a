/*
 * Compiles real classes with the system Java compiler, packs them into jars, and writes Code
 * Modules as index-prefixed element files under the folder named by ce.store. Each test then asks
 * a getInstance overload for a loader and checks which loader defines each class and which copy of
 * each resource comes back. The overloads shown take a Code Module id with a connection, a list of
 * jar URLs with a white list, or a custom class name with a parent. The store property is set once
 * before the first test, so all Code Modules written by the tests share one store.
 */
package com.fentanix.apiimpl.util.classloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fentanix.api.core.Connection;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.ConnectionImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The loader's jobs, through getInstance, on classes compiled here; surefire sets -Dcmcl.server=true. */
public class CodeModuleClassLoaderTest {
    /**
     * A class rule keeps one folder alive across all tests, so the store set in useTempStore stays
     * valid until the class ends.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final Id OS = new Id("OS1");
    private static final Connection CONN = new ConnectionImpl("local");

    @BeforeClass
    public static void useTempStore() throws IOException {
        // codeModule reads this property to decide where elements are written, so it has to be set
        // before any test calls it.
        System.setProperty("ce.store", tmp.newFolder("store").getPath());
    }

    @Test
    public void codeModuleClassAndJarElementsAndResources() throws Exception {
        // B extends A so that loading B makes the loader resolve A too, which the superclass
        // checks below rely on.
        File classes = compile("cm/A", "package cm; public class A {}", "cm/b/B", "package cm.b; public class B extends cm.A {}");
        byte[] a = Files.readAllBytes(new File(classes, "cm/A.class").toPath());
        // The pairs give four elements, and codeModule prefixes each with its position, so the
        // files are 0_Empty.class, 1_A.class, 2_lib.jar and 3_note.txt; the jar carries B and
        // cm/b/data.txt.
        Id cmId = codeModule("Empty.class", "", "A.class", a,
                "lib.jar", jar("cm/b/B.class", Files.readAllBytes(new File(classes, "cm/b/B.class").toPath()), "cm/b/data.txt", "in jar"),
                "note.txt", "element");
        File parentDir = tmp.newFolder();
        new File(parentDir, "cm").mkdir();
        Files.write(new File(parentDir, "cm/A.class").toPath(), a);
        Files.writeString(new File(parentDir, "note.txt").toPath(), "parent");
        // The parent holds its own cm/A.class and a note.txt with different text, so each
        // assertion can tell which side answered; its null parent keeps the test classpath out of
        // reach.
        ClassLoader parent = new URLClassLoader(new URL[] {parentDir.toURI().toURL()}, null);

        ClassLoader childFirst = CodeModuleClassLoader.getInstance(OS, cmId, false, false, CONN, parent);
        Class<?> b = childFirst.loadClass("cm.b.B");
        assertSame(childFirst, b.getClassLoader());
        // A is defined by childFirst as well, so the module's A.class wins over the parent's copy.
        assertSame(childFirst, b.getSuperclass().getClassLoader());
        assertEquals("element", text(childFirst.getResourceAsStream("note.txt")));
        assertEquals("in jar", text(childFirst.getResource("cm/b/data.txt").openStream()));
        List<URL> notes = Collections.list(childFirst.getResources("note.txt"));
        assertEquals(2, notes.size());
        assertEquals("element", text(notes.get(0).openStream()));
        assertThrows(ClassNotFoundException.class, () -> childFirst.loadClass("cm.Missing"));
        // the JAR element's own loader finds no platform class, so the platform's one is used
        assertSame(org.w3c.dom.Node.class, childFirst.loadClass("org.w3c.dom.Node"));
        // a loader that the cache drops still works: its JAR element is read again
        new CMCLCacheEntry((CodeModuleClassLoader) childFirst, "dropped").removedFromCache();
        assertEquals("in jar", text(childFirst.getResourceAsStream("cm/b/data.txt")));

        // With both flags true, B still comes from the module because the parent lacks it, but its
        // superclass A and note.txt are now taken from the parent.
        ClassLoader parentFirst = CodeModuleClassLoader.getInstance(OS, cmId, true, true, CONN, parent);
        Class<?> b2 = parentFirst.loadClass("cm.b.B");
        assertSame(parentFirst, b2.getClassLoader());
        assertSame(parent, b2.getSuperclass().getClassLoader());
        assertEquals("parent", text(parentFirst.getResourceAsStream("note.txt")));

        // a class element's content stream is closed once read
        ClassLoader another = CodeModuleClassLoader.getInstance(OS, codeModule("A.class", a), false, false, CONN, null);
        // Counting entries of /proc/self/fd works only on Linux; any descriptor left open by
        // loading A would raise the count.
        int open = new File("/proc/self/fd").list().length;
        another.loadClass("cm.A");
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void codeModuleErrors() throws Exception {
        // A fresh id has no folder in the store, so getInstance itself fails.
        assertThrows(EngineRuntimeException.class, () -> CodeModuleClassLoader.getInstance(OS, Id.createId(), false, false, CONN, null));
        ClassLoader bad = CodeModuleClassLoader.getInstance(OS, codeModule("Bad.class", "not a class"), false, false, CONN, null);
        // The undecodable element lets getInstance succeed, but loading fails with
        // EngineRuntimeException even for x.Y, which the module does not hold.
        assertThrows(EngineRuntimeException.class, () -> bad.loadClass("x.Y"));
    }

    @Test
    public void jbojJarsAndWhiteList() throws Exception {
        File classes = compile("j/One", "package j; public class One {}", "k/Two", "package k; public class Two {}");
        // Each jar holds one class and a resource whose text is the resource's own name.
        List<URL> jboj = List.of(jarFile(classes, "j/One.class", "r1.txt"), jarFile(classes, "k/Two.class", "r2.txt"));
        ClassLoader plain = CodeModuleClassLoader.getInstance(jboj, null, false, false, null);
        assertSame(plain, plain.loadClass("j.One").getClassLoader());
        assertSame(plain, plain.loadClass("k.Two").getClassLoader());
        assertEquals("r2.txt", text(plain.getResourceAsStream("r2.txt")));
        assertEquals(1, Collections.list(plain.getResources("r1.txt")).size());
        // a yes-delegated class comes from the parent unless it is on the white list
        String yesDelegated = Id.class.getName();
        assertSame(Id.class, plain.loadClass(yesDelegated));
        ClassLoader white = CodeModuleClassLoader.getInstance(jboj, List.of(yesDelegated), false, false, null);
        assertSame(white, white.loadClass(yesDelegated).getClassLoader());
        URL missing = new File(tmp.getRoot(), "missing.jar").toURI().toURL();
        // A jar URL with no file behind it fails when the loader is built, not on the first load.
        assertThrows(EngineRuntimeException.class, () -> CodeModuleClassLoader.getInstance(List.of(missing), null, false, false, null));
    }

    @Test
    public void customClassDefinedFromParentResources() throws Exception {
        File classes = compile("c/Custom", "package c; public class Custom {}", "d/Other", "package d; public class Other {}");
        ClassLoader parent = new URLClassLoader(new URL[] {classes.toURI().toURL()}, null);
        // Only a class name and a parent are given; the class bytes come from the parent's
        // resources.
        ClassLoader cmcl = CodeModuleClassLoader.getInstance("c.Custom", false, false, parent);
        Class<?> custom = cmcl.loadClass("c.Custom");
        assertSame(cmcl, custom.getClassLoader());
        // The parent's own c.Custom is a different Class object, so the same bytes were defined a
        // second time.
        assertNotSame(parent.loadClass("c.Custom"), custom);
        // only the custom class's package is defined here; another one is left to the parent
        assertSame(parent, cmcl.loadClass("d.Other").getClassLoader());
    }

    @Test
    public void serverCachesLoadersByParameters() {
        // Fails with a hint, rather than with a puzzling identity mismatch, when the property is
        // missing.
        assertTrue("needs -Dcmcl.server=true", Boolean.getBoolean("cmcl.server"));
        ClassLoader parent = new URLClassLoader(new URL[0], null);
        ClassLoader first = CodeModuleClassLoader.getInstance("e.Custom", false, false, parent);
        // Identical arguments yield the cached loader, while changing the first flag or the class
        // name yields another one.
        assertSame(first, CodeModuleClassLoader.getInstance("e.Custom", false, false, parent));
        assertNotSame(first, CodeModuleClassLoader.getInstance("e.Custom", true, false, parent));
        assertNotSame(first, CodeModuleClassLoader.getInstance("e.Other", false, false, parent));
    }

    /** Compiles the sources, given as path and text pairs, into a new folder. */
    private static File compile(String... pathsAndSources) throws IOException {
        File dir = tmp.newFolder();
        List<String> args = new ArrayList<>(List.of("-d", dir.getPath()));
        for (int i = 0; i < pathsAndSources.length; i += 2) {
            File source = new File(dir, pathsAndSources[i] + ".java");
            source.getParentFile().mkdirs();
            Files.writeString(source.toPath(), pathsAndSources[i + 1]);
            args.add(source.getPath());
        }
        // Null streams send compiler messages to the standard ones; a non-zero result means a
        // source failed to compile.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        return dir;
    }

    /** A jar of the entries, given as name and content (byte[] or String) pairs. */
    private static byte[] jar(Object... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The jar's central directory is written on close, so toByteArray must run after the try
        // block ends.
        try (JarOutputStream out = new JarOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                // Names must be Strings or the cast throws; contents go through bytes, which
                // accepts byte[] or String.
                out.putNextEntry(new JarEntry((String) namesAndContents[i]));
                out.write(bytes(namesAndContents[i + 1]));
            }
        }
        return bytes.toByteArray();
    }

    /** A jar file holding a compiled class and a resource whose content is its name. */
    private static URL jarFile(File classes, String classPath, String resource) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), jar(classPath, Files.readAllBytes(new File(classes, classPath).toPath()), resource, resource));
        return file.toURI().toURL();
    }

    /** Puts a new Code Module in the store, its elements given as retrieval name and content pairs. */
    private static Id codeModule(Object... namesAndContents) throws IOException {
        Id id = Id.createId();
        File dir = new File(System.getProperty("ce.store"), "CodeModule/" + id);
        dir.mkdirs();
        for (int i = 0; i < namesAndContents.length; i += 2) {
            // The index i / 2 orders the elements and keeps equal names apart; for example, the
            // third pair, i = 4, becomes 2_lib.jar.
            Files.write(new File(dir, i / 2 + "_" + namesAndContents[i]).toPath(), bytes(namesAndContents[i + 1]));
        }
        return id;
    }

    private static byte[] bytes(Object content) {
        return content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8);
    }

    private static String text(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
