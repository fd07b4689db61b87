// Stand-in for the host platform API: writes business operation logs as rows of store entity bos_log.
package kd.bos.servicehelper.log;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import standin.Store;

public class LogServiceHelper {

    private static final String ENTITY = "bos_log";

    private LogServiceHelper() {
    }

    /** Saves the log entry (bizappid, bizobjid, opname, opdescription) of the current user, now, and returns its id. */
    public static Object addLog(AppLogInfo info) {
        DynamicObject row = new DynamicObject(Store.typeOf(ENTITY));
        row.set("bizappid", info.getBizAppID());
        row.set("bizobjid", info.getBizObjID());
        row.set("opname", info.getOpName());
        row.set("opdescription", info.getOpDescription());
        row.set("userid", RequestContext.get().getCurrUserId());
        row.set("optime", new Date());
        return Store.get().save(row);
    }

    /** Logs an operation of the view's entity and of its app (the app id of the page's app number). */
    public static Object addLog(IFormView view, String opName, String opDescription) {
        AppLogInfo info = new AppLogInfo();
        kd.bos.entity.AppInfo app = kd.bos.entity.AppMetadataCache.getAppInfo(view.getFormShowParameter().getAppId());
        info.setBizAppID(app == null ? null : app.getId());
        info.setBizObjID(view.getEntityId());
        info.setOpName(opName);
        info.setOpDescription(opDescription);
        return addLog(info);
    }
}
