/*
 * Edit plugin for the new-version base data history model. When the view is attached on a history
 * page, it locks the creating organization and number fields. After new data is created through
 * the insert actions, it copies the bsed and bsled values from the record identified by
 * currentDataId into the new record.
 */
package kd.swc.hsbp.formplugin.web.newhismodel;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 基础资料历史业务模型-新版 编辑界面 插件
 */
public class SWCNewHisBaseDataEdit extends AbstractBasePlugIn {

    @Override
    public void setView(IFormView formView) {
        super.setView(formView);
        // The fields are locked as soon as the view is set, so a history page never offers them
        // for editing; each lookup may return null when the form lacks that control.
        if (BaseDataHisHelper.isHisPage(this.getView())) {
            // 历史页不允许修改创建组织和编码
            MainOrgEdit orgEdit = this.getView().getControl("createorg");
            if (orgEdit != null) {
                // Disables the field editor, so the user cannot change the value.
                orgEdit.setEnable(null, false, 0);
            }
            TextEdit textEdit = this.getView().getControl("number");
            if (textEdit != null) {
                textEdit.setEnable(null, false, 0);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String action = (String) customParams.get("his_action");
        // Defaults are copied only for the two insert actions passed in "his_action"; a normal new
        // page keeps its own defaults.
        if ("open_insert_data_page".equals(action) || "open_insert_new_data_page".equals(action)) {
            // 写入默认值
            String entityName = this.getModel().getDataEntity().getDataEntityType().getName();
            // Entities without a bsed property are skipped, which avoids querying fields that do
            // not exist.
            if (this.getModel().getDataEntity().getDataEntityType().getProperties().get("bsed") != null) {
                SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
                // The source row is the record whose id is in currentDataId, and only bsed and
                // bsled are fetched.
                QFilter filter = new QFilter("id", "=", customParams.get("currentDataId"));
                DynamicObject currentData = helper.queryOne("bsed,bsled", new QFilter[]{filter});
                if (currentData != null) {
                    this.getModel().setValue("bsed", currentData.get("bsed"));
                    this.getModel().setValue("bsled", currentData.get("bsled"));
                    // The values are written to the model and then pushed to the two fields so
                    // they appear on screen.
                    this.getView().updateView("bsed");
                    this.getView().updateView("bsled");
                }
            }
        }
    }
}
