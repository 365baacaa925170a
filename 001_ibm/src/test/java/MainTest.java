/*
 * Runs Main's createDomain and then its createObjectStore on a connection saved beforehand. It
 * also checks that Main refuses configureCBR, an action CETools accepts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fentanix.api.admin.CmDatabaseConnection;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Factory;

import org.junit.Test;

public class MainTest extends ToolsTestBase {

	@Test
	public void createsDomainThenObjectStoreWithDefaultAddOnsOnAnExistingConnection() throws Throwable {
		String domainLog = run(() -> Main.main(domainArgs("Novell")));
		assertEquals(4, domainLog.split(" : Done").length - 1);
		// A connection with display name os2 is saved first. The checks below require the new
		// object store to point at it and no second connection to be saved.
		CmDatabaseConnection existing = Factory.CmDatabaseConnection.createInstance(null, null);
		existing.set_DisplayName("os2");
		existing.save(RefreshMode.REFRESH);

		String log = run(() -> Main.main(new String[] { "createObjectStore", "cehost", "9080", "admin", "secret", "OS2",
				"jdbc/os2", "jdbc/os2xa", "admins", "", "", "" }));

		// With both add-on lists empty, eleven add-ons are reported done.
		assertEquals(log, 11, log.split("Adding addon '[^']*' : Done").length - 1);
		assertTrue(log, log.endsWith("Object store creation completed successfuly\n"));
		assertEquals(existing.get_Id().toString(), savedOne("ObjectStore").getProperty("DatabaseConnection"));
		assertEquals(1, saved("CmDatabaseConnection").size());
	}

	@Test
	public void refusesAnUnknownAction() {
		Exception unknown = assertThrows(Exception.class, () -> Main.main(new String[] { "configureCBR", "cehost", "9080" }));
		assertTrue(unknown.getMessage().contains("'configureCBR' is not supported"));
	}
}
