/*
 * Static helpers that write system operation logs for a form view or for an app and entity pair.
 * The view-based addLog builds the log record by hand for list views and hands other views to the
 * platform's view-based call. addSuccessMsg and addErrorMsg format a localized description from
 * the operation name and pass it to the view-based addLog.
 */
package kd.swc.hsbp.formplugin.web;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * kd.swc.hsbp.formplugin.web.SWCLogServiceHelper
 *  系统日志的服务helper类
 */

public class SWCLogServiceHelper {

    private static final Log logger = LogFactory.getLog(SWCLogServiceHelper.class);

    /**
     * Resource project name used when loading localized message texts.
     */
    public static final String SWC_HSBP_FORMPLUGIN = "swc-hsbp-formplugin";

    /**
     * 添加系统日志
     * @param formView 需要记录日志的页面
     * @param opName 操作名
     * @param opDescription  描述说明
     */
    @Deprecated
    public static void addLog(IFormView formView, String opName, String opDescription) {
        // For a list view, the log names the list's bill form as its business object, and the app
        // id is resolved from the show parameter's app number.
        if (formView instanceof ListView) {
            AppLogInfo appLogInfo = new AppLogInfo();
            String appNumber = formView.getFormShowParameter().getAppId();
            // A single space is kept as the app id when the number is empty or no app info is
            // found.
            String appId = " ";
            if (StringUtils.isNotEmpty(appNumber)) {
                AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
                if (null != appInfo) {
                    appId = appInfo.getId();
                }
            }
            appLogInfo.setBizAppID(appId);
            appLogInfo.setBizObjID(((ListView) formView).getBillFormId());

            appLogInfo.setOpName(opName);
            appLogInfo.setOpDescription(opDescription);
            LogServiceHelper.addLog(appLogInfo);
        } else {
            LogServiceHelper.addLog(formView, opName, opDescription);
        }
    }

    /**
     *
     * @param appId 应用
     */
    @Deprecated
    public static void addLog(String appId, String entityName, String opName,
                              String opDescription) {
        // If any of the four arguments is empty, nothing is logged and no error is raised.
        if (!SWCStringUtils.isEmpty(appId) && !SWCStringUtils.isEmpty(entityName)
                && !SWCStringUtils.isEmpty(opName) && !SWCStringUtils.isEmpty(opDescription)) {
            AppLogInfo appLogInfo = new AppLogInfo();
            appLogInfo.setBizAppID(appId);
            appLogInfo.setBizObjID(entityName);
            appLogInfo.setOpName(opName);
            appLogInfo.setOpDescription(opDescription);
            try {
                LogServiceHelper.addLog(appLogInfo);
            } catch (Exception ex) {
                logger.error("SWCLogServiceHelper.addLog: ", ex);
                // A failure to write the log is logged and then rethrown as a business exception
                // carrying the cause's message, so callers see it.
                throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
            }
        }
    }

    /**
     * 记录成功日志
     */
    @Deprecated
    public static void addSuccessMsg(IFormView formView, String opName) {
        // MessageFormat puts opName into the localized "{0}成功" pattern, so an operation named
        // "Save" gives "Save成功" when the resource text is not overridden.
        String msg = MessageFormat.format(
                ResManager.loadKDString("{0}成功", "SWCLogServiceHelper_0",
                        SWC_HSBP_FORMPLUGIN, new Object[]{}), opName);
        SWCLogServiceHelper.addLog(formView, opName, msg);
    }

    /**
     * 记录失败日志
     */
    @Deprecated
    public static void addErrorMsg(IFormView formView, String opName) {
        String msg = MessageFormat.format(
                ResManager.loadKDString("{0}失败", "SWCLogServiceHelper_1",
                        SWC_HSBP_FORMPLUGIN, new Object[]{}), opName);
        // Same as addSuccessMsg, but with the failure pattern under resource key
        // SWCLogServiceHelper_1.
        SWCLogServiceHelper.addLog(formView, opName, msg);
    }

}
