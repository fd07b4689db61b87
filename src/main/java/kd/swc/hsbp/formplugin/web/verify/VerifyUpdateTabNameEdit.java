/*
 * Renames this page's tab in the application main view to "<entity display name> - <record name>"
 * before data binding. It does nothing when there is no main view or app id, when the app view has
 * no "_submaintab_" tab, or when the record name is empty.
 */
package kd.swc.hsbp.formplugin.web.verify;

import java.util.EventObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.mvc.SessionManager;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillEdit;

/**
 * 核算提报通用编辑页 Tab更新基类
 */
public class VerifyUpdateTabNameEdit extends SWCCoreBaseBillEdit {
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        if (getView().getMainView() == null || getView().getFormShowParameter().getAppId() == null) {
            return;
        }
        // 更新子页面Tab页名称
        IFormView appView = SessionManager.getCurrent().getViewNoPlugin(getView().getFormShowParameter()
                .getAppId() + getView().getMainView().getPageId());
        Tab tab = (Tab) appView.getControl("_submaintab_");
        if (tab == null) {
            return;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(this.getView().getEntityId());
        // 界面名称
        String caption = mainEntityType.getDisplayName().getLocaleValue();
        // 显示名称
        String showName = this.getModel().getDataEntity().getString("name");
        if (SWCStringUtils.isEmpty(showName)){
            return;
        }
        // The tab is found by this page's pageId; e.g. caption "Salary Verify" and name "March"
        // give "Salary Verify - March".
        tab.updateTabName(this.getView().getPageId(), caption + " - " + showName);
        // 将Tab名称的更新发送到应用主视图
        this.getView().sendFormAction(appView);
    }
}
