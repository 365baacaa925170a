/*
 * Stand-in for the process engine's API, written for this project: commit plays the process engine.
 * It reaches the content-engine stand-in by the URI, checks that the connection point of that name
 * refers to a region of that number, and records the settings on that region as ProcessStore.*.
 */
package filenet.vw.api;

import com.fentanix.api.admin.IsolatedRegion;
import com.fentanix.api.admin.PEConnectionPoint;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.EngineObjectImpl;

import java.util.Map;
import java.util.TreeMap;

public class VWProcessStoreInitStruct {
    private final Map<String, Object> settings = new TreeMap<>();
    private String connectionPointName;
    private int isolatedRegionNumber;

    public void setRegionDisplayName(String value) { settings.put("RegionDisplayName", value); }
    public void setDateTimeMask(String value) { settings.put("DateTimeMask", value); }
    public void setDefaultLocale(String value) { settings.put("DefaultLocale", value); }
    public void setSysAdminGroupName(String value) { settings.put("SysAdminGroupName", value); }
    public void setSysConfigGroupName(String value) { settings.put("SysConfigGroupName", value); }
    public void setProcessStoreDataTableSpace(String value) { settings.put("DataTableSpace", value); }
    public void setProcessStoreIndexTableSpace(String value) { settings.put("IndexTableSpace", value); }
    public void setProcessStoreBlobTableSpace(String value) { settings.put("BlobTableSpace", value); }
    public void setEnableRegionForBackup(boolean value) { settings.put("EnableRegionForBackup", value); }

    public void setConnectionPointName(String value) {
        connectionPointName = value;
    }

    public void setIsolatedRegionNumber(int value) {
        isolatedRegionNumber = value;
    }

    /** The first three arguments are not read by the stand-in. */
    public void commit(Object first, Object second, Object third, String contentEngineUri) {
        Domain domain = Factory.Domain.fetchInstance(Factory.Connection.getConnection(contentEngineUri), null, null);
        IsolatedRegion region = null;
        for (Id id : EngineObjectImpl.ids("PEConnectionPoint")) {
            PEConnectionPoint point = new PEConnectionPoint(id, false);
            if (point.get("Name").equals(connectionPointName)) {
                IsolatedRegion candidate = Factory.IsolatedRegion.fetchInstance(domain, new Id(point.get("IsolatedRegion")), null);
                if (String.valueOf(isolatedRegionNumber).equals(candidate.get("IsolatedRegionNumber"))) {
                    region = candidate;
                }
            }
        }
        if (region == null) {
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND,
                    "connection point " + connectionPointName + " of isolated region " + isolatedRegionNumber);
        }
        for (Map.Entry<String, Object> setting : settings.entrySet()) {
            region.set("ProcessStore." + setting.getKey(), setting.getValue());
        }
        region.save(RefreshMode.REFRESH);
    }
}
