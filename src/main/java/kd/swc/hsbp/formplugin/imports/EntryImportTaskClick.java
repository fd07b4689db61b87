/*
 * Opens the modal import progress form when the user clicks a background import task, whether that
 * task is still running or has already ended. The form is opened only when none is already shown.
 */
package kd.swc.hsbp.formplugin.imports;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.bgtask.AbstractBizTaskClick;

/**
 * <pre>
 * 分录导入进度条打开
 * kd.swc.hsbp.formplugin.imports.EntryImportTaskClick 
 * </pre>
 *
 *
 */
public class EntryImportTaskClick extends AbstractBizTaskClick {

    @Override
    protected void excuteOnRunningTask(IFormView iFormView) {
        super.excuteOnRunningTask(iFormView);
        showProgressForm(iFormView);

    }

    @Override
    protected void excuteOnEndTask(IFormView iFormView) {
        super.excuteOnEndTask(iFormView);
        showProgressForm(iFormView);
    }

    /**
     * Passes the job form's parameters plus the task id to the progress form. After showing it,
     * the form's page id is recorded with setProgressPageId, and the main view is sent the form
     * action so the dialog reaches the client.
     */
    private void showProgressForm(IFormView view) {
        if (isExistProgressForm()) {
            return;
        }
        Map<String, Object> customParams = getJobFormInfo().getParams();
        customParams.put("taskId", getTaskId());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("hsbp_importingnew");
        showParameter.setCustomParams(customParams);
        view.showForm(showParameter);
        getMainView().sendFormAction(view);
        setProgressPageId(showParameter.getPageId());
    }
}
