/*
 * Drives a dialog for choosing and ordering the sort columns of a report display scheme. When data
 * is bound, it reads the parent form's field rows, skipping aliases that start with "item". It
 * shows the rows whose value does not start with "A" as leaves under one root in a tree, and
 * pre-fills its own table with the rows that already have a non-zero sort. The page cache holds
 * the tree nodes by id and a map from field value to table row, which adding, removing and
 * reordering keep in step. Confirming hands the table rows back to the parent form and closes the
 * dialog.
 */
package kd.swc.hsbp.formplugin.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.report.ReportTplHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.constants.RptDisplayConstants;

public class RptDisplaySchemeColumnSortPlugin extends AbstractBillPlugIn implements SearchEnterListener,RptDisplayConstants{

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[] {"btn_add","btn_remove","btn_confirm"});
        this.addItemClickListeners(new String[] {"advcontoolbarap"});
        // The search box gets an enter listener only when the form actually contains that control.
        Search search = this.getView().getControl("searchap");
        if (search != null) {
            search.addEnterListener(this);
        }
    }


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The tree is built before the table. Both read the same parent rows, and both return
        // without doing anything when there is no parent view.
        buildTree();
        buildTable();

    }

    private void buildTree(){
        DynamicObjectCollection entryColl = getEntryEntity();
        if (entryColl == null) {
            return;
        }
        TreeView treeView = this.getView().getControl("treeviewap");
        TreeNode rootNode = getRootNode();
        treeView.addNode(rootNode);
        // Values starting with "A" are left out of the tree only; buildTable still takes them by
        // their sort value. Each node names "root" as its parent id and is marked as a leaf, which
        // addOperate checks later.
        List<TreeNode> treeNodes = entryColl.stream().filter(entryObj -> !entryObj.getString("fieldvalue").startsWith("A")).map(entryObj -> {
            String fieldVal = entryObj.getString("fieldvalue");
            String fieldName = entryObj.getString("fieldname");
            TreeNode treeNode = new TreeNode("root", fieldVal, fieldName);
            treeNode.setLeaf(true);
            return treeNode;
        }).collect(Collectors.toList());
        // 构造父子关系
        rootNode.addChildren(treeNodes);
        Map<String, Integer> treeNodeTableRowMap = Maps.newHashMapWithExpectedSize(16);
        SWCPageCache swcPageCache=new SWCPageCache(this.getView());
        Map<String, TreeNode> treeNodeMap = Maps.newHashMapWithExpectedSize(treeNodes.size());
        List<TreeNode> checkNodes = Lists.newArrayListWithExpectedSize(10);
        // 方便操作，将节点Tree转换为Map
        treeNodes.forEach(treeNode -> {
            treeNodeMap.put(treeNode.getId(), treeNode);
            //已在字段表格中的节点加入勾选列表
            if(treeNodeTableRowMap.containsKey(treeNode.getId())){
                checkNodes.add(treeNode);
            }
        });
        treeView.addNodes(treeNodes);
        // addOperate reads this map back to get each node's text and leaf flag by id.
        // CACHE_ROOT_NODE keeps the root, with its children, as a Base64 string.
        swcPageCache.put("CACHE_TREE_DATA",treeNodeMap);
        List<TreeNode> rootNodes=new ArrayList<>(10);
        rootNodes.add(rootNode);
        swcPageCache.put("CACHE_ROOT_NODE",SerializationUtils.serializeToBase64(rootNodes));
    }

    /**
     * Clears the map and refills it from field value to the row's position in the given list, then
     * stores it as CACHE_CHECK. When field values repeat, the later row's index wins.
     */
    private void buildTreeNodeBindTableRowMap(Map<String, Integer> treeNodeTableRowMap, SWCPageCache pageCache, List<DynamicObject> entryColl) {
        pageCache.remove("CACHE_CHECK");
        treeNodeTableRowMap.clear();
        for (int i = 0; i < entryColl.size(); i++) {
            DynamicObject dyObj=entryColl.get(i);
            String nodeid = dyObj.getString("fieldvalue");
            treeNodeTableRowMap.put(nodeid, i);
        }
        pageCache.put("CACHE_CHECK",treeNodeTableRowMap);
    }


    private void buildTable(){
        DynamicObjectCollection entryColl = getEntryEntity();
        if (entryColl == null) {
            return;
        }
        // Rows with sort "0" count as unsorted and are dropped, and the rest are ordered by
        // ascending sort. For sort values 2, 0 and 1, the table gets the rows with 1 and 2, in
        // that order, at rows 0 and 1.
        List<DynamicObject> sortedEntryColl = entryColl.stream().filter(entryObj -> !"0".equals(entryObj.getString("sort"))).sorted(Comparator.comparing(entryObj -> entryObj.getInt("sort"))).collect(Collectors.toList());
        Map<String, Integer> treeNodeTableRowMap = Maps.newHashMapWithExpectedSize(16);
        SWCPageCache swcPageCache=new SWCPageCache(this.getView());
        // The map is rebuilt even when nothing is sorted, so CACHE_CHECK exists before any button
        // is used.
        buildTreeNodeBindTableRowMap(treeNodeTableRowMap, swcPageCache, sortedEntryColl);
        if (sortedEntryColl.size() == 0) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // All rows are created first and then filled by position, so row i holds the i-th entry of
        // the sorted list, matching the indexes just cached.
        model.batchCreateNewEntryRow("entryentity", sortedEntryColl.size());
        int index = 0;
        for (DynamicObject entryObj : sortedEntryColl) {
            String fieldVal = entryObj.getString("fieldvalue");
            String fieldName = entryObj.getString("fieldname");
            String sort = entryObj.getString("sort");
            String sortType = entryObj.getString("sorttype");
            model.setValue("fieldvalue", fieldVal, index);
            model.setValue("fieldname", fieldName, index);
            model.setValue("sort", sort, index);
            model.setValue("sorttype", sortType, index);
            index++;
        }
        // Marks the pre-filled rows as unchanged so that loading them does not count as an edit.
        this.getModel().setDataChanged(false);
    }


    /**
     * 获取表格实体信息
     * @return
     */
    private DynamicObjectCollection getEntryEntity(){
        // Returns null when there is no parent view, which makes both builders skip their work.
        IFormView formView = this.getView().getParentView();
        if (formView == null) {
            return null;
        }
        DynamicObjectCollection entryEntity = formView.getModel().getEntryEntity("entryentity");
        DynamicObjectCollection noItemFields = new DynamicObjectCollection();
        //过滤掉item开头的别名的字段
        for(DynamicObject fieldDyn : entryEntity){
            String fieldAlias = fieldDyn.getString("fieldalias");
            // Rows whose alias starts with "item" never reach the tree or the table. They are left
            // out of a new collection, so the parent's own collection keeps all its rows.
            if(fieldAlias.startsWith("item")){
                continue;
            }
            noItemFields.add(fieldDyn);
        }
        return noItemFields;
    }


    /**
     * 获取树结构的root根节点
     * 
     * @return
     */
    private TreeNode getRootNode() {
        String rootNodeRes = ResManager.loadKDString("字段列表", "RptDisplaySchemeColumnSortPlugin_0", "swc-hsbp-formplugin", new Object[0]);
        TreeNode rootNode = new TreeNode("", "root", rootNodeRes);
        rootNode.setIsOpened(true);
        return rootNode;
    }


    /**
     * 树节点的过滤
     * 
     * @param evt
     *            事件
     */
    public void search(SearchEnterEvent evt) {
        String searchText = evt.getText();
        // Hands the typed text to ReportTplHelper together with this view; the filtering of the
        // tree happens there.
        ReportTplHelper.searchTreeNode(searchText, this.getView(), true);
    }



    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        switch (key) {
            case "btn_add":
                addOperate();
                break;
            case "btn_remove":
                removeOperate();
                break;
            case "btn_confirm":
                confirmOperate();
                break;
            default:
                break;
        }
    }

    private void addOperate() {
        TreeView treeView = this.getView().getControl("treeviewap");
        List<String> checkedNodeIds = treeView.getTreeState().getCheckedNodeIds();
        // The root can be checked along with its children, so its id is dropped before counting.
        List<String> leftCheckedNodeIds = checkedNodeIds.stream().filter(nodeId -> !"root".equals(nodeId)).collect(Collectors.toList());
        int checkedNodeSize = leftCheckedNodeIds.size();
        //没有选中,提示
        if (checkedNodeSize == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择数据，再进行操作。","RptDisplaySchemeColumnSortPlugin_1","swc-hsbp-formplugin",new Object[0]));
            return;
        }
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        Map<String, LinkedHashMap<String, Object>> nodeMap = pageCache.get("CACHE_TREE_DATA", Map.class);
        Map<String, Integer> treeNodeTableRowMap = pageCache.get("CACHE_CHECK", Map.class);
        DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity("entryentity");
        // Nodes already in the table are skipped up front, so re-adding a field neither duplicates
        // a row nor counts against the limit.
        List<String> selectedList = leftCheckedNodeIds.stream().filter(nodeId -> !treeNodeTableRowMap.containsKey(nodeId)).collect(Collectors.toList());
        // The limit covers existing plus new rows. With a limit of 5, 3 rows in the table and 3
        // new nodes checked, the total of 6 exceeds 5 and nothing is added.
        if (selectedList.size() + entryEntity.size() > getMaxSortFieldCount()) {
            this.getView().showTipNotification(String.format(Locale.ROOT,
                ResManager.loadKDString("为保证性能，可选择%s个以内的字段作为排序字段，请重新选择。","RptDisplaySchemeColumnSortPlugin_2","swc-hsbp-formplugin",new Object[0]),getMaxSortFieldCount()));
            return;
        }
        IDataModel model = this.getModel();
        int index = entryEntity.size();
        model.beginInit();
        for (String selectNodeId : selectedList) {
            LinkedHashMap<String, Object> selectNode = nodeMap.get(selectNodeId);
            // Cached nodes come back as maps, so the leaf flag is compared as text. Unknown ids
            // and non-leaf nodes are ignored.
            if (selectNode == null || !"true".equals(selectNode.get("leaf").toString()) || (treeNodeTableRowMap.containsKey(selectNodeId))) {
                continue;
            }
            int detailIndex = model.createNewEntryRow("entryentity");
            model.setValue("fieldvalue", selectNodeId, detailIndex);
            model.setValue("fieldname", selectNode.get("text"), detailIndex);
            // New rows are appended after the existing ones and get a sort equal to their 1-based
            // row position, with sorttype "1"; for example, a third row gets sort 3.
            model.setValue("sort", detailIndex+1, detailIndex);
            model.setValue("sorttype", "1", detailIndex);
            treeNodeTableRowMap.put(selectNodeId, detailIndex);
            index++;
        }
        model.endInit();
        // The updated map is written back so that later adds see the new rows. The table is
        // refreshed explicitly because its values were set between beginInit and endInit.
        pageCache.put("CACHE_CHECK",treeNodeTableRowMap);
        this.getView().updateView("entryentity");
    }


    /**
     * Renumbers the rows now in the table as 1..n in their present order and rebuilds the
     * field-to-row map from them. As a result, a field no longer in the table can be added again.
     */
    private void removeOperate() {
        DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity("entryentity");
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        Map<String, Integer> treeNodeTableRowMap = pageCache.get("CACHE_CHECK", Map.class);
        treeNodeTableRowMap.clear();
        int index = 0;
        this.getModel().beginInit();
        for (DynamicObject entryObj : entryEntity) {
            entryObj.set("sort", index + 1);
            treeNodeTableRowMap.put(entryObj.getString("fieldvalue"), index);
            index++;
        }
        this.getModel().endInit();
        pageCache.put("CACHE_CHECK",treeNodeTableRowMap);
        this.getView().updateView("entryentity");
    }

    private void confirmOperate() {
        DynamicObjectCollection entryEntity = this.getView().getModel().getEntryEntity("entryentity");
        Map<String, DynamicObjectCollection> returnSortedMap = Maps.newHashMapWithExpectedSize(entryEntity.size());
        // The parent receives the table's row collection under the key sortColumnEntryEntity, in
        // the table's current row order.
        returnSortedMap.put("sortColumnEntryEntity",entryEntity);
        this.getView().returnDataToParent(returnSortedMap);
        this.getView().close();
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String opKey = operate.getOperateKey();
        switch (opKey) {
            // After a row moves up or down, each row's sort is reset to its seq, so that sort
            // follows the displayed order. The sort cell of each row is refreshed one at a time.
            case "moveentryup":
            case "moveentrydown":
                IDataModel model = this.getModel();
                model.beginInit();
                DynamicObjectCollection entryentities = model.getEntryEntity("entryentity");
                ReportTplHelper.forEach(entryentities, (index, entryObj) -> {
                    entryObj.set("sort", entryObj.getInt("seq"));
                    this.getView().updateView("sort", index);
                });
                model.endInit();
                break;
            default:
                break;

        }
    }

    private int getMaxSortFieldCount() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Reads the limit passed by the opener. Zero or a negative value falls back to 5.
        int maxSortFieldCount = (Integer)formShowParameter.getCustomParam("MAX_SORT_FIELD_COUNT");
        return maxSortFieldCount > 0 ? maxSortFieldCount : 5;
    }
}
