/*
 * Builds an AppLogInfo record from a page and operation details and hands it to the platform log
 * service. Any failure is caught and logged, so it never reaches the caller.
 */
package kd.swc.hsbp.business.log;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 操作日志服务
 */
public class SWCOpLogServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(SWCOpLogServiceHelper.class);

    private SWCOpLogServiceHelper() {
    }

    /**
     * 记录一条操作日志
     *
     * @param view 发生操作的页面
     * @param opKey 操作标识，操作名为空时作为操作名
     * @param opName 操作名
     * @param entityNumber 日志所属的业务对象，为空时取页面的实体
     * @param opDesc 操作描述，其中的{0}、{1}...由 args 依次填充
     * @param args 描述参数
     */
    public static void addOpLog(IFormView view, String opKey, MultiLangEnumBridge opName, String entityNumber,
            MultiLangEnumBridge opDesc, String... args) {
        // Every exception, including one from a null view, ends in the catch block.
        try {
            AppLogInfo appLogInfo = new AppLogInfo();
            appLogInfo.setBizAppID(getAppId(view));
            // An empty entity number falls back to the page's entity id.
            appLogInfo.setBizObjID(SWCStringUtils.isEmpty(entityNumber) ? view.getEntityId() : entityNumber);
            String name = opName == null ? null : opName.loadKDString();
            // An unset or empty operation name falls back to the operation key.
            appLogInfo.setOpName(SWCStringUtils.isEmpty(name) ? opKey : name);
            String desc = opDesc == null ? "" : opDesc.loadKDString();
            // Args are filled by MessageFormat: "删除{0}条" with "3" becomes "删除3条". MessageFormat
            // treats single quotes as escape characters, so a literal quote in the pattern is
            // removed.
            if (args != null && args.length > 0) {
                desc = MessageFormat.format(desc, (Object[]) args);
            }
            appLogInfo.setOpDescription(desc);
            LogServiceHelper.addLog(appLogInfo);
        } catch (Exception e) {
            // 日志写入失败不影响业务操作
            LOGGER.error("SWCOpLogServiceHelper.addOpLog error: ", e);
        }
    }

    private static String getAppId(IFormView view) {
        // The page's app number is mapped to an app id through the app metadata cache.
        String appNumber = view.getFormShowParameter().getAppId();
        if (SWCStringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (appInfo != null) {
                return appInfo.getId();
            }
        }
        // 应用未知时按平台约定写一个空格
        return " ";
    }
}
