/*
 * Points the tools at a new empty folder before each test through the ce.store system property.
 * That folder is where saved objects appear as one properties file per object, in a folder named
 * after each class. The helpers capture what a tool prints, seed a domain with object store "os",
 * and read those files back for assertions.
 */
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.ibm.CETools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

/** Each test runs against a new, empty content-engine stand-in store. */
public abstract class ToolsTestBase {
	/**
	 * The CE URL formed from host cehost and port 9080, which tests compare against messages and
	 * arguments.
	 */
	static final String URL = "http://cehost:9080/wsi/FNCEWS40MTOM/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File store;

	@Before
	public void useNewStore() throws IOException {
		store = folder.newFolder("store");
		// Must be set before any tool runs, so each test writes only to its own empty folder.
		System.setProperty("ce.store", store.getPath());
	}

	/** What the action prints. */
	static String run(ThrowingRunnable action) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, and the finally block restores System.out even when the action throws.
		// On an exception, that exception propagates instead of the captured text.
		System.setOut(new PrintStream(printed, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	static String[] domainArgs(String ldapType) {
		// Arguments in order are action, host, port, CE user and password, and domain name. Then
		// come the directory type, LDAP host and port, bind user and password, user and group base
		// DNs, and the administrator and user lists split on ";".
		return new String[] { "createDomain", "cehost", "9080", "admin", "secret", "D1", ldapType, "ldaphost", "389",
				"binduser", "bindpw", "ou=users", "ou=groups", "admins;superadmins", "users;guests" };
	}

	void createDomainAndObjectStore() throws Throwable {
		run(() -> CETools.main(domainArgs("AD")));
		// The object store is saved directly through the factory with the "admins" administrator,
		// without going through the createObjectStore action.
		ObjectStore os = Factory.ObjectStore.createInstance(Factory.Domain.fetchInstance(null, null, null), new String[] { "admins" }, null);
		os.set_SymbolicName("os");
		os.save(RefreshMode.REFRESH);
	}

	/** Every saved object of a class, as the store keeps it. */
	List<Properties> saved(String className) throws IOException {
		List<Properties> objects = new ArrayList<>();
		File[] files = new File(store, className).listFiles();
		// A class folder that does not exist yet gives null from listFiles, which counts as no
		// saved objects.
		for (File file : files == null ? new File[0] : files) {
			objects.add(read(file));
		}
		return objects;
	}

	Properties savedOne(String className) throws IOException {
		List<Properties> objects = saved(className);
		if (objects.size() != 1) {
			throw new AssertionError(objects.size() + " " + className + " saved");
		}
		return objects.get(0);
	}

	static Properties read(File file) throws IOException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(file)) {
			properties.load(reader);
		}
		return properties;
	}
}
