/*
 * Exercises PEInit through its main method and through an instance, and a connection-test main
 * class, on a store seeded with a domain and object store "os". It then checks the isolated region
 * and connection point they save. The usage check starts a separate JVM because that path exits
 * the process.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.utils.P8Connection;
import com.ibm.utils.PEInit;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

public class ProcessEngineTest extends ToolsTestBase {
	/**
	 * Read in order as CE URL, user, password, object store, region name, region number at index
	 * 5, and connection point name. Five further names follow, and the config group and blob
	 * tablespace among them are checked below.
	 */
	static final String[] PE_INIT_ARGS = { URL, "admin", "secret", "os", "Region7", "7", "CP7", "PEAdmins", "PEConfig",
			"TS_DATA", "TS_INDEX", "TS_BLOB" };

	@Test
	public void peInitCreatesTheRegionAndItsConnectionPointAndInitializesIt() throws Throwable {
		createDomainAndObjectStore();

		run(() -> PEInit.main(PE_INIT_ARGS));

		Properties region = savedOne("IsolatedRegion");
		assertEquals("7", region.getProperty("IsolatedRegionNumber"));
		assertEquals("Region7", region.getProperty("DisplayName"));
		// A saved reference is compared with the single file name under the class folder, which is
		// the referenced id plus ".properties".
		assertEquals(new File(store, "ObjectStore").list()[0], region.getProperty("ObjectStore") + ".properties");
		Properties point = savedOne("PEConnectionPoint");
		assertEquals("CP7", point.getProperty("Name"));
		assertEquals(new File(store, "IsolatedRegion").list()[0], point.getProperty("IsolatedRegion") + ".properties");
		assertEquals("Region7", region.getProperty("ProcessStore.RegionDisplayName"));
		assertEquals("PEConfig", region.getProperty("ProcessStore.SysConfigGroupName"));
		assertEquals("TS_BLOB", region.getProperty("ProcessStore.BlobTableSpace"));
		// Backup is saved as disabled, although none of the arguments sets it.
		assertEquals("false", region.getProperty("ProcessStore.EnableRegionForBackup"));
	}

	@Test
	public void peInitRefusesANonNumericRegionBeforeSaving() throws Throwable {
		createDomainAndObjectStore();
		String[] args = PE_INIT_ARGS.clone();
		args[5] = "seven";

		// The region number is parsed before anything is saved, so no IsolatedRegion folder
		// appears.
		assertThrows(NumberFormatException.class, () -> PEInit.main(args));

		assertFalse(new File(store, "IsolatedRegion").exists());
	}

	@Test
	public void createIsolatedRegionAfterExecuteKeepsTheObjectStore() throws Throwable {
		createDomainAndObjectStore();
		PEInit init = new PEInit(new P8Connection(URL, "admin", "secret", "os"), "Region7", "7", "CP7", "PEAdmins", "PEConfig",
				"TS_DATA", "TS_INDEX", "TS_BLOB", null, null);
		// Calling createIsolatedRegion after execute must still link the region to object store
		// "os".
		run(() -> init.execute("os"));

		run(init::createIsolatedRegion);

		String objectStoreFile = new File(store, "ObjectStore").list()[0];
		assertEquals(objectStoreFile, savedOne("IsolatedRegion").getProperty("ObjectStore") + ".properties");
	}

	@Test
	public void testFileNetConnectionSavesARegionInObjectStoreOs() throws Throwable {
		createDomainAndObjectStore();

		// The last argument is not used. The region always goes to object store "os" with display
		// name DVS_IR05 and number 5.
		run(() -> TestFileNetConnection.main(new String[] { "admin", "secret", URL, "ignored" }));

		String objectStoreFile = new File(store, "ObjectStore").list()[0];
		Properties region = savedOne("IsolatedRegion");
		assertEquals(objectStoreFile, region.getProperty("ObjectStore") + ".properties");
		assertEquals("DVS_IR05", region.getProperty("DisplayName"));
		assertEquals("5", region.getProperty("IsolatedRegionNumber"));
	}

	@Test
	public void testFileNetConnectionWithoutAllArgumentsPrintsUsageAndExits1() throws Exception {
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "TestFileNetConnection", "admin", "secret").start();
		String printed = new String(process.getInputStream().readAllBytes());

		// Two of the four required arguments are too few, so both the exit code 1 and the printed
		// usage line show the usage path.
		assertEquals(1, process.waitFor());
		assertTrue(printed.startsWith("usage is java TestFileNetConnection <P8Admin> <P8Pwd> <P8URL> <OS>"));
	}
}
