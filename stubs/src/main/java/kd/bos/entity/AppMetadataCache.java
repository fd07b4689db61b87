// Stand-in for the host platform API: applications by number; rows of the store entity bos_devportal_bizapp, else the app number itself names the app (forms name their app by "appId").
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AppMetadataCache {

    private static final String APP_ENTITY = "bos_devportal_bizapp";

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        if (appNumber == null || appNumber.trim().isEmpty()) {
            return null;
        }
        List<DynamicObject> rows = Store.get().query(APP_ENTITY, new QFilter("number", "=", appNumber));
        if (!rows.isEmpty()) {
            DynamicObject app = rows.get(0);
            return new AppInfo(app.getString("id"), app.getString("number"), app.getString("name"));
        }
        return new AppInfo(appNumber, appNumber, appNumber);
    }
}
