/*
 * Runs GetLatestFolder and UpdateXML inside a temporary folder and checks what they print or
 * write. Only the static output capture of ToolsTestBase is borrowed, not its store.
 */
import static org.junit.Assert.assertEquals;

import com.ibm.GetLatestFolder;
import com.ibm.UpdateXML;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void getLatestFolderPrintsTheLastMatchingFolderOrNotFound() throws Throwable {
		folder.newFolder("rel1");
		folder.newFolder("rel2");
		folder.newFolder("other9");
		// The name rel9 is a file, and other9 does not match "rel*", so the latest matching folder
		// is rel2.
		folder.newFile("rel9");
		String path = folder.getRoot().getPath();

		assertEquals("rel2", ToolsTestBase.run(() -> GetLatestFolder.main(new String[] { path, "rel*" })));
		assertEquals("NotFound", ToolsTestBase.run(() -> GetLatestFolder.main(new String[] { path, "v*" })));
	}

	@Test
	public void updateXmlSetsTheAttributeOnEverySelectedElement() throws Throwable {
		File xml = folder.newFile("server.xml");
		Files.writeString(xml.toPath(), "<config><server port=\"1\"/><server/><client port=\"3\"/></config>");

		UpdateXML.main(new String[] { xml.getPath(), "/config/server", "port", "9443" });

		String updated = Files.readString(xml.toPath());
		// Both server elements, including the one that had no port, now carry port 9443, while the
		// client element keeps port 3.
		assertEquals(2, updated.split("<server port=\"9443\"/>").length - 1);
		assertEquals(1, updated.split("<client port=\"3\"/>").length - 1);
	}
}
