/*
 * Runs the entry export confirmation on a page that holds an entry grid, and starts the export
 * when the user confirms. When the "donothing_export" operation finishes, afterDoOperation
 * resolves the entry key and counts its rows. It writes both values into the page cache. If there
 * are no rows it shows a tip, and otherwise it shows a confirmation dialog. On a Yes result,
 * confirmCallBack may first check permissions on the main page, then opens a modal progress page.
 * That page is built from the cached values, so afterDoOperation must have run in an earlier
 * request.
 */
package kd.swc.hsbp.formplugin.export;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 处理分录导出
 *
 */
public class SWCExportDynamicEntryPlugin extends AbstractFormPlugin {

    /**
     * Only this operation key starts the flow; every other operation falls through with just the
     * inherited handling.
     */
    protected static final String OP_EXPORT = "donothing_export";
    /**
     * The same constant is passed to the dialog listener and compared in confirmCallBack, so the
     * two always match.
     */
    protected static final String CONFIRM_EXPORT = "confirm_exprot";
    /**
     * Serves both as the custom parameter the opener may pass and as the page cache key read back
     * in createExportProgress.
     */
    protected static final String EXPORT_ENTRYKEY = "EXPORT_ENTRYKEY";

    /**
     * Holds the row count as a decimal string; the progress page receives it under the same name
     * and parses it with Integer.parseInt.
     */
    protected static final String EXPORT_TOTAL = "EXPORT_TOTAL";

    protected static final Log LOGGER = LogFactory.getLog(SWCExportDynamicEntryPlugin.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (OP_EXPORT.equals(operateKey)) {
            IFormView view = getView();
            String entryKey = (String) view.getFormShowParameter().getCustomParam(EXPORT_ENTRYKEY);
            // A missing or empty parameter falls back to the entry named "entryentity".
            entryKey = SWCStringUtils.isEmpty(entryKey) ? "entryentity" : entryKey;
            // Cached because confirmCallBack runs in a later request, where only the page cache
            // still carries the key.
            getView().getPageCache().put(EXPORT_ENTRYKEY, entryKey);

            //导出前的检查
            int rowCount = getEntryRowCount(view, entryKey);
            getView().getPageCache().put(EXPORT_TOTAL, String.valueOf(rowCount));

            String noDataMsg = getNoDataMsg();
            // With zero rows no dialog is shown, so confirmCallBack never fires and no progress
            // page opens.
            if (rowCount == 0) {
                getView().showTipNotification(noDataMsg);
                return;
            }

            String msg = getExportConfirmMsg(rowCount);
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_EXPORT, this);
            view.showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBacks);
        }
    }

    /**
     * 导出时检查分录行数，小于1时用以提示的信息
     *
     * @return 无数据时的提示信息
     */
    protected String getNoDataMsg() {
        return ResManager.loadKDString("暂无数据可以导出。", "SWCExportDynamicEntryPlugin_3", "swc-hsbp-formplugin", new Object[0]);
    }

    /**
     * 导出的确认提示字串
     *
     * @param rowCount 导出行数
     * @return 确认提示信息
     */
    protected String getExportConfirmMsg(int rowCount) {
        // MessageFormat formats the integer with locale grouping, so under a default English
        // locale 1500 rows read as "1,500".
        return MessageFormat.format(ResManager.loadKDString("本次将导出{0}行数据，点击“确定”开始执行。", "SWCExportDynamicEntryPlugin_2", "swc-hsbp-formplugin", new Object[0]),
                rowCount);
    }

    /**
     * 获取导出的内存中的分录行数
     *
     * @param view 分录所在页面
     * @param entryKey 分录标识
     * @return 分录行数
     */
    protected int getEntryRowCount(IFormView view, String entryKey) {
        // Counts the rows held in the page's data model; subclasses can override it to count
        // another way.
        return view.getModel().getEntryRowCount(entryKey);
    }

    /**
     * 点击确认后将创建一个独立页面执行导出。<br>
     * 如果主界面有cancel的单据和选择权限检查，需要在这里复制过来。
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // 导出前对于主界面有数据和选择权限控制的单据，重复处理一下
        if (CONFIRM_EXPORT.equals(event.getCallBackId()) && MessageBoxResult.Yes.equals(event.getResult())) {
            // Present only when the opener passed "main_page"; the check can throw, which stops
            // the export before the progress page opens.
            Object mainPageId = getView().getFormShowParameter().getCustomParam("main_page");
            if (mainPageId != null) {
                IFormView mainView = getView().getView((String) mainPageId);
                SWCPermissionServiceHelper.checkCancelDataAndFunctionRightWithException(mainView, true);
            }
            // The current page id lets the progress page find this view again with getView(pageid)
            // and read its entry data.
            FormShowParameter showParameter = createExportProgress(getView().getPageId());
            getView().showForm(showParameter);
        }

    }

    /**
     * 创建一个Loading进度条提示，索引号为“hsbp_exportentryconfig”的页面
     *
     * @param pageId 当前页面id
     * @return 进度页面的显示参数
     */
    protected FormShowParameter createExportProgress(String pageId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbp_exportentryconfig");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("pageid", pageId);
        showParameter.setCustomParam(EXPORT_TOTAL, getView().getPageCache().get(EXPORT_TOTAL));
        showParameter.setCustomParam("entrykey", getView().getPageCache().get(EXPORT_ENTRYKEY));
        // This class never writes "EntryColumnWrapper", so the value is passed on exactly as found
        // in the cache, possibly null.
        showParameter.setCustomParam("entryColumnWrapper", getView().getPageCache().get("EntryColumnWrapper"));
        return showParameter;
    }

}
