/*
 * Shows, hides and fills the summary panel "summaryap" on a base-data edit page. The panel is
 * refreshed after data binding and after each listed operation that succeeds. The refresh first
 * decides visibility from whether the record is new, whether the page is a history page, the bill
 * status and two overridable hooks. If a summary page id is cached for the view, that child view
 * gets new JSON custom params and is redrawn. Otherwise a new summary form is shown in the panel.
 * Subclasses can change the fixed field keys, supply live summary entries, the delimiter flag and
 * the history-page hooks.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataSummaryHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.SummaryObjectList;

/**
 * 基础资料单据编辑页更新摘要信息插件
 *
 */

public class SWCHisBaseDataSummaryEdit extends AbstractBasePlugIn {
    private static final Log logger = LogFactory.getLog(SWCHisBaseDataSummaryEdit.class);

    @Override
    public void afterBindData(EventObject eventObject)
    {
        super.afterBindData(eventObject);

        // Runs on every bind, so reopening or reloading the record recomputes panel visibility and
        // content.
        changeAboutSummary();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args)
    {
        super.afterDoOperation(args);

        // Only these operation keys can change what the summary shows; any other operation leaves
        // the panel as it is.
        switch (args.getOperateKey())
        {
            case "save":
            case "submit":
            case "unsubmit":
            case "audit":
            case "unaudit":
            case "disable":
            case "enable":
            case "confirmchange":
                // A failed operation leaves the panel unchanged, because the data it would show
                // did not change.
                if (args.getOperationResult().isSuccess())
                {
                    changeAboutSummary();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调整摘要信息
     */
    protected void changeAboutSummary() {
        // A record that is not yet saved has nothing to summarize, so the panel is hidden and no
        // child form is loaded.
        if (SWCBaseDataSummaryHelper.isNew(getModel().getDataEntity())) {
            getView().setVisible(Boolean.FALSE, "summaryap");
            return;
        }
        // The cast assumes the page was opened with a bill show parameter; the status read here is
        // used only by the hide rule.
        BillOperationStatus billStatus = ((BillShowParameter)getView().getFormShowParameter()).getBillStatus();
        logger.info("SWCHisBaseDataSummaryEdit.changeAboutSummary:billStatus={}", billStatus);
        // If a subclass makes isShowIfRevisionHistory return false, the first term hides the panel
        // on every history page, whatever the bill status.
        boolean isHistoryPage = BaseDataHisHelper.isHisPage(getView());
        // With the default hooks (true, false), the panel is hidden only on a history page opened
        // in ADDNEW status.
        boolean hideSummary = !isShowIfRevisionHistory() && isHistoryPage || (
                isHistoryPage && !isShowIfPageToChange() && BillOperationStatus.ADDNEW.equals(billStatus));
        if (hideSummary) {
            getView().setVisible(Boolean.FALSE, "summaryap");
        } else {
            getView().setVisible(Boolean.TRUE, "summaryap");
            // A cached page id means a summary child view already exists, so it is updated in
            // place rather than shown again.
            String summaryPageId = getSummaryPageId();
            if (SWCStringUtils.isNotEmpty(summaryPageId)) {
                updateSummary(summaryPageId);
            } else {
                loadSummary();
            }
        }
    }

    /**
     * 获取摘要页面id
     */
    private String getSummaryPageId() {
        SWCPageCache cache = new SWCPageCache(this.getView());
        String summaryPageId = cache.get("SummaryPageId", String.class);
        // Empty cached values are turned into null, so callers only have to test one case.
        if (SWCStringUtils.isEmpty(summaryPageId)) {
            return null;
        }
        return summaryPageId;
    }

    /**
     * 更新摘要数据
     *
     * @param summaryPageId
     */
    protected void updateSummary(String summaryPageId) {
        IFormView formView = this.getView();
        if (SWCStringUtils.isNotEmpty(summaryPageId)) {
            IFormView summaryView = formView.getView(summaryPageId);
            // If the cached id no longer resolves to a child view, the method returns without
            // falling back to loadSummary.
            if (summaryView == null) {
                return;
            }
            FormShowParameter formShowParameter = summaryView.getFormShowParameter();
            List<String> fixSummarykeyList = this.getFixSummarykeyList();
            SummaryObjectList fixSummaryObjectList = SWCBaseDataSummaryHelper.getBaseDataSummaryObjectList(fixSummarykeyList, formView);
            // The fixed summary is rebuilt from the current parent view on each call and passed to
            // the child as JSON in its custom params.
            formShowParameter.setCustomParam("fixSummaryObjectList", SWCBaseUtils.pojo2Json(fixSummaryObjectList));
            SummaryObjectList liveSummaryObjectList = this.getLiveSummaryObjectList();
            // The live summary param is only written when a subclass supplies one; otherwise the
            // child keeps any value it already holds.
            if (liveSummaryObjectList != null) {
                formShowParameter.setCustomParam("liveSummaryObjectList", SWCBaseUtils.pojo2Json(liveSummaryObjectList));
            }
            summaryView.updateView();
            // After the child is redrawn, its pending actions are sent through the parent view.
            formView.sendFormAction(summaryView);
        }
    }

    /**
     * 加载摘要数据
     */
    protected void loadSummary() {
        List<String> fixSummarykeyList = this.getFixSummarykeyList();
        SummaryObjectList liveSummaryObjectList = this.getLiveSummaryObjectList();
        FormShowParameter formShowParameter;
        // The helper overload is picked by whether the subclass supplies live summary entries.
        if (liveSummaryObjectList == null) {
            formShowParameter = SWCBaseDataSummaryHelper.getBaseDataSummaryFormShowParameter("summaryap",
                    isShowDelimiter(), fixSummarykeyList, getView());
        } else {
            formShowParameter = SWCBaseDataSummaryHelper.getBaseDataSummaryFormShowParameter("summaryap",
                    isShowDelimiter(), fixSummarykeyList, liveSummaryObjectList, getView());
        }
        // The summary form is shown into "summaryap", and that panel is then refreshed.
        getView().showForm(formShowParameter);
        getView().updateView("summaryap");
    }

    /**
     * 获取固定的摘要字段key
     */
    protected List<String> getFixSummarykeyList() {
        // A new list is built on each call, so overriding subclasses can add or remove keys
        // freely.
        List<String> fixSummarykeyList = new ArrayList<>();
        fixSummarykeyList.add("name");
        fixSummarykeyList.add("number");
        fixSummarykeyList.add("createorg");
        fixSummarykeyList.add("creator");
        fixSummarykeyList.add("createtime");
        fixSummarykeyList.add("bsed");
        fixSummarykeyList.add("status");
        fixSummarykeyList.add("enable");
        fixSummarykeyList.add("ismodify");
        return fixSummarykeyList;
    }

    /**
     * 获取动态的摘要...
     */
    protected SummaryObjectList getLiveSummaryObjectList() {
        //子类实现
        return null;
    }

    /**
     * 是否显示‘,’
     */
    protected boolean isShowDelimiter() {
        // Passed to the summary helper as its delimiter flag; subclasses may return false.
        return true;
    }

    /**
     * When overridden to return false, the panel is hidden on history pages.
     */
    protected boolean isShowIfRevisionHistory() {
        return true;
    }

    /**
     * Only matters on history pages opened in ADDNEW status, where returning false hides the
     * panel.
     */
    protected boolean isShowIfPageToChange() {
        return false;
    }

}
