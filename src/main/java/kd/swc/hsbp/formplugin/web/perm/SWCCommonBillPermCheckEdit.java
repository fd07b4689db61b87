/*
 * Runs a permission check when the form registers its listeners: after the base registration, it
 * asks the permission helper to check data and function rights for the current view, passing true.
 */
package kd.swc.hsbp.formplugin.web.perm;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * 单据及按钮权限检查插件
 */
public class SWCCommonBillPermCheckEdit extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 检查单据权限
        SWCPermissionServiceHelper.checkCancelDataAndFunctionRightWithException(this.getView(), true);
    }

}
