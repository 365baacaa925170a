/*
 * Runs the CETools actions, plus ObjectStoreUtil's delete, against the empty store each test gets
 * from ToolsTestBase. It then reads the saved property files to check what each action wrote.
 * Tests that need an object store build one first with createDomainAndObjectStore. The refusal
 * tests check both the exception type and the message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fentanix.api.exception.EngineRuntimeException;
import com.ibm.CETools;
import com.ibm.utils.ObjectStoreUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.Test;

public class CEToolsTest extends ToolsTestBase {

	@Test
	public void createDomainKeepsDirectoryAndBothPermissionSets() throws Throwable {
		String log = run(() -> CETools.main(domainArgs("AD")));

		// Splitting on " : Done" gives one more piece than there are markers whenever text follows
		// the last marker, so 4 means four steps were reported done.
		assertEquals(4, log.split(" : Done").length - 1);
		// The raw file text is kept as well, so the check below can search it for passwords.
		String saved = Files.readString(Path.of(store.getPath(), "Domain.properties"));
		Properties domain = read(new File(store, "Domain.properties"));
		assertEquals("D1", domain.getProperty("Name"));
		assertEquals("DirectoryConfigurationAD", domain.getProperty("DirectoryConfigurations.0.ClassName"));
		assertEquals("ldaphost", domain.getProperty("DirectoryConfigurations.0.DirectoryServerHost"));
		assertEquals("ou=groups", domain.getProperty("DirectoryConfigurations.0.GroupBaseDN"));
		String[] grantees = { "admins", "superadmins", "users", "guests" };
		for (int i = 0; i < 4; i++) {
			assertEquals(grantees[i], domain.getProperty("Permissions." + i + ".GranteeName"));
			// The first two grantees come from the administrator list and get mask 459267. The
			// last two come from the user list and get mask 1. Every grant uses inheritable depth
			// -1.
			assertEquals(i < 2 ? "459267" : "1", domain.getProperty("Permissions." + i + ".AccessMask"));
			assertEquals("-1", domain.getProperty("Permissions." + i + ".InheritableDepth"));
		}
		// Neither the CE password nor the LDAP bind password may appear anywhere in the saved
		// domain file.
		assertFalse(saved.contains("secret") || saved.contains("bindpw"));
	}

	@Test
	public void createDomainRefusesUnknownDirectoryTypeAndASecondDomain() throws Throwable {
		RuntimeException unknown = assertThrows(RuntimeException.class, () -> run(() -> CETools.main(domainArgs("Foo"))));
		assertEquals("Invalid directory server type: Foo", unknown.getMessage());

		// Nothing else in this test creates a domain. The "already exists" refusal therefore shows
		// that the failed "Foo" run had saved the domain before rejecting the directory type.
		EngineRuntimeException second = assertThrows(EngineRuntimeException.class, () -> run(() -> CETools.main(domainArgs("AD"))));
		assertTrue(second.getMessage().contains("already exists"));
	}

	@Test
	public void configureCBRKeepsEverySearchSetting() throws Throwable {
		createDomainAndObjectStore();

		// Here csshost and 8191 become the text-search server's host and port, os names the object
		// store, and /opt/index is the index area root.
		run(() -> CETools.main(new String[] { "configureCBR", "cehost", "9080", "admin", "secret", "TSS1", "csshost", "8191",
				"token", "os", "/opt/index" }));

		// The CBR action also sets the domain's first subsystem configuration to a thread count of
		// 16.
		assertEquals("16", read(new File(store, "Domain.properties")).getProperty("SubsystemConfigurations.0.ThreadCount"));
		Properties server = savedOne("CmTextSearchServer");
		assertEquals("csshost", server.getProperty("TextSearchServerHost"));
		assertEquals("8191", server.getProperty("TextSearchServerPort"));
		assertEquals("INDEX_AND_SEARCH", server.getProperty("TextSearchServerMode"));
		Properties os = savedOne("ObjectStore");
		Properties area = savedOne("CmTextSearchIndexArea");
		assertEquals("/opt/index", area.getProperty("RootDirectoryPath"));
		// The index area's display name is the object store name followed by "-IndexArea1", for
		// example "os-IndexArea1".
		assertEquals("os-IndexArea1", area.getProperty("DisplayName"));
		assertEquals(os.getProperty("Site"), area.getProperty("Site"));
		assertEquals("true", os.getProperty("TextSearchEnabled"));
		assertEquals("en", os.getProperty("TextSearchIndexingLanguages.0"));
		assertEquals("true", savedOne("ClassDefinition").getProperty("IsCBREnabled"));
	}

	@Test
	public void configureCBRRefusesABadPortBeforeConnectingAndAnUnknownAction() {
		// The store has no domain: connecting would fail with EngineRuntimeException instead.
		assertThrows(NumberFormatException.class, () -> CETools.main(new String[] { "configureCBR", "cehost", "9080", "admin",
				"secret", "TSS1", "csshost", "port", "token", "os", "/opt/index" }));

		// The action name alone decides this refusal, so three arguments are enough to reach it.
		Exception unknown = assertThrows(Exception.class, () -> CETools.main(new String[] { "dropDomain", "cehost", "9080" }));
		assertTrue(unknown.getMessage().contains("'dropDomain' is not supported"));
	}

	@Test
	public void createObjectStoreEndsWhenTheObjectStoreExists() throws Throwable {
		createDomainAndObjectStore();

		// The trailing empty strings are the two add-on lists. The run must fail before a second
		// object store is saved.
		Exception exists = assertThrows(Exception.class, () -> run(() -> CETools.main(new String[] { "createObjectStore",
				"cehost", "9080", "admin", "secret", "os", "jdbc/os", "jdbc/osxa", "admins", "users", "", "" })));

		// The message names the CE by the URL built from host and port, which must match URL in
		// ToolsTestBase.
		assertEquals("The object store 'os' on CE '" + URL + "' already exists.", exists.getMessage());
		assertEquals(1, saved("ObjectStore").size());
	}

	@Test
	public void deleteRemovesTheObjectStoreAndRefusesAMissingOne() throws Throwable {
		createDomainAndObjectStore();

		// The first argument is the protocol. The log comes back as the return value, so no output
		// capture is needed.
		String log = new ObjectStoreUtil().delete("http", "cehost", "9080", "admin", "secret", "os");

		// "successfuly" is matched exactly as the tool spells it.
		assertTrue(log.endsWith("Object store deletion completed successfuly"));
		assertEquals(0, saved("ObjectStore").size());
		// A second delete of the same name finds no object store and ends in
		// EngineRuntimeException.
		assertThrows(EngineRuntimeException.class, () -> new ObjectStoreUtil().delete("http", "cehost", "9080", "admin", "secret", "os"));
	}
}
