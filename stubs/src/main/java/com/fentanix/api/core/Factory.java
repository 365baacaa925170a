/* Stand-in for the content engine's client API, written for this project: makes the objects, new ones that their first save creates and saved ones read from the store. */
package com.fentanix.api.core;

import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.collection.DirectoryConfigurationList;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.ConnectionImpl;
import com.fentanix.apiimpl.core.EngineObjectImpl;

import java.util.Arrays;

/** The filter arguments are not read: the stand-in always reads every property. */
public class Factory {
    public static class Connection {
        public static com.fentanix.api.core.Connection getConnection(String uri) {
            return new ConnectionImpl(uri);
        }
    }

    public static class Domain {
        /**
         * The connection and the name are not read, unlike the client API, which uses them to pick
         * the domain to reach: here every call gives the store's one domain, with its saved
         * properties read now only if its file already exists.
         */
        public static com.fentanix.api.core.Domain getInstance(com.fentanix.api.core.Connection connection, String name) {
            return new com.fentanix.api.core.Domain(false);
        }

        /**
         * The connection and the name are not read here either; unlike in the client API, nothing
         * is fetched from a server: the domain's file is read now, and a missing file gives
         * E_OBJECT_NOT_FOUND.
         */
        public static com.fentanix.api.core.Domain fetchInstance(com.fentanix.api.core.Connection connection, String name, Object filter) {
            return new com.fentanix.api.core.Domain(true);
        }
    }

    public static class ObjectStore {
        public static com.fentanix.api.core.ObjectStore fetchInstance(com.fentanix.api.core.Domain domain, String name, Object filter) {
            Id id = EngineObjectImpl.find("ObjectStore", "SymbolicName", name);
            if (id == null) {
                throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "object store " + name);
            }
            return new com.fentanix.api.core.ObjectStore(domain, id, false);
        }

        public static com.fentanix.api.core.ObjectStore createInstance(com.fentanix.api.core.Domain domain, String[] admins, String[] users) {
            com.fentanix.api.core.ObjectStore objectStore = new com.fentanix.api.core.ObjectStore(domain, null, true);
            objectStore.set("Administrators", Arrays.asList(admins));
            objectStore.set("Users", users == null ? null : Arrays.asList(users));
            return objectStore;
        }
    }

    public static class AccessPermission {
        public static com.fentanix.api.security.AccessPermission createInstance() {
            return new com.fentanix.api.security.AccessPermission();
        }

        public static AccessPermissionList createList() {
            return new AccessPermissionList();
        }
    }

    public static class DirectoryConfiguration {
        public static DirectoryConfigurationList createList() {
            return new DirectoryConfigurationList();
        }
    }

    public static class DirectoryConfigurationAD {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("DirectoryConfigurationAD");
        }
    }

    public static class DirectoryConfigurationSunOne {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("DirectoryConfigurationSunOne");
        }
    }

    public static class DirectoryConfigurationIBM {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("DirectoryConfigurationIBM");
        }
    }

    public static class DirectoryConfigurationNovell {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("DirectoryConfigurationNovell");
        }
    }

    public static class DirectoryConfigurationAdam {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("DirectoryConfigurationAdam");
        }
    }

    public static class DirectoryConfigurationCA {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("DirectoryConfigurationCA");
        }
    }

    public static class CmDirectoryConfigurationOID {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("CmDirectoryConfigurationOID");
        }
    }

    public static class CmDirectoryConfigurationVMM {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("CmDirectoryConfigurationVMM");
        }
    }

    public static class CmDirectoryConfigurationConnections {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("CmDirectoryConfigurationConnections");
        }
    }

    public static class CmDirectoryConfigurationRadiantOne {
        public static com.fentanix.api.admin.DirectoryConfiguration createInstance() {
            return new com.fentanix.api.admin.DirectoryConfiguration("CmDirectoryConfigurationRadiantOne");
        }
    }

    public static class StringList {
        public static com.fentanix.api.collection.StringList createList() {
            return new com.fentanix.api.collection.StringList();
        }
    }

    public static class CmDatabaseConnection {
        public static com.fentanix.api.admin.CmDatabaseConnection createInstance(com.fentanix.api.core.Domain domain, Id id) {
            return new com.fentanix.api.admin.CmDatabaseConnection(id, true);
        }
    }

    public static class CmTextSearchServer {
        public static com.fentanix.api.admin.CmTextSearchServer createInstance(com.fentanix.api.core.Domain domain) {
            return new com.fentanix.api.admin.CmTextSearchServer(null, true);
        }
    }

    public static class CmTextSearchIndexArea {
        public static com.fentanix.api.admin.CmTextSearchIndexArea createInstance(com.fentanix.api.core.ObjectStore objectStore, Id id) {
            return new com.fentanix.api.admin.CmTextSearchIndexArea(objectStore, id);
        }
    }

    public static class ClassDefinition {
        public static com.fentanix.api.admin.ClassDefinition fetchInstance(com.fentanix.api.core.ObjectStore objectStore, String name, Object filter) {
            for (Id id : EngineObjectImpl.ids("ClassDefinition")) {
                com.fentanix.api.admin.ClassDefinition definition = new com.fentanix.api.admin.ClassDefinition(id, false);
                if (name.equals(definition.get("SymbolicName")) && objectStore.get_Id().toString().equals(definition.get("ObjectStore"))) {
                    return definition;
                }
            }
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "class definition " + name);
        }
    }

    public static class IsolatedRegion {
        public static com.fentanix.api.admin.IsolatedRegion createInstance(com.fentanix.api.core.Domain domain, Id id) {
            return new com.fentanix.api.admin.IsolatedRegion(id, true);
        }

        public static com.fentanix.api.admin.IsolatedRegion fetchInstance(com.fentanix.api.core.Domain domain, Id id, Object filter) {
            return new com.fentanix.api.admin.IsolatedRegion(id, false);
        }
    }

    public static class PEConnectionPoint {
        public static com.fentanix.api.admin.PEConnectionPoint createInstance(com.fentanix.api.core.Domain domain, Id id) {
            return new com.fentanix.api.admin.PEConnectionPoint(id, true);
        }
    }
}
