/*
 * Holds content-engine connection settings and credentials, and opens and closes an authenticated
 * session with them. connect gets a Connection for fileNetURL and pushes a subject for user and
 * password onto the current thread's UserContext. disconnect pops the top subject from that same
 * context, so each connect must be paired with one disconnect on the same thread. The object-store
 * name and connection-point values are only stored and returned.
 */
package com.ibm.utils;

import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Factory;
import com.fentanix.api.util.UserContext;

public class P8Connection {

    /**
     * Passed as the fourth argument of createSubject, where ObjectStoreUtil passes null.
     */
    private static final String FILE_NET_P8WSI = "FileNetP8WSI";

    private String objectStore = null;
    private String fileNetURL;

    private String user;
    private String password;
    private String cpId;
    private String cpName;


    public Connection connect() {
        return connectToP8();
    }

    private Connection connectToP8(){
        Connection connection     = Factory.Connection.getConnection(getFileNetURL());
        UserContext uc         = UserContext.get();
        // Credentials are read through the getters, so setter changes after construction apply to
        // the next connect.
        uc.pushSubject(UserContext.createSubject(connection, getUser(), getPassword(), FILE_NET_P8WSI));
        return connection;
    }


    /**
     * Constructor for connection to P8
     */
    public P8Connection(String fileNetURL, String user, String password, String ObjectStore) {
        this.fileNetURL = fileNetURL;
        this.user =  user;
        this.password = password;
        this.objectStore=ObjectStore;
    }



    /**
     * Constructor for connection to P8
     */
    public P8Connection(String fileNetURL, String user, String password, String ObjectStore, String cpId) {
        this.fileNetURL = fileNetURL;
        this.user =  user;
        this.password = password;
        this.objectStore=ObjectStore;
        this.cpId=cpId;
    }

    /**
     * cpId and cpName are set only by constructors; the shorter constructors leave them null.
     */
    public P8Connection(String fileNetURL, String user, String password, String ObjectStore, String cpId, String cpName) {
        this.fileNetURL = fileNetURL;
        this.user =  user;
        this.password = password;
        this.objectStore=ObjectStore;
        this.cpId=cpId;
        this.cpName=cpName;
    }


    public void disconnect() {
        UserContext userContext = UserContext.get();
        // Pops whatever subject is on top of the thread's stack, which is this object's only if
        // calls are paired.
        userContext.popSubject();
    }

    public String getObjectStore() {
        return objectStore;
    }

    public String getFileNetURL() {
        return fileNetURL;
    }

    public void setFileNetURL(String fileNetURL) {
        this.fileNetURL = fileNetURL;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setObjectStore(String objectStore) {
        this.objectStore = objectStore;
    }

    public String getConnectionPointId() {
        return cpId ;
    }

    public String getConnectionPointName() {
        return cpName ;
    }

    @Override
    public String toString() {
        // The password is masked; cpId and cpName are left out.
        return "P8Connection{" +
            "objectStore='" + objectStore + '\'' +
            ", fileNetURL='" + fileNetURL + '\'' +
            ", user='" + user + '\'' +
            ", password='" + "[**********]" + '\'' +
            '}';
    }

}
