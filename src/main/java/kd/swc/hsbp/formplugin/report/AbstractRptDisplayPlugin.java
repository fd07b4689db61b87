/*
 * Maintains report display schemes: a left tree of selectable columns, an entry grid "entryentity"
 * holding the chosen columns of the loaded scheme, and a scheme tree listing the user's personal
 * schemes for the report. beforeBindData builds the column tree from the subclass data and caches
 * it in the page cache, then builds the scheme tree, which loads a scheme through
 * refreshDisplaySchm by setting the show parameter's pkId and reloading the view. Add, edit, copy,
 * import, move-to and sort open further forms whose results come back through closedCallBack,
 * while yes/no questions come back through confirmCallBack. Page-cache keys such as
 * CACHE_SELECTED_NODE, CACHE_IS_ADDNEW, waitNodeId and CACHE_DELETE_DISPLAY_SCHEMA_ID carry state
 * from the event that starts an action to the callback that finishes it. Subclasses supply the
 * tree data and may veto adds, removals and saves, add default columns and set extra grid fields.
 */
package kd.swc.hsbp.formplugin.report;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.swc.hsbp.business.report.ReportTplHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.constants.RptDisplayConstants;
import kd.swc.hsbp.common.entity.RptDisplayColumnEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

import org.apache.commons.collections.MapUtils;

/**
 * 报表显示方案维护实体的后台插件
 */
public abstract class AbstractRptDisplayPlugin extends SWCDataBaseEdit implements TreeNodeClickListener, TreeNodeCheckListener, SearchEnterListener, RptDisplayConstants {
    private static Log logger = LogFactory.getLog(AbstractRptDisplayPlugin.class);
    /**
     * Parent form id of the list F7 page; when this form is opened from it, afterBindData hides
     * the left panel, so only the column grid is shown.
     */
    private static final String BOS_LISTF7 = "bos_listf7";
    /**
     * Page-cache key that holds "true" while the loaded scheme was just created by add, copy or
     * named import and not yet saved; checkDataChange then treats the page as changed, and
     * checkNewDisplaySchm deletes that scheme from the database. Save and delete remove the key.
     */
    private static final String CACHE_IS_ADDNEW = "CACHE_IS_ADDNEW";
    /***
     * 组装为分组树或者临时组的节点title
     */
    private static final Set<String> noSelectNodes = Sets.newHashSet("text_type_hsbs_salaryitem", "text_type_hsbs_bizitem", "text_type_hsbs_fetchitem",
            "text_type_hsbs_supportitem", "hsbs_salaryitem", "hsbs_bizitem", "hsbs_fetchitem", "hsbs_supportitem","hsbs_statisticstag");

    /**
     * Operation keys passed to OperationServiceImpl.localInvokeOperation together with the current
     * data entity after a scheme is deleted, renamed, copied or imported from the share F7.
     */
    private static final String option_donothing_delete = "donothing_delete";
    private static final String option_donothing_update = "donothing_update";
    private static final String option_donothing_copy = "donothing_copy";
    private static final String option_donothing_importscheme = "donothing_importscheme";

    /***
     * 填充左侧树
     * 
     * @return
     */
    protected abstract List<RptDisplayColumnEntity> getLeftTreeDataList();

    /**
     * 设置扩展字段的值
     * 
     * @param rowData
     *            左侧树节点对应的树数据对象
     * @return key：字段key；value：字段值
     */
    protected Map<String, Object> getExtendFieldValue(RptDisplayColumnEntity rowData) {
        // Returning null or an empty map means no extra fields are set; setExtendFieldValue writes
        // each entry into the same grid row as the standard column fields, after they are set.
        return null;
    }

    /***
     * 字段移除，回调前校验
     *
     * @return
     */
    protected boolean beforeRemoveColumns() {
        // Runs only after a successful do_removecolumn operation; returning false stops
        // ReportTplHelper.removeColumn, so the grid keeps all its rows.
        return true;
    }

    /***
     * 字段添加前校验
     *
     * @param entities
     *            被添加字段
     * @return
     */
    protected boolean beforeAddColumns(List<RptDisplayColumnEntity> entities) {
        // Receives the entities behind the checked tree node ids, or null when nothing is checked
        // or the cached tree is empty; returning false stops addColumn before any row is created.
        return true;
    }

    /***
     * 保存前校验
     *
     * @return
     */
    protected boolean beforeDoSaveOperation() {
        // Last check in doValidBeforeSave, reached only after the scheme, secondary-header and
        // display-name checks pass; returning false cancels the save.
        return true;
    }

    /**
     * 获取排序字段的最大数量。
     *
     * @return
     */
    protected int getMaxSortFieldCount() {
        // Passed to the sort form as the MAX_SORT_FIELD_COUNT custom parameter.
        return 5;
    }

    /**
     * Columns appended by getAllDefaultColumns to the tree's default columns, so
     * checkSpecialColumn adds them to a loaded scheme whose grid lacks their field value. A new
     * list is returned each call.
     */
    protected List<RptDisplayColumnEntity> getDefaultColumns() {
        return new ArrayList<>();
    }

    /**
     * 在删除方案之后
     * @param schemaId
     */
    protected void afterDeleteDisplaySchema(String schemaId) {
    }

    /**
     * 获取报表主实体formId：优先取自定义参数reportformid，否则取父页面formId。
     *
     * @return
     */
    protected String getReportFormId() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam("reportformid");
        // A null or empty reportformid falls back to the parent form id, so a form opened without
        // the parameter binds to the report page that opened it.
        if (null != customParam && !SWCStringUtils.isEmpty(customParam.toString())) {
            return String.valueOf(customParam);
        } else {
            return formShowParameter.getParentFormId();
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only the scheme tree gets a click listener and only the column tree a check listener;
        // both search boxes share the search method, which tells them apart by control key.
        TreeView schmTreeView = getView().getControl("schmtreeview");
        schmTreeView.addTreeNodeClickListener(this);

        TreeView treeView = this.getView().getControl("treeviewap");
        treeView.addTreeNodeCheckListener(this);

        Search treeColumnSearch = this.getView().getControl("treesearchap");
        treeColumnSearch.addEnterListener(this);

        Search listColumnSearch = this.getView().getControl("columnsearchap");
        listColumnSearch.addEnterListener(this);

        addItemClickListeners("advcontoolbarap");// 操作列工具条
        addClickListeners("btnedit", "btndelete","btncopy","btnimportscheme");// 编辑删除复制和方案导入
        addClickListeners("btncancel", "btnsave");
        addClickListeners("btn_addcolumn", "btn_removecolumn");
        // These five controls are all entry points for adding a scheme and are handled the same
        // way in click.
        addClickListeners("flexadd", "flexaddleft", "vectoradd", "flexaddright", "labeladd");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // The column tree is built first so its root nodes are already cached when buildSchmTree
        // loads a scheme, because refreshDisplaySchm calls clearSearchKey, which redraws the
        // column tree from that cache.
        buildLeftTree();
        buildSchmTree();
    }

    private void buildSchmTree() {
        // Reads the personal schemes stored in this form's display entity for the current report
        // id.
        DynamicObject[] userSchms = ReportTplHelper.queryPersonalScheme(this.getCurrentRptDisplayFormId(),this.getReportFormId());
        TreeView schmTreeView = getView().getControl("schmtreeview");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        Object pkId = showParameter.getPkId();
        // Outside view status, having no personal scheme clears both trees and the grid and asks
        // the user to add or import one; building stops there until that dialog returns.
        if (!OperationStatus.VIEW.equals(status) && (userSchms == null || userSchms.length == 0)) {
            this.clearPageData();
            // 打开新增个人方案
            openConfirmPage();
            return;
        }

        // Add, copy and import put the new scheme id here, so the rebuilt tree loads that scheme
        // instead of the first one.
        String waitSelectNodeId  = this.getPageCache().get("CACHE_SELECTED_NODE");
        List<TreeNode> schmNodes = new ArrayList<>(userSchms.length);
        for (DynamicObject schm : userSchms) {
            Long id = schm.getLong("id");
            String name = schm.getString("name");
            TreeNode rootNode = new TreeNode("", String.valueOf(id), name);
            schmNodes.add(rootNode);
            // With nothing cached and no scheme loaded, the first scheme in query order is chosen;
            // after that the variable is non-null, so later schemes never replace it.
            if (waitSelectNodeId == null && pkId == null) {
                waitSelectNodeId = rootNode.getId();
            }
        }
        schmTreeView.deleteAllNodes();
        schmTreeView.addNodes(schmNodes);
        // The serialized nodes are kept for setCacheForDisplayInfo, which hands them to the scheme
        // info form.
        this.getPageCache().put("schmNodes", SerializationUtils.serializeToBase64(schmNodes));
        // Only a target that does not equal the current pkId is loaded, which avoids reloading the
        // scheme already on screen.
        if (waitSelectNodeId != null && !waitSelectNodeId.equals(pkId)) {
            refreshDisplaySchm(waitSelectNodeId);
        }
    }

    /**
     * 提醒新增方案或导入方案
     */
    private void openConfirmPage() {
        // Opens the hsbp_rptconfirm modal with the message; its return data comes back to
        // closedCallBack under CALLBACK_ADD_OR_IMPORT and is handled by tipAddOrImport.
        String confirmTip =
            ResManager.loadKDString("当前没有可用方案，请新建方案或者导入方案。", "AbstractRptDisplayPlugin_29", "swc-hsbp-formplugin");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbp_rptconfirm");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("message", confirmTip);
        CloseCallBack callBack = new CloseCallBack(this, "CALLBACK_ADD_OR_IMPORT");
        showParameter.setCloseCallBack(callBack);
        getView().showForm(showParameter);
    }

    /**
     * 处理新增或导入方案
     * @param returnData
     */
    private void tipAddOrImport(Map<String, Object> returnData) {
        if (returnData == null) {
            return;
        }
        // The confirm form reports its choice under "option": "add" opens the new-scheme form,
        // "import" opens the share F7, and any other value does nothing.
        String result = MapUtils.getString(returnData, "option");
        switch (result) {
            case "add":
                addDisplayScheme();
                break;
            case "import":
                importSchemeF7();
                break;
            default:
                break;
        }
    }

    /**
     * 清空页面数据
     */
    private void clearPageData() {
        // Resets the page to a state with no scheme: both trees, the checked nodes, the grid rows,
        // both search boxes and the cached scheme nodes.
        TreeView schmTreeView = this.getView().getControl("schmtreeview");
        TreeView treeView = this.getView().getControl("treeviewap");
        schmTreeView.deleteAllNodes();
        treeView.deleteAllNodes();
        // Also clears the checked ids held in the tree state, which addColumn and
        // checkBeforeAddColumns read.
        treeView.uncheckNodes(treeView.getTreeState().getCheckedNodeIds());
        this.getModel().deleteEntryData("entryentity");
        clearSearchKey();
        this.getPageCache().remove("schmNodes");
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // The parent form id decides whether the left panel is hidden.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String parentFormId = formShowParameter.getParentFormId();
        // 打开F7时，不显示左侧树
        if (BOS_LISTF7.equals(parentFormId)) {
            SplitContainer splitContainer = this.getView().getControl("splitcontainerap");
            splitContainer.hidePanel(SplitDirection.left, true);
        }

        TreeView treeView = getView().getControl("schmtreeview");
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        Object pkId = showParameter.getPkId();
        // When a scheme is loaded, its node gets focus in the scheme tree and any missing default
        // columns are appended to the grid.
        if (pkId != null) {
            TreeNode focusNode = new TreeNode("", String.valueOf(pkId), null);
            treeView.focusNode(focusNode);
            checkSpecialColumn();
        }
        // Applied after every bind so the grid's frozen columns and secondary headers follow the
        // loaded rows.
        ReportTplHelper.refreshSecondaryHeaderByFreeze(this.getView());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        int[] rows = entryGrid.getSelectRows();
        // These four actions need at least one selected grid row; lbldelete is only checked for a
        // selection here and has no case in this switch, and lblsort works on the whole grid.
        List<String> entryOps = Arrays.asList("lbldelete", "lblmoveup", "lblmovedown", "lblmoveto");
        // 未选择数据提示
        if (entryOps.contains(key) && (rows.length < 1)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "AbstractRptDisplayPlugin_1", "swc-hsbp-formplugin"));
            return;
        }
        switch (key) {
            case "lblmoveup":
                moveUp(rows);
                break;
            case "lblmoveto":
                moveTo(rows);
                break;
            case "lblmovedown":
                moveDown(rows);
                break;
            case "lblsort":
                sort(rows);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A null result is ignored, and only successful operations reach the switch.
        OperationResult operationResult = args.getOperationResult();
        if (operationResult == null) {
            return;
        }
        if (operationResult.isSuccess()) {
            switch (args.getOperateKey()) {
                case "save":
                    // 取消相同报表的其他默认方案
                    Long id = (Long) this.getModel().getValue("id");
                    Boolean isDefaultScheme = (Boolean) this.getModel().getValue("defaultscheme");
                    if (Boolean.TRUE.equals(isDefaultScheme)) {
                        ReportTplHelper.cancelOtherDefaultScheme(this.getCurrentRptDisplayFormId(),this.getReportFormId(), id);
                    }
                    this.getPageCache().remove(CACHE_IS_ADDNEW);
                    break;
                case "do_addcolumn":
                    // The subclass hook runs first with the checked tree data, then a scheme must
                    // be loaded; either check failing leaves the grid unchanged.
                    if (this.checkBeforeAddColumns() && this.checkSelectedSchm(this.getView())) {
                        this.addColumn(this.getView());
                    }
                    break;
                case "do_removecolumn":
                    if (this.beforeRemoveColumns()) {
                        ReportTplHelper.removeColumn(this.getView());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean checkBeforeAddColumns() {
        // Maps the checked node ids to their column entities through the cached root nodes and
        // hands them to the subclass hook.
        TreeView treeView = this.getControl("treeviewap");
        List<String> checkedNodeIds = treeView.getTreeState().getCheckedNodeIds();
        return beforeAddColumns(getTreeDataByIds(checkedNodeIds));
    }

    /**
     * 添加字段时候，遍历树形ID，将相应的字段追加到子实体
     *
     * @param formView
     */
    public void addColumn(IFormView formView) {
        // The checked ids come from the column tree's state, so nodes checked before a search
        // filter are still included.
        TreeView treeView = formView.getControl("treeviewap");
        // 获取选中节点
        List<String> selectNodeIds = treeView.getTreeState().getCheckedNodeIds();
        // 无选中节点
        if (CollectionUtils.isEmpty(selectNodeIds)) {
            formView.showTipNotification(ResManager.loadKDString("请先选中数据。", "AbstractRptDisplayPlugin_2", "swc-hsbp-formplugin"));
            return;
        }

        SWCPageCache pageCache = new SWCPageCache(formView);
        // CACHE_TREE_DATA is the flat id-to-node map written by buildBillTreeNodes; each node's
        // data is the RptDisplayColumnEntity it was built from.
        String cacheTreeNodeStr = pageCache.get("CACHE_TREE_DATA", String.class);
        Map<String, TreeNode> nodeMap = (Map<String, TreeNode>) SerializationUtils.deSerializeFromBase64(cacheTreeNodeStr);

        // 获取已绑定表格行的树节点
        Map<String, Integer> treeNodeTableRowMap = ReportTplHelper.geTreeNodeBindTableRowMap(formView);

        // The DISABLEITEMIDS page-cache entry, when present, is a serialized set of field values;
        // it defaults to an empty set.
        IDataModel model = formView.getModel();
        String disableItemIdsStr = formView.getPageCache().get("DISABLEITEMIDS");
        Set<String> disableItemIds = new HashSet<>(0);
        if (!StringUtils.isEmpty(disableItemIdsStr)) {
            disableItemIds = (Set<String>) SerializationUtils.deSerializeFromBase64(disableItemIdsStr);
        }
        // Disabled items carry this localized marker in their tree text, and it is removed from
        // the stored field name.
        String disableStr = ResManager.loadKDString("（已禁用）", "AbstractRptDisplayPlugin_27", "swc-hsbp-formplugin");
        for (String selectNodeId : selectNodeIds) {
            TreeNode selectNode = nodeMap.get(selectNodeId);
            // 若树节点已添加到表格中，则跳过
            if (selectNode == null || treeNodeTableRowMap.containsKey(selectNodeId)) {
                continue;
            }
            // Group nodes are skipped unless their id starts with itemtag_, so checking a whole
            // group adds only its leaves.
            if (!(selectNode.isLeaf() || selectNodeId.startsWith("itemtag_"))) {
                continue;
            }
            // Node ids listed in noSelectNodes are skipped when they have no children or start
            // with itemtag_.
            RptDisplayColumnEntity rowData = (RptDisplayColumnEntity) selectNode.getData();
            // 若是分组树或者临时组，且已经下一步有节点，则跳过
            if (noSelectNodes.contains(selectNodeId)
                    && (CollectionUtils.isEmpty(rowData.getChildren()) || selectNodeId.startsWith("itemtag_"))) {
                continue;
            }
            // Each accepted node gets a new row at the index returned here, and every field below
            // is written to that index.
            int detailIndex = model.createNewEntryRow("entryentity");
            String fieldValue = rowData.getFieldValue();
            String fieldName = rowData.getFieldName();
            // The name is cut at the last occurrence of the marker; a tree text of "Bonus"
            // followed by the marker is stored as "Bonus".
            if (disableItemIds.contains(fieldValue)) {
                fieldName = fieldName.substring(0, fieldName.lastIndexOf(disableStr));
            }
            model.setValue("displayname", rowData.getDisplayName(), detailIndex);
            model.setValue("fieldname", fieldName, detailIndex);
            model.setValue("fieldvalue", fieldValue, detailIndex);
            model.setValue("columnwidth", rowData.getColumnWidth(), detailIndex);
            model.setValue("alignment", rowData.getAlignment(), detailIndex);
            model.setValue("fieldalias", rowData.getFieldAlias(), detailIndex);
            model.setValue("fieldtype", rowData.getFieldType(), detailIndex);
            model.setValue("secondaryheader", rowData.getSecondaryHeader(), detailIndex);
            // The boolean default flag is stored as the string "1" or "0".
            model.setValue("isdefault", rowData.getIsDefault() ? "1" : "0", detailIndex);
            setExtendFieldValue(model,rowData,detailIndex);
            // 添加到已绑定节点表格行记录中
            treeNodeTableRowMap.put(selectNodeId, detailIndex);
        }
    }

    private void setExtendFieldValue(IDataModel model, RptDisplayColumnEntity rowData,int detailIndex) {
        // Calls the subclass hook for this row; nothing is written when it returns null or an
        // empty map, or when the model is null.
        Map<String, Object> extendFieldValue = getExtendFieldValue(rowData);
        boolean nothingToSet = (extendFieldValue == null || extendFieldValue.isEmpty() || model == null);
        if (nothingToSet) {
            return;
        }
        extendFieldValue.forEach((key, value) -> model.setValue(key, value,detailIndex));
    }

    private boolean checkSelectedSchm(IFormView formView) {
        // Used as a guard before adding columns and saving; a null pkId means no scheme is loaded,
        // so the user gets a tip and false.
        BaseShowParameter showParameter = (BaseShowParameter) formView.getFormShowParameter();
        Object pkId = showParameter.getPkId();
        if (pkId == null) {
            formView.showTipNotification(ResManager.loadKDString("请选择方案或者新增方案后再操作。", "AbstractRptDisplayPlugin_3", "swc-hsbp-formplugin"));
            return false;
        }
        return true;
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        // The source control's key decides the search: the column tree box does a fuzzy tree
        // search and the grid box searches by field name, both in ReportTplHelper.
        String searchText = searchEnterEvent.getText();
        Search search = (Search) searchEnterEvent.getSource();
        String key = search.getKey();
        if ("treesearchap".equals(key)) {
            ReportTplHelper.dimSearchTreeNode(searchText, this.getView());
        } else if ("columnsearchap".equals(key)) {
            ReportTplHelper.searchFieldName(searchText, this.getView());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Only changes to the freeze field are handled; other fields fall through.
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case "freeze":
                columnFreeze(args);
                break;
            default:
                break;
        }
    }

    /**
     * 字段冻结与否的处理
     *
     * @param args
     */
    private void columnFreeze(PropertyChangedArgs args) {
        // Reads only the first change in the set; its new boolean value and row index pick
        // ReportTplHelper.freeze or unFreeze on the whole grid.
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
        ChangeData changeData = args.getChangeSet()[0];
        boolean isFreeze = (boolean) changeData.getNewValue();
        int rowIndex = changeData.getRowIndex();
        if (isFreeze) {
            ReportTplHelper.freeze(entryEntities, rowIndex, this.getView());
        } else {
            ReportTplHelper.unFreeze(entryEntities, rowIndex, this.getView());
        }
    }

    private void buildLeftTree() {
        // Without a loaded scheme the column tree is not built, so its caches stay empty.
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        if (showParameter.getPkId() == null) {
            return;
        }
        TreeView treeView = this.getView().getControl("treeviewap");
        buildBillTreeNodes(treeView);
        // Clears the changed flag so building the tree does not count as a user edit.
        this.getModel().setDataChanged(false);
    }

    private void buildBillTreeNodes(TreeView treeView) {
        List<RptDisplayColumnEntity> treeData = getLeftTreeDataList();
        // Duplicate field values would collide as node ids, so the tree is not built at all and
        // the error is shown instead.
        if (!validTreeDataList(treeData)) {
            // 不能正常展示左树节点信息，请联系管理员查看日志。
            this.getView().showErrorNotification(ResManager.loadKDString("由于存在同名节点，不能正常展示左树节点信息，请联系管理员查看日志。", "AbstractRptDisplayPlugin_28", "swc-hsbp-formplugin"));
            return;
        }
        List<TreeNode> rootNodes = convertToTreeNode(treeData, null);
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        Map<String, TreeNode> treeNodeMap = this.getTreeNodeMap(rootNodes);
        // Two caches are written: a flat id-to-node map used by addColumn and the root list used
        // to redraw the tree and to find default columns.
        pageCache.put("CACHE_TREE_DATA", SerializationUtils.serializeToBase64(treeNodeMap));
        pageCache.put("CACHE_ROOT_NODE", SerializationUtils.serializeToBase64(rootNodes));
        treeView.addNodes(rootNodes);
    }

    /**
     * 校验左侧树的列信息，是否有value字段的重复与否
     *
     * @param treeData
     * @return
     */
    private boolean validTreeDataList(List<RptDisplayColumnEntity> treeData) {
        Set<String> validSet = new HashSet<>();
        return doCheckTreeDataList(treeData, validSet);
    }

    /**
     * A single set is passed through the whole recursion, so a field value repeated anywhere in
     * the tree, even under two different parents, fails the check; null or empty lists pass.
     */
    private boolean doCheckTreeDataList(List<RptDisplayColumnEntity> treeData, Set<String> validSet) {
        if (CollectionUtils.isEmpty(treeData)) {
            return true;
        }
        for (RptDisplayColumnEntity data : treeData) {
            if (!validSet.add(data.getFieldValue())) {
                logger.info("AbstractRptDisplayPlugin doCheckTreeDataList fieldValue repeat:{}", data);
                return false;
            }
            // A failure in a child list is logged again at each parent on the way up, so the log
            // shows the chain from the duplicate to its root.
            if (!doCheckTreeDataList(data.getChildren(), validSet)) {
                logger.info("AbstractRptDisplayPlugin doCheckTreeDataList fieldValue repeat:{}", data);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a null or empty list, which leaves leaf nodes with no children list; each
     * node's id is the field value, its text the field name, and only non-root nodes get a parent
     * id.
     */
    private List<TreeNode> convertToTreeNode(List<RptDisplayColumnEntity> treeData, String parentId) {
        if (CollectionUtils.isEmpty(treeData)) {
            return null;
        }
        List<TreeNode> treeNodeList = new ArrayList<>(10);
        for (RptDisplayColumnEntity entity : treeData) {
            TreeNode treeNode = new TreeNode();
            treeNode.setData(entity);
            treeNode.setId(entity.getFieldValue());
            treeNode.setText(entity.getFieldName());
            treeNode.setLeaf(!entity.hasChild());
            treeNode.setChildren(convertToTreeNode(entity.getChildren(), entity.getFieldValue()));
            if (!SWCStringUtils.isEmpty(parentId)) {
                treeNode.setParentid(parentId);
            }
            treeNodeList.add(treeNode);
        }
        return treeNodeList;
    }

    /**
     * Flattens the node tree into an id-to-node map, depth first; ids are unique because
     * validTreeDataList ran before.
     */
    private Map<String, TreeNode> getTreeNodeMap(List<TreeNode> rootNodes) {
        Map<String, TreeNode> result = new HashMap<>(16);
        if (CollectionUtils.isEmpty(rootNodes)) {
            return result;
        }
        for (TreeNode treeNode : rootNodes) {
            result.put(treeNode.getId(), treeNode);
            List<TreeNode> children = treeNode.getChildren();
            if (CollectionUtils.isEmpty(children)) {
                continue;
            }
            result.putAll(this.getTreeNodeMap(treeNode.getChildren()));
        }
        return result;
    }

    /**
     * Checking a node does nothing by itself; the checked ids are read from the tree state when
     * columns are added.
     */
    @Override
    public void treeNodeCheck(TreeNodeCheckEvent evt) {

    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Only clicks on the scheme tree are handled; clicking the scheme already loaded, or a
        // node with an empty id, does nothing.
        BaseView view = (BaseView) this.getView();
        BaseShowParameter showParameter = (BaseShowParameter) view.getFormShowParameter();

        String nodeId = (String) evt.getNodeId();
        TreeView treeView = (TreeView) evt.getSource();
        if (SWCStringUtils.equals(treeView.getKey(), "schmtreeview")) {
            if (StringUtils.isEmpty(nodeId) || nodeId.equals(showParameter.getPkId())) {
                return;
            }

            // The clicked id is kept as waitNodeId so the change-confirm callback can load it
            // later; any pending CACHE_SELECTED_NODE is dropped.
            this.getPageCache().remove("CACHE_SELECTED_NODE");
            this.getPageCache().put("waitNodeId", nodeId);
            // checkDataChange returns true when it shows the unsaved-changes dialog, in which case
            // the switch waits for confirmCallBack.
            if (!this.checkDataChange("CALLBACK_CHECK_DATA_CHANGE_TREE")) {
                refreshDisplaySchm(nodeId);
            }
        }
    }

    /**
     * Switches the page to another scheme: pkId and both statuses are set to edit, and the
     * parameter is cached before load so later events that read pkId see the scheme being loaded.
     */
    private void refreshDisplaySchm(String schmId) {
        BaseView view = (BaseView) this.getView();
        BaseShowParameter showParameter = (BaseShowParameter) view.getFormShowParameter();
        showParameter.setPkId(schmId);
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setBillStatus(BillOperationStatus.EDIT);
        view.cacheFormShowParameter();
        view.load(schmId);
        clearSearchKey();
    }

    // 清空左树搜索和右边搜索
    private void clearSearchKey() {
        // 清空左树搜索框
        Search treeSearch = this.getView().getControl("treesearchap");
        treeSearch.setSearchKey("");

        // 左树搜索
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // Filtering may have removed nodes from the visible tree, so it is rebuilt from the cached
        // full root list when that exists.
        String rootNodeStr = pageCache.get("CACHE_ROOT_NODE", String.class);
        if (rootNodeStr != null) {
            List<TreeNode> rootNodes = (List<TreeNode>) SerializationUtils.deSerializeFromBase64(rootNodeStr);
            TreeView treeView = this.getView().getControl("treeviewap");
            treeView.deleteAllNodes();
            treeView.addNodes(rootNodes);
        }

        Search columnSearch = this.getView().getControl("columnsearchap");
        columnSearch.setSearchKey("");

        // Search state is stored under keys made from the page id, e.g. page "p1" uses
        // "p1_matchNodes" and "p1_oldSearchText".
        pageCache.remove(this.getView().getPageId() + "_matchNodes");
        pageCache.remove(this.getView().getPageId() + "_oldSearchText");
    }

    private void checkSpecialColumn() {
        // Collects the field values already in the grid so a default column that is present is not
        // added again.
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
        Set<String> entityDataSet = new HashSet<>();
        for (DynamicObject entity : entryEntities) {
            entityDataSet.add(entity.getString("fieldvalue"));
        }
        // 补充左树上的默认列及系统默认列
        List<RptDisplayColumnEntity> specialList = getAllDefaultColumns();
        if (CollectionUtils.isEmpty(specialList)) {
            return;
        }
        IDataModel model = this.getModel();
        // Each default column absent from the grid gets a new row with its standard fields and
        // extended fields.
        for (RptDisplayColumnEntity rowData : specialList) {
            if (entityDataSet.contains(rowData.getFieldValue())) {
                continue;
            }
            int detailIndex = model.createNewEntryRow("entryentity");
            model.setValue("displayname", rowData.getDisplayName(), detailIndex);
            model.setValue("fieldname", rowData.getFieldName(), detailIndex);
            model.setValue("fieldvalue", rowData.getFieldValue(), detailIndex);
            model.setValue("columnwidth", rowData.getColumnWidth(), detailIndex);
            model.setValue("alignment", rowData.getAlignment(), detailIndex);
            model.setValue("fieldalias", rowData.getFieldAlias(), detailIndex);
            model.setValue("fieldtype", rowData.getFieldType(), detailIndex);
            model.setValue("secondaryheader", rowData.getSecondaryHeader(), detailIndex);
            // Columns added here are always marked default, unlike addColumn, which copies the
            // entity's own flag.
            model.setValue("isdefault", "1", detailIndex);
            setExtendFieldValue(model,rowData,detailIndex);
        }
        // 查看状态下补充默认列后，标记表格数据未被变动
        if (OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getModel().setDataChanged(false);
        }
        // The grid is refreshed once after all rows are added.
        this.getView().updateView("entryentity");
    }

    /**
     * 系统默认显示列
     * @return
     */
    private List<RptDisplayColumnEntity> getAllDefaultColumns() {
        // Returns null when no column tree is cached; otherwise the tree's default columns in
        // depth-first order followed by the subclass's getDefaultColumns.
        List<TreeNode> rootNodes = getTreeRootNodeList();
        if (rootNodes == null || rootNodes.isEmpty()) {
            return null;
        }
        List<RptDisplayColumnEntity> rootColumns = rootNodes.stream().map(node -> (RptDisplayColumnEntity) node.getData())
            .collect(Collectors.toList());
        List<RptDisplayColumnEntity> specialList = getSpecialDataList(rootColumns);
        specialList.addAll(getDefaultColumns());
        return specialList;
    }

    /**
     * 获取左树的根节点信息
     *
     * @return
     */
    private List<TreeNode> getTreeRootNodeList() {
        // Reads the root list cached by buildBillTreeNodes; null when the left tree was not built.
        SWCPageCache swcPageCache = new SWCPageCache(this.getView());
        String rootNodeStr = swcPageCache.get("CACHE_ROOT_NODE", String.class);
        if (SWCStringUtils.isEmpty(rootNodeStr)) {
            return null;
        }
        return (List<TreeNode>) SerializationUtils.deSerializeFromBase64(rootNodeStr);
    }

    /**
     * 扁平化左树所有结构
     *
     * @return
     */
    private Map<String, RptDisplayColumnEntity> getTreeMap() {
        // Returns null when no tree is cached; otherwise a map from node id to column entity over
        // every level.
        List<TreeNode> treeRootNodeList = this.getTreeRootNodeList();
        if (CollectionUtils.isEmpty(treeRootNodeList)) {
            return null;
        }
        return flatTreeListToMap(treeRootNodeList);
    }

    /**
     * Same walk as getTreeNodeMap, but it keeps the entity held by each node instead of the node.
     */
    private Map<String, RptDisplayColumnEntity> flatTreeListToMap(List<TreeNode> treeRootNodeList) {
        Map<String, RptDisplayColumnEntity> treeNodeMap = new HashMap<>(16);
        for (TreeNode treeNode : treeRootNodeList) {
            List<TreeNode> children = treeNode.getChildren();
            treeNodeMap.put(treeNode.getId(), (RptDisplayColumnEntity) treeNode.getData());
            if (CollectionUtils.isEmpty(children)) {
                continue;
            }
            treeNodeMap.putAll(flatTreeListToMap(children));
        }
        return treeNodeMap;
    }


    /**
     * 根据treeNodeId获取左树节点的相关数据
     * @param ids
     * @return
     */
    private List<RptDisplayColumnEntity> getTreeDataByIds(List<String> ids) {
        // Returns null when no ids are given or no tree is cached; ids without an entity are
        // dropped, so the list can be shorter than the input.
        Map<String,RptDisplayColumnEntity> treeMap = getTreeMap();
        boolean isEmpty = treeMap == null  ||  treeMap.isEmpty();
        if (CollectionUtils.isEmpty(ids) || isEmpty) {
            return null;
        }
        List<RptDisplayColumnEntity> resultList = new ArrayList<>();
        for (String id : ids) {
            RptDisplayColumnEntity rptDisplayColumnEntity = treeMap.get(id);
            if (null != rptDisplayColumnEntity) {
                resultList.add(rptDisplayColumnEntity);
            }
        }
        return resultList;
    }

    /**
     * 对比左树上的数据结构，获取默认值的字段信息，包括子节点信息在内
     *
     * @param columns
     * @return
     */
    private List<RptDisplayColumnEntity> getSpecialDataList(List<RptDisplayColumnEntity> columns) {
        // Walks the entities depth first and keeps those whose default flag is set, parents before
        // their children; a null or empty input yields an empty list.
        if (CollectionUtils.isEmpty(columns)) {
            return new ArrayList<>();
        }
        List<RptDisplayColumnEntity> result = new ArrayList<>();
        for (RptDisplayColumnEntity rptDisplayColumnEntity : columns) {
            if (rptDisplayColumnEntity.getIsDefault()) {
                result.add(rptDisplayColumnEntity);
            }
            result.addAll(getSpecialDataList(rptDisplayColumnEntity.getChildren()));
        }
        return result;
    }

    /**
     * 列上移
     *
     * @param rows
     * @return
     */
    private boolean moveUp(int[] rows) {
        // rows[0] is taken as the top selected row; when it is already row 0 nothing moves.
        if (rows[0] == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("已到达顶部。", "AbstractRptDisplayPlugin_4", "swc-hsbp-formplugin"));
            return false;
        }

        this.getModel().moveEntryRowsUp("entryentity", rows);

        // 最后一个冻结列及其之前的列都设为冻结，并清空二级表头
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
        // Finds the frozen row with the highest seq after the move.
        DynamicObject lastFreezedCol = entryEntities.stream()
            .filter(entryEntity -> Boolean.TRUE.equals(entryEntity.getBoolean("freeze")))
            .sorted(Comparator.comparingInt((DynamicObject entity) -> entity.getInt("seq")).reversed()).findFirst().orElse(null);
        if (lastFreezedCol == null) {
            return true;
        }
        // seq is 1-based, so a last frozen row with seq 4 gives index 3, and rows 0 to 3 become
        // frozen with their secondary header cleared and locked.
        int index = lastFreezedCol.getInt("seq") - 1;
        // Values are set directly on the entities between beginInit and endInit, and each changed
        // cell is pushed to the client with updateView.
        this.getModel().beginInit();
        for (int i = 0; i <= index; i++) {
            entryEntities.get(i).set("freeze", Boolean.TRUE);
            entryEntities.get(i).set("secondaryheader", null);
            this.getView().setEnable(Boolean.FALSE, i, "secondaryheader");
            this.getView().updateView("freeze", i);
            this.getView().updateView("secondaryheader", i);
        }
        this.getModel().endInit();
        return true;
    }

    /**
     * 列下移
     *
     * @param rows
     * @return
     */
    private boolean moveDown(int[] rows) {
        // The last selected index is compared to the last row; at the bottom nothing moves.
        int size = this.getModel().getEntryRowCount("entryentity");
        if (rows[rows.length - 1] == (size - 1)) {
            this.getView().showTipNotification(ResManager.loadKDString("已到达底部。", "AbstractRptDisplayPlugin_5", "swc-hsbp-formplugin"));
            return false;
        }

        this.getModel().moveEntryRowsDown("entryentity", rows);
        // 如果下移过程中由未冻结列移动到已冻结列，则应该取消上一个冻结的列。
        DynamicObjectCollection movedEntryEntities = this.getModel().getEntryEntity("entryentity");
        // 被移动后的第一个未冻结列
        DynamicObject firstUnFreezedCol = movedEntryEntities.stream()
            .filter(entryEntity -> Boolean.FALSE.equals(entryEntity.getBoolean("freeze")))
            .sorted(Comparator.comparingInt(entity -> entity.getInt("seq"))).findFirst().orElse(null);
        if (firstUnFreezedCol == null) {
            return true;
        }
        // Every frozen row from that point down is unfrozen and its header unlocked; e.g. freeze
        // states [yes, yes, no, no] with row 1 moved down become [yes, no, yes, no], index is 1,
        // and row 2 is unfrozen, giving [yes, no, no, no].
        int index = firstUnFreezedCol.getInt("seq") - 1;
        this.getModel().beginInit();
        for (int i = index; i < size; i++) {
            DynamicObject entryObj = movedEntryEntities.get(i);
            if (entryObj.getBoolean("freeze")) {
                entryObj.set("freeze", Boolean.FALSE);
                this.getView().setEnable(Boolean.TRUE, i, "secondaryheader");
                this.getView().updateView("freeze", i);
            }
        }
        this.getModel().endInit();
        return true;
    }

    /**
     * Shows a tip and returns false when no row is selected.
     */
    private boolean isSelectedData(int[] rowIndexs) {
        if (rowIndexs.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择操作的数据。", "AbstractRptDisplayPlugin_6", "swc-hsbp-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * 列虚线框移动，需要弹出一个移动位置弹框
     *
     * @param rows
     * @return
     */
    private boolean moveTo(int[] rows) {
        // Exactly one row must be selected; the hsbp_rptdisplaymove modal asks for the target
        // position, handled in closedCallBack under handleMoveToCallback.
        boolean isSelected = this.isSelectedData(rows);
        if (!isSelected) {
            return false;
        }
        if (rows.length > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("只能选择一条记录。", "AbstractRptDisplayPlugin_7", "swc-hsbp-formplugin"));
            return false;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbp_rptdisplaymove");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("报表显示方案移动弹框", "AbstractRptDisplayPlugin_8", "swc-hsbp-formplugin"));
        CloseCallBack closeCallBack = new CloseCallBack(this, "handleMoveToCallback");
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
        return true;
    }

    /**
     * 列排序
     *
     * @param rows
     * @return
     */
    private boolean sort(int[] rows) {
        // Sorting needs at least one grid row; the limit goes to the sort form, whose result is
        // applied by ReportTplHelper.setSortColumn under handleSortCallback.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (entryEntity.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请添加数据。", "AbstractRptDisplayPlugin_9", "swc-hsbp-formplugin"));
            return false;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("MAX_SORT_FIELD_COUNT", this.getMaxSortFieldCount());
        showParameter.setFormId("hsbp_rptdisplaysort");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        CloseCallBack closeCallBack = new CloseCallBack(this, "handleSortCallback");
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Routes each closed form by the action id given when it was opened.
        String actionId = evt.getActionId();
        switch (actionId) {
            case "handleMoveToCallback":
                // The selected row is read from the client grid state when the move form closes,
                // not when it opened.
                IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                int[] rows = proxy.getEntryState("entryentity").getSelectedRows();
                Map<String, Object> returnData = (Map<String, Object>) evt.getReturnData();
                if (CollectionUtils.isEmpty(returnData)) {
                    return;
                }
                Object rowNumber = returnData.get("rownumber");
                if (null == rowNumber) {
                    return;
                }
                // The entered row number is 1-based; e.g. 3 moves the selected row to index 2.
                Integer row = Integer.parseInt(rowNumber.toString());
                moveToSpecLocation(rows[0], row - 1);
                break;
            case "handleSortCallback":
                Map<String, Object> sortReturnData = (Map<String, Object>) evt.getReturnData();
                ReportTplHelper.setSortColumn(sortReturnData, this.getView());
                break;
            case "CALLBACK_IMPORT_RPT_DISPLAY_SCHEMA":
                ListSelectedRowCollection shareSchmRows = (ListSelectedRowCollection) evt.getReturnData();
                setShareSchemeAfterSelectedOne(shareSchmRows);
                break;
            case "addSchemeNameAndDesc":
                Map<String, Object> returnDataAdd = (Map<String, Object>) evt.getReturnData();
                setDisplaySchemeBaseInfoAfterAdd(returnDataAdd);
                break;
            case "editDisplayScheme":
                Map<String, Object> editReturnData = (Map<String, Object>) evt.getReturnData();
                setDisplaySchemeBaseInfoAfterEdit(editReturnData);
                break;
            case "copyDisplayScheme":
                Map<String, Object> copyReturnData = (Map<String, Object>) evt.getReturnData();
                copyDisplayScheme(copyReturnData);
                break;
            case "importDisplayScheme":
                Map<String, Object> importReturnData = (Map<String, Object>) evt.getReturnData();
                importShareSchemeAfterSetName(importReturnData);
                break;
            case "CALLBACK_ADD_OR_IMPORT":
                Map<String, Object> addOrImportReturnData = (Map<String, Object>) evt.getReturnData();
                tipAddOrImport(addOrImportReturnData);
                break;
            default:
                break;
        }
        // The subclass hook runs after every callback, including unknown ids, except when the
        // move-to case returns early for empty data or a missing row number.
        afterClosedCallBack(evt);
    }

    /**
     * Hook for subclasses to handle their own close callbacks; empty by default.
     */
    protected void afterClosedCallBack(ClosedCallBackEvent evt) {

    }

    /**
     * 列虚线框移动
     *
     * @param from
     *            被移动对象的原位置
     * @param to
     *            被移动对象的终点位置
     */
    private void moveToSpecLocation(Integer from, Integer to) {
        // Null or negative positions, or a target equal to the source, leave the grid unchanged.
        if (from == null || to == null || from < 0 || to < 0 || from.equals(to)) {
            return;
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        Integer toIndex = to;
        // A target past the end is clamped; with 5 rows, a target of 9 becomes 4.
        if (to >= entryEntity.size()) {
            toIndex = entryEntity.size() - 1;
        }
        IDataModel model = this.getModel();
        model.beginInit();
        // 删除对象范围从from-from，插入对象数据范围 to-to（不包含seq和id）
        DynamicObject fromObject = this.getModel().getEntryRowEntity("entryentity", from);
        model.deleteEntryRow("entryentity", from);
        DataEntityPropertyCollection properties = fromObject.getDataEntityType().getProperties();
        model.insertEntryRow("entryentity", toIndex);
        for (IDataEntityProperty property : properties) {
            if (property.getName().equals("seq") || property.getName().equals("id")) {
                continue;
            }
            model.setValue(property.getName(), fromObject.get(property), toIndex.intValue());
        }
        model.endInit();
        this.getView().updateView("entryentity");
        // 移动行的冻结状态和移动前的状态不一样时，表头制空，表头制空后校验表头是否连续
        refreshSecondaryHeaderByFreezeData(to);
        // The moved grid is then marked unchanged, and the moved row is selected at its new index.
        this.getModel().setDataChanged(false);

        EntryGrid control = this.getControl("entryentity");
        control.selectRows(toIndex);
    }

    /**
     * 根据移动后的冻结数据重新设置冻结状态，冻结列的二级表头置空，并刷新表头
     * 
     * @param movedIndex
     */
    private void refreshSecondaryHeaderByFreezeData(Integer movedIndex) {
        // The moved index is clamped again like in moveToSpecLocation, since callers pass the
        // unclamped target.
        if (movedIndex == null) {
            return;
        }
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entryEntity)) {
            return;
        }
        Integer index = movedIndex;
        if (movedIndex >= entryEntity.size()) {
            index = entryEntity.size() - 1;
        }
        IDataModel model = this.getModel();
        model.beginInit();
        // The moved row's old freeze value is kept and the row is treated as unfrozen while the
        // frozen block is found.
        String lastValue = entryEntity.get(index).getString("freeze");
        entryEntity.get(index).set("freeze", "0");
        // 存在冻结列
        boolean isFreeze = false;
        Integer freezeNo = null;
        // Scanning from the bottom, the first frozen row met is the last frozen one; it and every
        // row above are frozen with the header cleared.
        for (int i = entryEntity.size() - 1; i >= 0; i--) {
            DynamicObject dynamicObject = entryEntity.get(i);
            if (dynamicObject.getBoolean("freeze")) {
                isFreeze = true;
                if (null == freezeNo) {
                    freezeNo = i;
                }
            }
            if (isFreeze) {
                dynamicObject.set("secondaryheader", null);
                dynamicObject.set("freeze", isFreeze);
            }
        }
        // The moved row gets its saved value back only when it sits on or just after the last
        // frozen row; e.g. rows [frozen, moved, unfrozen] give 1 - 0 = 1, so the moved row regains
        // its old state, while a row moved above a frozen row stays frozen.
        boolean atFrozenBorder = isFreeze && (index - freezeNo == 1 || index - freezeNo == 0);
        if (atFrozenBorder) {
            entryEntity.get(index).set("freeze", lastValue);
        }
        model.endInit();
        this.getView().updateView("entryentity");
        // 移动前后的冻结状态不一致时，表头重新冻结，并校验表头是否正确
        ReportTplHelper.refreshSecondaryHeaderByFreeze(this.getView());
    }

    @Override
    public void click(EventObject evt) {
        // The add controls, import and close all go through checkDataChange first, so unsaved
        // edits are confirmed before the page switches scheme.
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "flexadd":
            case "flexaddleft":
            case "vectoradd":
            case "flexaddright":
            case "labeladd":
                // When the dialog is shown, adding waits for CALLBACK_CHECK_DATA_CHANGE_ADD in
                // confirmCallBack.
                if (!this.checkDataChange("CALLBACK_CHECK_DATA_CHANGE_ADD")) {
                    addDisplayScheme();
                }
                break;
            case "btnedit":
                editDisplayScheme();
                break;
            case "btndelete":
                deleteDisplayScheme();
                break;
            case "btncopy":
                copyDisplaySchemeShowForm();
                break;
            case "btnimportscheme":
                // 若无数据被更变时，直接打开F7
                if (!this.checkDataChange("CALLBACK_CHECK_DATA_CHANGE_IMPORT")) {
                    importSchemeF7();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 删除方案信息，需要确认框 1.若未选择方案，提示选择方案 2.若待删除方案为默认方案或者共享方案，不允许删除，并提示 3.若删除的是普通个人方案，删除成功，并提示删除成功
     */
    private void deleteDisplayScheme() {
        // The scheme is read again from the database; default and shared schemes are refused, and
        // a scheme not found goes on to the confirm.
        if (!this.checkSelectedSchm()) {
            return;
        }
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        String pkId = String.valueOf(showParameter.getPkId());

        DynamicObject schmObj = ReportTplHelper.queryRptDisplayScheme(this.getCurrentRptDisplayFormId(),Long.parseLong(pkId));
        boolean isDefaultOrShared = (schmObj != null && (schmObj.getBoolean("defaultscheme") || schmObj.getBoolean("sharescheme")));
        if (isDefaultOrShared) {
            String warnTip = ResManager.loadKDString("该显示方案为默认方案或共享方案，不允许删除。", "AbstractRptDisplayPlugin_10", "swc-hsbp-formplugin");
            this.getView().showTipNotification(warnTip);
            return;
        }

        // The id is cached because the confirm answer arrives in a later request, in
        // confirmCallBack under CALLBACK_DELETE.
        this.getPageCache().put("CACHE_DELETE_DISPLAY_SCHEMA_ID", pkId);
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("CALLBACK_DELETE", this);
        String confirmTip = ResManager.loadKDString("删除选中后的1条方案后将无法恢复 确定要删除该方案吗？", "AbstractRptDisplayPlugin_11", "swc-hsbp-formplugin");
        this.getView().showConfirm(confirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
    }

    /**
     * 方案是否被选择
     *
     * @return
     */
    private boolean checkSelectedSchm() {
        // Same check as the overload taking a view, run on this plugin's own view.
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        Object pkId = showParameter.getPkId();
        if (pkId == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择方案或者新增方案后再操作。", "AbstractRptDisplayPlugin_3", "swc-hsbp-formplugin"));
            return false;
        }
        return true;
    }

    /**
     * 复制时需要将原有的方案信息传递至新的弹框界面。
     */
    private void copyDisplaySchemeShowForm() {
        // A scheme must be loaded before it can be copied.
        if (!this.checkSelectedSchm()) {
            return;
        }

        // 如果此时界面数据发生了变更，需要询问用户是否放弃变更并复制新方案？
        if (this.getModel().getDataChanged()) {
            // On Yes, confirmCallBack drops an unsaved new scheme, clears the changed flag and
            // calls this method again, which then opens the form.
            this.getView().showConfirm(
                ResManager.loadKDString("检测到您有更改内容，是否不保存直接复制并切换方案？若不保存，将丢失这些更改。", "AbstractRptDisplayPlugin_12", "swc-hsbp-formplugin"),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("copyDisplaySchemeDataChanged"));
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbp_rptdisplayinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "copyDisplayScheme"));
        // 需要将原有方案的信息传递至弹框界面
        IBillModel dataModel = (IBillModel) this.getModel();
        // The scheme is queried again by the model's primary key; if it is gone, a tip is shown
        // and the scheme tree rebuilt from the database.
        long pkId = Long.parseLong(String.valueOf(dataModel.getPKValue()));
        DynamicObject schmObj = this.queryRptDisplaySchemeObj(pkId);
        if (schmObj == null) {
            this.getView().showTipNotification(ResManager.loadKDString("原方案不存在，请选择方案或者新增方案后再操作。", "AbstractRptDisplayPlugin_13", "swc-hsbp-formplugin"));
            this.buildSchmTree();
            return;
        }
        String schmName = schmObj.getLocaleString("name").getLocaleValue();
        // The new name is the old one passed through the localized copy pattern, and the
        // description is passed unchanged.
        showParameter.setCustomParam("name", ResManager.loadKDString("{0}(复制)", "AbstractRptDisplayPlugin_26",
            "swc-hsbp-formplugin", schmName));
        showParameter.setCustomParam("schemedesc", schmObj.get("schemedesc"));
        showParameter.setCaption(ResManager.loadKDString("复制显示方案", "AbstractRptDisplayPlugin_14", "swc-hsbp-formplugin"));
        this.getView().showForm(showParameter);
        // The scheme nodes are handed over after the form opens, keyed by the new form's page id.
        setCacheForDisplayInfo(showParameter);
    }

    /**
     * 导入显示方案
     */
    private void importDisplaySchemeShowForm() {
        // Runs when importShareSchemeCheckNameExists is answered Yes; the info form's return goes
        // to importShareSchemeAfterSetName.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbp_rptdisplayinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "importDisplayScheme"));
        showParameter.setCaption(ResManager.loadKDString("导入显示方案", "AbstractRptDisplayPlugin_30", "swc-hsbp-formplugin"));
        this.getView().showForm(showParameter);
    }

    /**
     * 复制方案：按原方案生成新方案，然后切换至新方案
     *
     * @param returnData
     */
    private void copyDisplayScheme(Map<String, Object> returnData) {
        // Null return data means the copy form was cancelled.
        if (returnData == null) {
            return;
        }
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        String pkId = String.valueOf(showParameter.getPkId());
        // The helper copies the loaded scheme with the returned name and description and returns
        // the new record, or null, which ends here.
        DynamicObject result = ReportTplHelper.copyDisplayScheme(this.getCurrentRptDisplayFormId(),pkId, returnData);
        if (result == null) {
            return;
        }
        OperationServiceImpl service = new OperationServiceImpl();
        service.localInvokeOperation(option_donothing_copy, new DynamicObject[] {this.getModel().getDataEntity()}, OperateOption.create());
        // The new scheme becomes the selected node and is marked new, so the rebuilt tree loads it
        // and leaving without saving deletes it.
        this.getPageCache().put("CACHE_SELECTED_NODE", result.getString("id"));
        this.getPageCache().put(CACHE_IS_ADDNEW, String.valueOf(Boolean.TRUE));
        this.buildSchmTree();
    }

    /**
     * Handles the share-scheme F7 selection; a null result from the helper leaves the page
     * unchanged.
     */
    private void setShareSchemeAfterSelectedOne(ListSelectedRowCollection returnData) {
        DynamicObject result = ReportTplHelper.setShareSchemeAfterSelectedOne(this.getCurrentRptDisplayFormId(),returnData, this.getView());
        if (result == null) {
            return;
        }
        OperationServiceImpl service = new OperationServiceImpl();
        service.localInvokeOperation(option_donothing_importscheme, new DynamicObject[] {this.getModel().getDataEntity()}, OperateOption.create());
        this.getPageCache().put("CACHE_SELECTED_NODE", result.getString("id"));
        // This path does not set CACHE_IS_ADDNEW, so checkNewDisplaySchm leaves the imported
        // scheme in place.
        this.buildSchmTree();
    }

    private void importShareSchemeAfterSetName(Map<String, Object> returnData){
        if (returnData == null) {
            return;
        }
        // The source scheme id is read from the view's page cache under waitImportSchmId and
        // copied with the name the user entered.
        String pkId = this.getView().getPageCache().get("waitImportSchmId");
        DynamicObject result = ReportTplHelper.copyDisplayScheme(this.getCurrentRptDisplayFormId(),pkId, returnData);
        if (result != null) {
            this.getPageCache().put("CACHE_SELECTED_NODE", result.getString("id"));
            this.getPageCache().put(CACHE_IS_ADDNEW, String.valueOf(Boolean.TRUE));
            this.buildSchmTree();
        }
    }


    /**
     * 点击添加按钮需要弹出名称，说明弹框，取消时直接关闭弹框。 确定时需要新增相应的方案记录。
     *
     * @param returnData
     */
    private void setDisplaySchemeBaseInfoAfterAdd(Map<String, Object> returnData) {
        if (returnData == null) {
            return;
        }
        // Creates the scheme record for the current report from the returned name and description;
        // the new scheme is then selected and marked new until it is saved.
        DynamicObject result = ReportTplHelper.addDisplayScheme(this.getCurrentRptDisplayFormId(),this.getReportFormId(), returnData);
        this.getPageCache().put("CACHE_SELECTED_NODE", result.getString("id"));
        this.getPageCache().put(CACHE_IS_ADDNEW, String.valueOf(Boolean.TRUE));
        this.buildSchmTree();
    }

    /**
     * The model's entity name serves as the display-scheme entity id for every ReportTplHelper
     * query and write in this plugin.
     */
    private String getCurrentRptDisplayFormId(){
        return this.getModel().getDataEntityType().getName();
    }

    /**
     * 显示方案信息编辑弹框关闭后，更新方案信息并刷新方案树节点。
     *
     * @param returnData
     */
    private void setDisplaySchemeBaseInfoAfterEdit(Map<String, Object> returnData) {
        if (returnData == null) {
            return;
        }

        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        String pkId = String.valueOf(showParameter.getPkId());
        // The helper writes the new name and description to the stored scheme and returns it.
        DynamicObject schmObj = ReportTplHelper.updateDisplayScheme(this.getCurrentRptDisplayFormId(),pkId, returnData);
        OperationServiceImpl service = new OperationServiceImpl();
        service.localInvokeOperation(option_donothing_update, new DynamicObject[] {this.getModel().getDataEntity()}, OperateOption.create());
        TreeView schmTreeView = getView().getControl("schmtreeview");
        OrmLocaleValue name = (OrmLocaleValue) schmObj.get("name");
        // The loaded scheme takes the new name and description too, so a later save keeps them.
        this.getModel().getDataEntity().set("name", name);
        this.getModel().getDataEntity().set("schemedesc", schmObj.get("schemedesc"));
        // The tree node for the loaded scheme is replaced with the new name and focused again.
        TreeNode currNode = new TreeNode("", String.valueOf(showParameter.getPkId()), name.getLocaleValue());
        schmTreeView.updateNode(currNode);
        schmTreeView.focusNode(currNode);
    }

    /**
     * 导入方案
     */
    private void importSchemeF7() {
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // The importShareScheme flag is written to the page cache before the F7 opens.
        pageCache.put("importShareScheme", "importing");// 导入数据标志
        ListShowParameter form = ShowFormHelper.createShowListForm(this.getCurrentRptDisplayFormId(),false);
        List<QFilter> filters = new ArrayList<QFilter>();
        // Only shared schemes are listed, limited to the current report when its id is known; the
        // selection returns under CALLBACK_IMPORT_RPT_DISPLAY_SCHEMA.
        QFilter qFilter = new QFilter("sharescheme", "=", "1");
        filters.add(qFilter);
        String reportFormId = getReportFormId();
        if (SWCStringUtils.isNotEmpty(reportFormId)) {
            filters.add(new QFilter("reportformid", "=", reportFormId));
        }
        form.getListFilterParameter().setQFilters(filters);
        form.setCloseCallBack(new CloseCallBack(this, "CALLBACK_IMPORT_RPT_DISPLAY_SCHEMA"));
        form.setFormId("bos_listf7");
        this.getView().showForm(form);
    }

    /**
     * 增加方案需要弹出显示方案信息界面
     */
    private void addDisplayScheme() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbp_rptdisplayinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "addSchemeNameAndDesc"));
        // The type "new" custom parameter goes to the info form; its return goes to
        // setDisplaySchemeBaseInfoAfterAdd.
        showParameter.setCustomParam("type", "new");
        showParameter.setCaption(ResManager.loadKDString("新增显示方案", "AbstractRptDisplayPlugin_16", "swc-hsbp-formplugin"));
        this.getView().showForm(showParameter);
        setCacheForDisplayInfo(showParameter);
    }

    // 将方案树节点信息存入应用缓存，供显示方案信息界面使用
    private void setCacheForDisplayInfo(FormShowParameter showParameter) {
        ISWCAppCache cache = SWCAppCache.get("hsbp");
        // The key joins the opened form's page id and "schmNodes"; for page id "p2" it is
        // "p2_schmNodes".
        cache.put(showParameter.getPageId() + "_" + "schmNodes", this.getView().getPageCache().get("schmNodes"));
    }

    /**
     * 编辑需要打开编辑的对话框，需要将相关信息传递至界面中。
     */
    private void editDisplayScheme() {
        // Edit needs a loaded scheme that still exists in the database.
        if (!this.checkSelectedSchm()) {
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbp_rptdisplayinfo");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, "editDisplayScheme"));

        IBillModel dataModel = (IBillModel) this.getModel();
        long pkId = Long.parseLong(String.valueOf(dataModel.getPKValue()));
        DynamicObject schmObj = this.queryRptDisplaySchemeObj(pkId);
        // As in copy, a scheme deleted elsewhere gives a tip and drops out of the tree.
        if (schmObj == null) {
            this.getView().showTipNotification(ResManager.loadKDString("原方案不存在，请选择方案或者新增方案后再操作。", "AbstractRptDisplayPlugin_13", "swc-hsbp-formplugin"));
            this.buildSchmTree();
            return;
        }
        // The form gets the current name, id and description to prefill; its return goes to
        // setDisplaySchemeBaseInfoAfterEdit.
        showParameter.setCustomParam("name", schmObj.getLocaleString("name").getLocaleValue());
        showParameter.setCustomParam("id", schmObj.get("id"));
        showParameter.setCustomParam("schemedesc", schmObj.get("schemedesc"));
        showParameter.setCaption(ResManager.loadKDString("显示方案", "AbstractRptDisplayPlugin_17", "swc-hsbp-formplugin"));
        this.getView().showForm(showParameter);
        setCacheForDisplayInfo(showParameter);
    }

    /**
     * 基础校验：校验二级表头行所在的数据是否是连续的
     *
     * @return
     */
    private boolean validSecondaryHeaderContinuous() {
        // 只校验未冻结的列
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
        // The first unfrozen row is the starting point; with no unfrozen row the check passes.
        Set<String> secondaryHeaderSets = new HashSet<>(entryEntities.size());
        DynamicObject preEntryObj =
            entryEntities.stream().filter(entryObj -> !entryObj.getBoolean("freeze")).findFirst().orElse(null);
        if (preEntryObj == null) {
            return true;
        }
        for (DynamicObject entryObj : entryEntities) {
            if (!entryObj.getBoolean("freeze")) {
                String preSecondaryHeader = preEntryObj.getString("secondaryheader");
                String secondaryHeader = entryObj.getString("secondaryheader");
                // A header seen before fails only when it differs from the previous unfrozen row's
                // header; e.g. A, A, B, A fails at the last A, while frozen rows between two A
                // rows do not break their run.
                if (secondaryHeaderSets.contains(secondaryHeader) && !secondaryHeader.equals(preSecondaryHeader)) {
                    String tipMsg = ResManager.loadKDString("相同二级表头数据排列不连续。", "AbstractRptDisplayPlugin_18", "swc-hsbp-formplugin");
                    this.getView().showTipNotification(tipMsg);
                    return false;
                }
                // Empty headers are never recorded, so any number of blank headers passes.
                if (SWCStringUtils.isNotEmpty(secondaryHeader)) {
                    secondaryHeaderSets.add(secondaryHeader);
                }
                preEntryObj = entryObj;
            }
        }
        return true;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        switch (opKey) {
            case "save":
                // 未带确认标志时，保存前校验数据
                String afterConfirm = formOperate.getOption().getVariableValue("SAVE_AFTERCONFIRM", "0");
                if ("0".equals(afterConfirm) && !doValidBeforeSave()) {
                    args.setCancel(true);
                    return;
                }
                // 保存时校验是否存在默认方案，若存在，提示后，才到相应的默认方案处理
                confirmResetDefaultScheme(args, formOperate);
                break;
            default:
                break;
        }
    }

    private boolean doValidBeforeSave() {
        // Checks run in order and stop at the first failure, which has already shown its own tip.
        return this.checkSelectedSchm(this.getView()) && validSecondaryHeaderContinuous() && validDisplayName() && beforeDoSaveOperation();
    }

    /**
     * 校验显示方案下所有字段的显示名称重复与否
     * @return
     */
    private boolean validDisplayName() {
        // Empty display names are ignored; each repeated name is collected once.
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entryEntities)) {
            return true;
        }
        Set<String> displayNameSet = new HashSet();
        Set<String> repeatDisplayNameSet = new HashSet();
        for (DynamicObject dynamicObject : entryEntities) {
            String displayName = dynamicObject.getString("displayname");
            if(SWCStringUtils.isEmpty(displayName)) {
                continue;
            }
            if(!displayNameSet.add(displayName)) {
                repeatDisplayNameSet.add(displayName);
            }
        }
        if(!CollectionUtils.isEmpty(repeatDisplayNameSet)) {
            String repeatNameTip = ResManager.loadKDString("显示名称%s重复。", "AbstractRptDisplayPlugin_19", "swc-hsbp-formplugin");
            // The set's string form fills the placeholder; names A, B, A give "[A]".
            this.getView().showTipNotification(String.format(Locale.ROOT,repeatNameTip,repeatDisplayNameSet));
            return false;
        }
        return true;
    }

    private void confirmResetDefaultScheme(BeforeDoOperationEventArgs args, FormOperate formOperate) {
        // confirm is true when the operation carries the confirm variable, as the resave from
        // resetDefaultScheme does; without a stored default scheme nothing is asked.
        boolean confirm = formOperate.getOption().tryGetVariableValue("confirm", new RefObject());
        DynamicObject defaultSchemeObj = ReportTplHelper.queryDefaultScheme(this.getCurrentRptDisplayFormId(),this.getReportFormId());
        if(defaultSchemeObj == null ||  confirm ) {
            return;
        }

        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isDefaultScheme = dataEntity.getBoolean("defaultscheme");//是否选择了默认方案
        // Only a scheme marked default whose id differs from the stored default needs the
        // question; the save is cancelled and a Yes resaves with confirm set, after which
        // afterDoOperation clears the other defaults.
        if (isDefaultScheme && dataEntity.getLong("id") != defaultSchemeObj.getLong("id")) {
            this.getView().showConfirm(
                ResManager.loadKDString("您已有默认方案，是否要取消之前的默认方案？", "AbstractRptDisplayPlugin_20", "swc-hsbp-formplugin"),
                MessageBoxOptions.YesNo, new ConfirmCallBackListener("resetDefaultScheme"));
            args.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        String callBackId = evt.getCallBackId();
        // Yes answers run the pending action; of the other answers only a declined scheme switch
        // is handled.
        if (MessageBoxResult.Yes.equals(evt.getResult())) {
            switch (callBackId) {
                case "resetDefaultScheme":
                    OperateOption operateOption = OperateOption.create();
                    operateOption.setVariableValue("confirm", "true");
                    this.getView().invokeOperation("save",operateOption);
                    break;
                case "CALLBACK_DELETE":
                    // Deletion runs the donothing_delete operation, deletes by the cached id,
                    // clears pkId and the cached selection and new-scheme flags, then rebuilds the
                    // tree, which selects the first remaining scheme or asks to add or import one.
                    OperationServiceImpl service = new OperationServiceImpl();
                    service.localInvokeOperation(option_donothing_delete, new DynamicObject[] {this.getModel().getDataEntity()}, OperateOption.create());

                    String pkId = this.getPageCache().get("CACHE_DELETE_DISPLAY_SCHEMA_ID");
                    ReportTplHelper.deleteRptDisplaySchemeById(this.getCurrentRptDisplayFormId(),Long.valueOf(pkId));
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "AbstractRptDisplayPlugin_21", "swc-hsbp-formplugin"));
                    BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
                    showParameter.setPkId(null);
                    this.getView().cacheFormShowParameter();
                    this.getPageCache().remove("CACHE_SELECTED_NODE");
                    this.getPageCache().remove(CACHE_IS_ADDNEW);
                    this.buildSchmTree();
                    afterDeleteDisplaySchema(pkId);
                    break;
                case "copyDisplaySchemeDataChanged":
                    // An unsaved new scheme is deleted and the changed flag cleared before copying
                    // is retried.
                    checkNewDisplaySchm();
                    this.getView().getModel().setDataChanged(false);
                    copyDisplaySchemeShowForm();
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_TREE":
                    // The loaded scheme's unsaved changes are dropped and the clicked scheme kept
                    // in waitNodeId is loaded.
                    checkNewDisplaySchm();
                    String waitNodeId = this.getPageCache().get("waitNodeId");
                    this.refreshDisplaySchm(waitNodeId);
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_CLOSE":
                    checkNewDisplaySchm();
                    // The changed flag is cleared before close is invoked again.
                    this.getView().getModel().setDataChanged(false);
                    this.getView().invokeOperation("close");
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_ADD":
                    checkNewDisplaySchm();
                    addDisplayScheme();
                    break;
                case "CALLBACK_CHECK_DATA_CHANGE_IMPORT":
                    checkNewDisplaySchm();
                    importSchemeF7();
                    break;
                case "importShareSchemeCheckNameExists":
                    importDisplaySchemeShowForm();
                    break;
                default:
                    break;
            }
        } else {
            switch (callBackId) {
                case "CALLBACK_CHECK_DATA_CHANGE_TREE":
                    // A declined switch puts focus back on the node of the scheme still loaded.
                    TreeView treeView = getView().getControl("schmtreeview");
                    BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
                    Object pkId = showParameter.getPkId();
                    TreeNode focusNode = new TreeNode("", String.valueOf(pkId), null);
                    treeView.focusNode(focusNode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 若当前方案为新增后未保存的方案，则将其从数据库中删除
     */
    private void checkNewDisplaySchm() {
        // A missing pkId counts as 0, which means there is nothing to delete.
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        long pkId = 0;
        if (showParameter.getPkId() != null) {
            pkId = Long.parseLong(String.valueOf(showParameter.getPkId()));
        }
        if (pkId == 0) {
            return;
        }
        // 数据为新增
        String isAddNew = this.getPageCache().get(CACHE_IS_ADDNEW);
        // Only a scheme created in this page and never saved is deleted, so abandoning it leaves
        // no empty scheme behind.
        if (Boolean.TRUE.toString().equals(isAddNew)) {
            ReportTplHelper.deleteRptDisplaySchemeById(this.getCurrentRptDisplayFormId(),pkId);
            this.getPageCache().remove(CACHE_IS_ADDNEW);
        }
    }

    /**
     * 当前方案是否存在未保存的修改，若有，弹出提示框
     */
    private boolean checkDataChange(String callBackId) {
        // The page counts as changed when the change description is non-empty and the grid has
        // rows, or when the scheme is new and unsaved with no recorded change; a
        // dataChangeContinue custom parameter turns the check off.
        String isAddNew = this.getPageCache().get(CACHE_IS_ADDNEW);
        IDataModel model = this.getModel();
        model.getDataChanged();
        DynamicObject dataEntity = model.getDataEntity(true);
        String changeDesc = model.getChangeDesc();
        boolean isChange = false;
        if (!StringUtils.isEmpty(changeDesc) && null != dataEntity
            && dataEntity.getDynamicObjectCollection("entryentity").size() != 0) {
            isChange = true;
        }
        if (String.valueOf(Boolean.TRUE).equals(isAddNew) && StringUtils.isEmpty(changeDesc)) {
            isChange = true;
        }
        String dataChangeContinue = (String)getView().getFormShowParameter().getCustomParam("dataChangeContinue");
        if(dataChangeContinue != null){
            isChange = false;
        }
        if (isChange) {
            // 弹框中自定义按钮名称内容。key按钮索引 value 按钮名称（按钮个数只能有两个，不能多也不能少）
            Map<Integer, String> btnNameMaps = new HashMap<>(16);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "AbstractRptDisplayPlugin_22", "swc-hsbp-formplugin"));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "AbstractRptDisplayPlugin_23", "swc-hsbp-formplugin"));
            // 处理资源文本中转义的换行符
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
                "AbstractRptDisplayPlugin_24", "swc-hsbp-formplugin");
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            // The dialog answer comes back to confirmCallBack under the caller's id; the return
            // value tells the caller whether to wait for it.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(callBackId, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(msg, changeDesc, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
        return isChange;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // With no scheme loaded the changed flag is cleared so closing is not questioned.
        BaseShowParameter showParameter = (BaseShowParameter) this.getView().getFormShowParameter();
        long pkId = 0;
        if (showParameter.getPkId() != null) {
            pkId = Long.parseLong(String.valueOf(showParameter.getPkId()));
        }
        // 若无方案信息，数据变更标志置为否
        if (pkId == 0) {
            this.getView().getModel().setDataChanged(false);
        }

        // When the dialog is shown the close is cancelled; a Yes answer clears the flag and
        // invokes close again.
        if (this.checkDataChange("CALLBACK_CHECK_DATA_CHANGE_CLOSE")) {
            event.setCancel(true);
        }
    }

    /**
     * 根据pkId获取指定的DynamicObject对象。
     *
     * @param pkId
     * @return
     */
    private DynamicObject queryRptDisplaySchemeObj(Long pkId) {
        // Selects the properties SWCHisBaseDataHelper lists for this entity plus the entry seq,
        // filtered by id; callers treat null as a scheme no longer stored.
        String name = this.getModel().getDataEntityType().getName();
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(name);
        selectProperties += ", entryentity.seq";
        QFilter qFilter = new QFilter("id", "=", pkId);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(this.getCurrentRptDisplayFormId());
        return serviceHelper.queryOne(selectProperties, new QFilter[] {qFilter});
    }
}
