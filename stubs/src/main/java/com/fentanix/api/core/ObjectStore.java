/* Stand-in for the content engine's client API, written for this project: an object store of the domain. */
package com.fentanix.api.core;

import com.fentanix.api.admin.AddOn;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.CmDatabaseConnection;
import com.fentanix.api.admin.Site;
import com.fentanix.api.collection.StringList;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

import java.util.ArrayList;
import java.util.List;

public class ObjectStore extends EngineObjectImpl {
    private final Domain domain;
    private final List<AddOn> addOnsToInstall = new ArrayList<>();

    public ObjectStore(Domain domain, Id id, boolean creating) {
        super("ObjectStore", id, creating);
        this.domain = domain;
    }

    public void set_DisplayName(String value) { set("DisplayName", value); }
    public void set_SymbolicName(String value) { set("SymbolicName", value); }
    public void set_DatabaseConnection(CmDatabaseConnection value) { set("DatabaseConnection", value); }
    public void set_TextSearchEnabled(Boolean value) { set("TextSearchEnabled", value); }
    public void set_TextSearchIndexingLanguages(StringList value) { set("TextSearchIndexingLanguages", value); }

    public Site get_Site() {
        return new Site(new Id(get("Site")), false);
    }

    /** The next save installs it. */
    public void installAddOn(AddOn addOn) {
        addOnsToInstall.add(addOn);
    }

    /** A new object store gets the domain's default site and a Document class definition. */
    @Override
    protected void beforeSave() {
        List<AddOn> toInstall = new ArrayList<>(addOnsToInstall);
        addOnsToInstall.clear();
        if (creating) {
            if (find("ObjectStore", "SymbolicName", get("SymbolicName")) != null) {
                throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, "Object store " + get("SymbolicName"));
            }
            set("Site", domain.get("DefaultSite"));
            ClassDefinition document = new ClassDefinition(null, true);
            document.set("SymbolicName", "Document");
            document.set("ObjectStore", this);
            document.save(RefreshMode.REFRESH);
        }
        List<String> installed = getList("AddOns");
        for (AddOn addOn : toInstall) {
            if (installed.contains(addOn.get_Id().toString())) {
                throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, "Add-on " + addOn.get_DisplayName() + " in object store " + get("SymbolicName"));
            }
            installed.add(addOn.get_Id().toString());
        }
        set("AddOns", installed);
    }
}
