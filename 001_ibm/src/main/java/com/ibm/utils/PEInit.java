/*
 * Creates a process isolated region for an object store and a connection point that refers to it,
 * then initializes the region's process store with table spaces and admin groups. Settings come
 * either from assignCSVDataArray's fixed values or from the string constructor, which main feeds
 * from twelve command-line arguments. execute runs the steps in order on one session. It connects,
 * resolves the domain and object store into fields that createConnectionPoint and initializeIR
 * then read, and disconnects at the end. createIsolatedRegion repeats execute's region step and
 * depends on the same fields.
 */
package com.ibm.utils;

import com.fentanix.api.admin.IsolatedRegion;
import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.util.Id;

import filenet.vw.api.VWProcessStoreInitStruct;

public class PEInit {



    /**
     * Set by execute and kept so initializeIR can pass its URI.
     */
    Connection con;
    private Domain domain;
    private P8Connection p8Connection;
    private ObjectStore objectStore;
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
    /**
     * Fixed by assignCSVDataArray, null after the string constructor, and replaced with new Ids in
     * execute.
     */
    private Id iRId;
    private Id cPId;


    public PEInit(P8Connection p8Connection) {
        this.p8Connection=p8Connection;
        // The one-argument constructor takes every setting from the fixed values.
        assignCSVDataArray();
    }

    /**
     * acPId and aiRId are not stored; the Ids stay null until execute creates them.
     */
    public PEInit(P8Connection p8Connection, String aisolatedRegionName, String aisolatedRegionNumber, String aconnectionPointName, String asysAdminGroup, String asysConfigGroup, String adataTS, String aindexTS, String ablobTS, String acPId, String aiRId) {

        this.p8Connection = p8Connection;

        this.isolatedRegionName=aisolatedRegionName;
        // A non-numeric value such as "five" throws NumberFormatException; "5" gives 5.
        this.isolatedRegionNumber=Integer.parseInt(aisolatedRegionNumber);
        this.connectionPointName=aconnectionPointName;
        this.dateTimeMask="mm/dd/yyyy hh:tt:ss";

        this.locale = "en_US";

        this.sysAdminGroup=asysAdminGroup;
        this.sysConfigGroup=asysConfigGroup;
        this.dataTS=adataTS;
        this.indexTS=aindexTS;
        this.blobTS=ablobTS;
        // parseBoolean("false") is false, so both constructors leave backup disabled.
        this.enableBackup=Boolean.parseBoolean("false");
    }


    /**
     * The order matters: the region is saved first, the connection point refers to it by iRId, and
     * initialization refers to both by name and number. Failures to save the region or the
     * connection point are printed rather than thrown, so later steps still run after them; other
     * failures are printed and thrown. The subject pushed by connect is popped at the end.
     */
    public void execute(String objectStr){
        try {
            con = p8Connection.connect();
            domain = Factory.Domain.getInstance(con, null);
            // An unknown store name throws here; the outer catch prints and rethrows it, and no
            // region is created.
            objectStore = Factory.ObjectStore.fetchInstance(domain, objectStr, null);

            try {
                // New Ids on every call overwrite the fixed ones from assignCSVDataArray, so
                // execute never uses those.
                iRId = Id.createId();
                cPId = Id.createId();
                iR = Factory.IsolatedRegion.createInstance(domain, iRId);
                iR.set_DisplayName(isolatedRegionName);
                iR.set_IsolatedRegionNumber(isolatedRegionNumber);
                iR.set_ObjectStore(objectStore); // First, set an object store on the isolated region
                iR.save(RefreshMode.REFRESH); // save the isolated region
            }
            catch (RuntimeException e) {
                System.out.println("exception details: " + e);
            }

            createConnectionPoint();
            initializeIR();



        }
        catch (RuntimeException e) {
            System.out.println("exception details: " + e);
            throw e;
        }
        finally {
            // disconnect runs only when con has been set, which is the case once connect has
            // returned on this object.
            if (con != null) p8Connection.disconnect();
        }



    }


    /**
     * Relies on domain and objectStore, which only execute sets, and on iRId; before execute,
     * domain is null. Save failures are printed only.
     */
    public void createIsolatedRegion(){
        try {
            System.out.println("Creating Isolated Region..");
            iR = Factory.IsolatedRegion.createInstance(domain, iRId);
            iR.set_DisplayName(isolatedRegionName);
            iR.set_IsolatedRegionNumber(isolatedRegionNumber);
            iR.set_ObjectStore(objectStore); // First, set an object store on the isolated region
            iR.save(RefreshMode.REFRESH); // save the isolated region
        }
        catch (RuntimeException e) {
            System.out.println("exception details: " + e);
        }
    }

    public void createConnectionPoint(){
        try {
            System.out.println("Creating Connection Point..");
            // cPId comes from execute, or from assignCSVDataArray if this runs first.
            PEConnectionPoint connectionPoint = Factory.PEConnectionPoint.createInstance(domain, cPId);
            connectionPoint.set_Name(connectionPointName);

            // Fetch the IR object associated to the connection point
            iR =    Factory.IsolatedRegion.fetchInstance(domain, iRId, null);
            connectionPoint.set_IsolatedRegion(iR);
            connectionPoint.save(RefreshMode.REFRESH);

        }
        catch (RuntimeException e) {
            System.out.println("exception details: " + e);
        }
    }

    /**
     * There is no catch here, so a failure goes to execute, which prints and rethrows it.
     */
    public void initializeIR() {
        VWProcessStoreInitStruct init = new VWProcessStoreInitStruct();
        System.out.println("Initializing Isolated Region..");
        init.setRegionDisplayName(isolatedRegionName);
        init.setConnectionPointName(connectionPointName);
        init.setIsolatedRegionNumber(isolatedRegionNumber);
        init.setDateTimeMask(dateTimeMask);
        init.setDefaultLocale(locale);
        init.setSysAdminGroupName(sysAdminGroup);
        init.setSysConfigGroupName(sysConfigGroup);
        init.setProcessStoreDataTableSpace(dataTS);
        init.setProcessStoreIndexTableSpace(indexTS);
        init.setProcessStoreBlobTableSpace(blobTS);
        init.setEnableRegionForBackup(enableBackup);

        // The session URI comes from con, so execute must have connected first.
        init.commit(null,null,null, con.getURI());

    }

    public static void main(String[] args) {

        // At least twelve arguments are needed, or this throws ArrayIndexOutOfBoundsException. The
        // order is: URL, user, password, store, region name, region number, connection point,
        // admin group, config group, then the data, index and blob table spaces.
        String fileNetURL=args[0];
        String user=args[1];
        String password=args[2];
        String objectStore=args[3];


        String isolatedRegionName=args[4];
        String isolatedRegionNumber=args[5];
        String connectionPointName=args[6];

        String sysAdminGroup=args[7];
        String sysConfigGroup=args[8];
        String dataTS=args[9];
        String indexTS=args[10];
        String blobTS=args[11];
        // These nulls are passed on, but the constructor ignores both values.
        String cPId=null;
        String iRId=null;

        P8Connection connection = new P8Connection(fileNetURL,user,password,objectStore);
        PEInit point = new PEInit(connection,isolatedRegionName,isolatedRegionNumber,connectionPointName,sysAdminGroup,sysConfigGroup,dataTS,indexTS,blobTS,cPId,iRId);

        // The store name given to P8Connection is passed again here, and execute uses only this
        // argument.
        point.execute(objectStore);
    }


    /**
     * Public, so a later call overwrites every setting, including the constructor's.
     */
    public void assignCSVDataArray(){
        this.isolatedRegionName="DVS_IR05";
        this.isolatedRegionNumber=Integer.parseInt("5");
        this.connectionPointName="DVS_CP01";
        this.dateTimeMask="mm/dd/yyyy hh:tt:ss";

        this.locale = "en_US";

        this.sysAdminGroup="Example-Org-P8-Admins";
        this.sysConfigGroup="Example-Org-P8-Admins";
        this.dataTS="TS_DVSTVW_DATA";
        this.indexTS="TS_DVSTVW_INDEX";
        this.blobTS="TS_DVSTVW_DATA";
        this.enableBackup=Boolean.parseBoolean("false");

        // These Ids matter only if createConnectionPoint or createIsolatedRegion runs before
        // execute, since execute replaces them.
        this.cPId =  new Id("306444BF-0AAD-45C5-B397-25AC48E22FA6");
        this.iRId =  new Id("D1D85C9A-C8AA-4912-AE41-9F0F7847CE9E");

    }

}
