import com.fentanix.api.admin.IsolatedRegion;
import com.fentanix.api.collection.ObjectStoreSet;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.util.Id;
import com.ibm.utils.P8Connection;

import java.io.IOException;

/**
 * Minimal sample code to create an IsolatedRegion in the ObjectStore "os".
 */
public class TestFileNetConnection {
	private P8Connection connection;
	private IsolatedRegion iR;
	private String isolatedRegionName;
	private int isolatedRegionNumber;
	private String connectionPointName;
	private String dateTimeMask;
	private String locale;
	private String sysAdminGroup;
	private String sysConfigGroup;
	private String dataTS;
	private String indexTS;
	private String blobTS;
	private boolean enableBackup;
	private Id iRId;
	private Id cPId;
	Connection con; 

	public TestFileNetConnection(P8Connection connection){
		this.connection = connection;
		this.isolatedRegionName = "DVS_IR05";
		this.isolatedRegionNumber = 5;
		this.iRId = Id.createId();

	}
	public static void main (String[] args) throws IOException{
		// All four arguments are required; otherwise usage is printed and the process exits with
		// status 1.
		if(args.length < 4) {
			System.out.println("usage is java " + TestFileNetConnection.class.getName() + " " + "<P8Admin> <P8Pwd> <P8URL> <OS> ");
			System.exit(1);
		}

		String p8Admin = args[0];
		String p8Pwd = args[1];
		String p8Url = args[2];
		String OS = args [3]; 
		
		
		
		// The password argument is passed to P8Connection unchanged.
		P8Connection connection = new P8Connection(p8Url, p8Admin, p8Pwd,OS);
		TestFileNetConnection test = new TestFileNetConnection(connection);
		try {
			test.execute(OS);
		} catch (Exception e) {
			System.out.println(e);
			System.exit(1);
		}
	}

	/**
	 * Create an IsolatedRegion for the ObjectStore "os" and set its properties
	 * 
	 * @param oS
	 * String name of the ObjectStore (not used)
	 */
	public void execute(String oS){
		// RuntimeExceptions are printed and thrown on, so main exits with status 1 after them.
		try {

			Connection p8Conn = connection.connect();
			Domain d = Factory.Domain.fetchInstance(p8Conn, null, null);

			//get object stores
			ObjectStoreSet objectStoreSet = d.get_ObjectStores();

			
			// The object store is always fetched by the fixed name "os", whatever is passed in.
			ObjectStore objectStore = Factory.ObjectStore.fetchInstance(d, "os", null);
			objectStoreSet.iterator();
				iR = Factory.IsolatedRegion.createInstance(d, iRId);
				iR.set_DisplayName(isolatedRegionName);

				// This is the number of the Isolated Region
				iR.set_IsolatedRegionNumber(isolatedRegionNumber);
				iR.set_ObjectStore(objectStore);
				
				// REFRESH reloads the server's values into iR after the save.
				iR.save(RefreshMode.REFRESH);
				
			}
		
		catch(RuntimeException e){
			System.out.println("exception details: " + e);
			throw e;
	}
}
}
