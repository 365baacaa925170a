/*
 * Creates a domain and then one object store with explicit grantee and add-on lists. It checks the
 * per-add-on lines, the summary the run prints, and the object store and database connection it
 * saves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.CETools;

import java.util.Properties;

import org.junit.Test;

public class CreateObjectStoreTest extends ToolsTestBase {

	@Test
	public void createObjectStoreInstallsTheGivenAddOnsAndReportsEach() throws Throwable {
		run(() -> CETools.main(domainArgs("AD")));

		// Semicolons split each list, so "admins;superadmins" is saved as Administrators.0 and
		// Administrators.1. The unknown add-on in the last list only makes the run end with
		// warnings instead of failing.
		String log = run(() -> CETools.main(new String[] { "createObjectStore", "cehost", "9080", "admin", "secret", "OS1",
				"jdbc/os1", "jdbc/os1xa", "admins;superadmins", "users;guests", "Base Content Engine Extensions;Publishing",
				"No Such Addon" }));

		assertTrue(log, log.contains("Adding addon 'Base Content Engine Extensions' : Done"));
		assertTrue(log, log.contains("Adding addon 'Publishing' : Done"));
		assertTrue(log, log.contains("Adding addon 'No Such Addon' : FAIL - Addon not found or already imported"));
		assertTrue(log, log.endsWith("with warnings.\n"));
		Properties os = savedOne("ObjectStore");
		Properties connection = savedOne("CmDatabaseConnection");
		assertEquals("OS1", os.getProperty("SymbolicName"));
		assertEquals("superadmins", os.getProperty("Administrators.1"));
		assertEquals("guests", os.getProperty("Users.1"));
		assertEquals("jdbc/os1xa", connection.getProperty("JNDIXADataSource"));
		// Only the two add-ons that were found are stored as AddOns.* keys.
		assertEquals(2, os.keySet().stream().filter(key -> key.toString().startsWith("AddOns.")).count());
	}
}
