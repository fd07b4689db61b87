/*
 * Static helpers for a report display-scheme entity, whose form id callers pass in, and for the
 * page that edits a scheme's field grid (entryentity) beside a field tree (treeviewap). Personal
 * schemes are those whose creator is the current user, optionally narrowed to one report. Tree
 * searches depend on the full field tree having been cached, Base64-serialized, under
 * CACHE_ROOT_NODE. The class only reads that entry and never writes it. Search matches and the
 * last search text are cached per page id, so repeating a search moves on to the next match.
 * Importing a shared scheme whose name clashes caches its id and raises a confirm box.
 */
package kd.swc.hsbp.business.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 报表显示方案帮助类：方案的查询、新增、修改、复制、删除、导入共享方案，以及方案字段表格（entryentity）的
 * 冻结、二级表头、移除、排序与左树、字段搜索。
 */
public class ReportTplHelper {

    /**
     * Resource project for the texts loaded through ResManager.
     */
    private static final String PROJECT = "swc-hsbp-business";

    private static final String ENTRY_ENTITY = "entryentity";

    private static final String LEFT_TREE = "treeviewap";

    private static final String CACHE_ROOT_NODE = "CACHE_ROOT_NODE";

    private static final String CACHE_WAIT_IMPORT_SCHM_ID = "waitImportSchmId";

    private static final String CALLBACK_IMPORT_NAME_EXISTS = "importShareSchemeCheckNameExists";

    /**
     * Both suffixes are appended to the page id and shared by the tree and grid searches. The
     * cached search text carries a type prefix, so the same text typed into the other search
     * starts a new match list.
     */
    private static final String SUFFIX_MATCH_NODES = "_matchNodes";

    private static final String SUFFIX_OLD_SEARCH_TEXT = "_oldSearchText";

    private static final String SEARCH_TYPE_TREE = "tree:";

    private static final String SEARCH_TYPE_COLUMN = "column:";

    private static final String KEY_NAME = "name";

    private static final String KEY_SCHEMEDESC = "schemedesc";

    private static final String KEY_DEFAULTSCHEME = "defaultscheme";

    private static final String KEY_SHARESCHEME = "sharescheme";

    private static final String KEY_REPORTFORMID = "reportformid";

    private static final String KEY_CREATOR = "creator";

    private static final String KEY_FREEZE = "freeze";

    private static final String KEY_SECONDARYHEADER = "secondaryheader";

    private static final String KEY_FIELDVALUE = "fieldvalue";

    private static final String KEY_SORT = "sort";

    private static final String KEY_SORTTYPE = "sorttype";

    // ------------------------------------------------------------------ 方案

    /**
     * 当前用户在报表下的个人方案，按创建顺序
     */
    public static DynamicObject[] queryPersonalScheme(String rptDisplayFormId, String reportFormId) {
        // Returns id and name only, ordered by id.
        return new SWCDataServiceHelper(rptDisplayFormId).query("id,name", buildPersonalFilters(reportFormId), "id");
    }

    /**
     * 当前用户在报表下的默认方案，无则返回null
     */
    public static DynamicObject queryDefaultScheme(String rptDisplayFormId, String reportFormId) {
        // If several schemes are marked default, the one with the lowest id is returned.
        List<QFilter> filters = new ArrayList<>(4);
        Collections.addAll(filters, buildPersonalFilters(reportFormId));
        filters.add(new QFilter(KEY_DEFAULTSCHEME, "=", Boolean.TRUE));
        DynamicObject[] schemes = new SWCDataServiceHelper(rptDisplayFormId).query("id",
                filters.toArray(new QFilter[0]), "id");
        return schemes.length == 0 ? null : schemes[0];
    }

    /**
     * 取消当前用户在报表下除指定方案外的其他默认方案
     */
    public static void cancelOtherDefaultScheme(String rptDisplayFormId, String reportFormId, Long keepSchemeId) {
        // With keepSchemeId null, every default scheme the user has for the report is cleared.
        // Nothing is saved when none is found.
        List<QFilter> filters = new ArrayList<>(4);
        Collections.addAll(filters, buildPersonalFilters(reportFormId));
        filters.add(new QFilter(KEY_DEFAULTSCHEME, "=", Boolean.TRUE));
        if (keepSchemeId != null) {
            filters.add(new QFilter("id", "!=", keepSchemeId));
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(rptDisplayFormId);
        DynamicObject[] schemes = serviceHelper.query("id,defaultscheme", filters.toArray(new QFilter[0]));
        if (schemes.length == 0) {
            return;
        }
        for (DynamicObject scheme : schemes) {
            scheme.set(KEY_DEFAULTSCHEME, Boolean.FALSE);
        }
        serviceHelper.save(schemes);
    }

    public static DynamicObject queryRptDisplayScheme(String rptDisplayFormId, long schemeId) {
        return new SWCDataServiceHelper(rptDisplayFormId).queryOne(schemeId);
    }

    /**
     * 新增个人方案（名称、说明来自方案信息界面）
     */
    public static DynamicObject addDisplayScheme(String rptDisplayFormId, String reportFormId, Map<String, Object> nameDesc) {
        // The new scheme starts as neither default nor shared, with the current user as creator.
        // reportFormId is stored exactly as given.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(rptDisplayFormId);
        DynamicObject scheme = serviceHelper.generateEmptyDynamicObject();
        setNameAndDesc(scheme, nameDesc);
        scheme.set(KEY_REPORTFORMID, reportFormId);
        scheme.set(KEY_DEFAULTSCHEME, Boolean.FALSE);
        scheme.set(KEY_SHARESCHEME, Boolean.FALSE);
        setCreateInfo(scheme);
        return serviceHelper.saveOne(scheme);
    }

    /**
     * 修改方案的名称和说明
     */
    public static DynamicObject updateDisplayScheme(String rptDisplayFormId, String schemeId, Map<String, Object> nameDesc) {
        // Returns null when the scheme is missing. Otherwise it re-reads the saved scheme so the
        // caller gets the stored state. The modifier fields are written only if the entity
        // declares them.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(rptDisplayFormId);
        DynamicObject scheme = serviceHelper.queryOne(schemeId);
        if (scheme == null) {
            return null;
        }
        setNameAndDesc(scheme, nameDesc);
        setIfExists(scheme, "modifier", currUserId());
        setIfExists(scheme, "modifytime", new Date());
        serviceHelper.saveOne(scheme);
        return serviceHelper.queryOne(scheme.getPkValue());
    }

    /**
     * 按原方案复制出当前用户的新个人方案（含字段），名称、说明来自方案信息界面；原方案不存在时返回null
     */
    public static DynamicObject copyDisplayScheme(String rptDisplayFormId, String sourceSchemeId, Map<String, Object> nameDesc) {
        // Every property except id, including entry rows and reportformid, is copied first. Name,
        // description, the flags and the creator fields are then overwritten. With nameDesc null,
        // the copy keeps the source's name and description.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(rptDisplayFormId);
        DynamicObject source = serviceHelper.queryOne(sourceSchemeId);
        if (source == null) {
            return null;
        }
        DynamicObject scheme = serviceHelper.generateEmptyDynamicObject();
        copyProperties(source, scheme);
        setNameAndDesc(scheme, nameDesc);
        scheme.set(KEY_DEFAULTSCHEME, Boolean.FALSE);
        scheme.set(KEY_SHARESCHEME, Boolean.FALSE);
        setCreateInfo(scheme);
        return serviceHelper.saveOne(scheme);
    }

    public static void deleteRptDisplaySchemeById(String rptDisplayFormId, Long schemeId) {
        if (schemeId == null) {
            return;
        }
        new SWCDataServiceHelper(rptDisplayFormId).deleteOne(schemeId);
    }

    /**
     * 导入选中的共享方案为个人方案。个人方案中已有同名方案时，缓存待导入方案id（waitImportSchmId）并询问是否重新命名，返回null。
     */
    public static DynamicObject setShareSchemeAfterSelectedOne(String rptDisplayFormId, ListSelectedRowCollection selectedRows,
            IFormView view) {
        // Only the first selected row is imported.
        if (selectedRows == null || selectedRows.isEmpty()) {
            return null;
        }
        ListSelectedRow selectedRow = selectedRows.get(0);
        Object shareSchemeId = selectedRow.getPrimaryKeyValue();
        DynamicObject shareScheme = new SWCDataServiceHelper(rptDisplayFormId).queryOne(shareSchemeId);
        if (shareScheme == null) {
            view.showTipNotification(ResManager.loadKDString("共享方案不存在，请重新选择。", "ReportTplHelper_0", PROJECT));
            return null;
        }
        // Names are compared by their current-locale value, and a share scheme without a name
        // never clashes.
        String shareName = getName(shareScheme);
        DynamicObject[] personalSchemes = queryPersonalScheme(rptDisplayFormId, shareScheme.getString(KEY_REPORTFORMID));
        for (DynamicObject personalScheme : personalSchemes) {
            if (shareName != null && shareName.equals(getName(personalScheme))) {
                // The id is cached as a string for whoever handles the confirm callback. The
                // method returns null after a clash, a missing scheme or an empty selection.
                view.getPageCache().put(CACHE_WAIT_IMPORT_SCHM_ID, String.valueOf(shareScheme.getPkValue()));
                String tip = ResManager.loadKDString("已存在名称为“{0}”的方案，是否重新命名后导入？", "ReportTplHelper_1", PROJECT,
                        shareName);
                view.showConfirm(tip, MessageBoxOptions.YesNo, new ConfirmCallBackListener(CALLBACK_IMPORT_NAME_EXISTS));
                return null;
            }
        }
        // Without a clash, the shared scheme is copied under its own name and description.
        Map<String, Object> nameDesc = new HashMap<>(2);
        nameDesc.put(KEY_NAME, shareName);
        nameDesc.put(KEY_SCHEMEDESC, shareScheme.get(KEY_SCHEMEDESC));
        return copyDisplayScheme(rptDisplayFormId, String.valueOf(shareScheme.getPkValue()), nameDesc);
    }

    // ------------------------------------------------------------------ 方案字段

    /**
     * 冻结列不能设置二级表头：冻结行清空并锁定二级表头，未冻结行可编辑
     */
    public static void refreshSecondaryHeaderByFreeze(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntities = model.getEntryEntity(ENTRY_ENTITY);
        // Entry objects are changed directly while the model is in initialization mode, so each
        // changed cell is refreshed explicitly with updateView.
        model.beginInit();
        for (int i = 0; i < entryEntities.size(); i++) {
            DynamicObject entryObj = entryEntities.get(i);
            boolean isFreeze = entryObj.getBoolean(KEY_FREEZE);
            // A frozen row's secondary header is cleared, and its cell refreshed, only when it
            // holds a value.
            if (isFreeze && entryObj.get(KEY_SECONDARYHEADER) != null) {
                entryObj.set(KEY_SECONDARYHEADER, null);
                view.updateView(KEY_SECONDARYHEADER, i);
            }
            view.setEnable(!isFreeze, i, KEY_SECONDARYHEADER);
        }
        model.endInit();
    }

    /**
     * 冻结到指定行：该行及其之前的列都冻结，并清空二级表头
     */
    public static void freeze(DynamicObjectCollection entryEntities, int rowIndex, IFormView view) {
        view.getModel().beginInit();
        // Rows 0 to rowIndex are frozen; rowIndex 2 freezes three rows. A rowIndex past the end
        // freezes all rows, and a negative one freezes none.
        for (int i = 0; i <= rowIndex && i < entryEntities.size(); i++) {
            DynamicObject entryObj = entryEntities.get(i);
            entryObj.set(KEY_FREEZE, Boolean.TRUE);
            entryObj.set(KEY_SECONDARYHEADER, null);
            view.setEnable(Boolean.FALSE, i, KEY_SECONDARYHEADER);
            view.updateView(KEY_FREEZE, i);
            view.updateView(KEY_SECONDARYHEADER, i);
        }
        view.getModel().endInit();
    }

    /**
     * 从指定行起取消冻结（其后的列都取消冻结），冻结列始终连续在前
     */
    public static void unFreeze(DynamicObjectCollection entryEntities, int rowIndex, IFormView view) {
        view.getModel().beginInit();
        // A negative rowIndex is raised to 0, which unfreezes every row. Secondary headers are
        // only made editable again, not restored.
        for (int i = Math.max(rowIndex, 0); i < entryEntities.size(); i++) {
            DynamicObject entryObj = entryEntities.get(i);
            entryObj.set(KEY_FREEZE, Boolean.FALSE);
            view.setEnable(Boolean.TRUE, i, KEY_SECONDARYHEADER);
            view.updateView(KEY_FREEZE, i);
        }
        view.getModel().endInit();
    }

    /**
     * 移除选中的字段行，默认字段不允许移除
     */
    public static void removeColumn(IFormView view) {
        EntryGrid entryGrid = view.getControl(ENTRY_ENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要移除的字段。", "ReportTplHelper_2", PROJECT));
            return;
        }
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntities = model.getEntryEntity(ENTRY_ENTITY);
        List<Integer> removeRows = new ArrayList<>(selectRows.length);
        List<String> removeFieldValues = new ArrayList<>(selectRows.length);
        boolean hasDefault = false;
        for (int row : selectRows) {
            // Indices outside the grid are skipped.
            if (row < 0 || row >= entryEntities.size()) {
                continue;
            }
            DynamicObject entryObj = entryEntities.get(row);
            // Rows whose isdefault is "1" are kept, and a tip is shown after the other rows have
            // been removed.
            if ("1".equals(entryObj.getString("isdefault"))) {
                hasDefault = true;
                continue;
            }
            removeRows.add(row);
            removeFieldValues.add(entryObj.getString(KEY_FIELDVALUE));
        }
        // Deleted from the highest index down so earlier deletions don't shift later targets. With
        // rows [1, 3] selected, row 3 goes first, then row 1.
        removeRows.sort(Collections.reverseOrder());
        for (Integer row : removeRows) {
            model.deleteEntryRow(ENTRY_ENTITY, row);
        }
        TreeView treeView = view.getControl(LEFT_TREE);
        if (treeView != null && !removeFieldValues.isEmpty()) {
            // Unchecks the tree nodes whose ids are the removed rows' field values.
            treeView.uncheckNodes(removeFieldValues);
        }
        view.updateView(ENTRY_ENTITY);
        if (hasDefault) {
            view.showTipNotification(ResManager.loadKDString("默认显示字段不允许移除。", "ReportTplHelper_3", PROJECT));
        }
    }

    /**
     * 字段表格中已有的字段：字段值 -> 行号
     */
    public static Map<String, Integer> geTreeNodeBindTableRowMap(IFormView view) {
        // If a field value appears in more than one row, the map keeps the last row index.
        DynamicObjectCollection entryEntities = view.getModel().getEntryEntity(ENTRY_ENTITY);
        Map<String, Integer> treeNodeTableRowMap = new HashMap<>(16);
        for (int i = 0; i < entryEntities.size(); i++) {
            treeNodeTableRowMap.put(entryEntities.get(i).getString(KEY_FIELDVALUE), i);
        }
        return treeNodeTableRowMap;
    }

    /**
     * 按排序界面返回的排序字段设置方案字段的排序号和排序方式，未选的字段排序号为0
     */
    @SuppressWarnings("unchecked")
    public static void setSortColumn(Map<String, Object> returnData, IFormView view) {
        // Sort rows come back as a list under sortColumnEntryEntity and are matched to grid rows
        // by field value. With sort row {a, 1} and grid rows a and b, row a gets sort 1 and its
        // sort type, and row b gets sort 0 and a null sort type.
        if (returnData == null) {
            return;
        }
        Object sortRows = returnData.get("sortColumnEntryEntity");
        if (!(sortRows instanceof List)) {
            return;
        }
        Map<String, DynamicObject> sortColumnMap = new HashMap<>(16);
        for (DynamicObject sortRow : (List<DynamicObject>) sortRows) {
            sortColumnMap.put(sortRow.getString(KEY_FIELDVALUE), sortRow);
        }
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntities = model.getEntryEntity(ENTRY_ENTITY);
        for (int i = 0; i < entryEntities.size(); i++) {
            DynamicObject sortRow = sortColumnMap.get(entryEntities.get(i).getString(KEY_FIELDVALUE));
            if (sortRow == null) {
                model.setValue(KEY_SORT, 0, i);
                model.setValue(KEY_SORTTYPE, null, i);
            } else {
                model.setValue(KEY_SORT, sortRow.getInt(KEY_SORT), i);
                model.setValue(KEY_SORTTYPE, sortRow.get(KEY_SORTTYPE), i);
            }
        }
        view.updateView(ENTRY_ENTITY);
    }

    /**
     * 带序号遍历
     */
    public static <T> void forEach(Iterable<T> items, BiConsumer<Integer, T> action) {
        // The index starts at 0; a null iterable does nothing.
        if (items == null) {
            return;
        }
        int index = 0;
        for (T item : items) {
            action.accept(index++, item);
        }
    }

    // ------------------------------------------------------------------ 搜索

    /**
     * 左树模糊搜索：定位到第一个名称包含搜索内容的节点，同一内容再次搜索时依次定位下一个
     */
    public static void dimSearchTreeNode(String searchText, IFormView view) {
        SWCPageCache pageCache = new SWCPageCache(view);
        String matchKey = view.getPageId() + SUFFIX_MATCH_NODES;
        String oldTextKey = view.getPageId() + SUFFIX_OLD_SEARCH_TEXT;
        TreeView treeView = view.getControl(LEFT_TREE);
        List<TreeNode> rootNodes = getRootNodes(pageCache);
        // Empty text clears the cached matches and rebuilds the tree from the cached root nodes,
        // if there are any.
        if (SWCStringUtils.isEmpty(searchText)) {
            pageCache.remove(matchKey);
            pageCache.remove(oldTextKey);
            if (rootNodes != null) {
                treeView.deleteAllNodes();
                treeView.addNodes(rootNodes);
            }
            return;
        }
        // When the same text is searched again, the cached list comes back rotated. Otherwise
        // every node is scanned in pre-order, parents before children. Matches [n1, n2, n3] focus
        // n1, and the same text again gives [n2, n3, n1], focusing n2.
        List<String> matchNodeIds = nextMatches(pageCache, matchKey, oldTextKey, SEARCH_TYPE_TREE + searchText);
        if (matchNodeIds == null) {
            matchNodeIds = new ArrayList<>(16);
            collectMatchNodes(rootNodes, searchText.toLowerCase(Locale.ROOT), matchNodeIds);
            pageCache.put(matchKey, matchNodeIds);
            pageCache.put(oldTextKey, SEARCH_TYPE_TREE + searchText);
        }
        if (matchNodeIds.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("未找到匹配的字段。", "ReportTplHelper_4", PROJECT));
            return;
        }
        String focusNodeId = matchNodeIds.get(0);
        List<String> parentIds = new ArrayList<>(4);
        // Expands each ancestor from the root down so the focused node is visible.
        if (findParentIds(rootNodes, focusNodeId, parentIds)) {
            for (String parentId : parentIds) {
                treeView.expand(parentId);
            }
        }
        // focusNode is given a node built with the target id only.
        treeView.focusNode(new TreeNode("", focusNodeId, null));
    }

    /**
     * 字段表格搜索：选中第一个字段名称或显示名称包含搜索内容的行，同一内容再次搜索时依次选中下一行
     */
    public static void searchFieldName(String searchText, IFormView view) {
        SWCPageCache pageCache = new SWCPageCache(view);
        String matchKey = view.getPageId() + SUFFIX_MATCH_NODES;
        String oldTextKey = view.getPageId() + SUFFIX_OLD_SEARCH_TEXT;
        if (SWCStringUtils.isEmpty(searchText)) {
            pageCache.remove(matchKey);
            pageCache.remove(oldTextKey);
            return;
        }
        // Matches are kept as row indices in string form. The same rotation as the tree search
        // moves selection to the next matching row.
        List<String> matchRows = nextMatches(pageCache, matchKey, oldTextKey, SEARCH_TYPE_COLUMN + searchText);
        if (matchRows == null) {
            matchRows = new ArrayList<>(16);
            String text = searchText.toLowerCase(Locale.ROOT);
            DynamicObjectCollection entryEntities = view.getModel().getEntryEntity(ENTRY_ENTITY);
            for (int i = 0; i < entryEntities.size(); i++) {
                DynamicObject entryObj = entryEntities.get(i);
                // Matches on field name or display name, ignoring case.
                if (contains(entryObj.getString("fieldname"), text) || contains(entryObj.getString("displayname"), text)) {
                    matchRows.add(String.valueOf(i));
                }
            }
            pageCache.put(matchKey, matchRows);
            pageCache.put(oldTextKey, SEARCH_TYPE_COLUMN + searchText);
        }
        if (matchRows.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("未找到匹配的字段。", "ReportTplHelper_4", PROJECT));
            return;
        }
        EntryGrid entryGrid = view.getControl(ENTRY_ENTITY);
        entryGrid.selectRows(Integer.parseInt(matchRows.get(0)));
    }

    /**
     * 树过滤：只保留名称包含搜索内容的节点及其上级节点；搜索内容为空时显示全部节点
     *
     * @param isOpened 是否展开匹配节点的上级节点
     */
    public static void searchTreeNode(String searchText, IFormView view, boolean isOpened) {
        SWCPageCache pageCache = new SWCPageCache(view);
        List<TreeNode> rootNodes = getRootNodes(pageCache);
        // Without cached root nodes the tree is left untouched.
        if (rootNodes == null) {
            return;
        }
        TreeView treeView = view.getControl(LEFT_TREE);
        treeView.deleteAllNodes();
        if (SWCStringUtils.isEmpty(searchText)) {
            treeView.addNodes(rootNodes);
            return;
        }
        // When nothing matches, a tip is shown and the tree is left empty.
        List<TreeNode> filterNodes = filterTreeNodes(rootNodes, null, searchText.toLowerCase(Locale.ROOT), isOpened);
        if (filterNodes.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("未找到匹配的字段。", "ReportTplHelper_4", PROJECT));
        }
        treeView.addNodes(filterNodes);
    }

    // ------------------------------------------------------------------ 内部方法

    private static QFilter[] buildPersonalFilters(String reportFormId) {
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter(KEY_CREATOR, "=", currUserId()));
        // An empty reportFormId adds no report filter, so it matches the user's schemes for every
        // report.
        if (SWCStringUtils.isNotEmpty(reportFormId)) {
            filters.add(new QFilter(KEY_REPORTFORMID, "=", reportFormId));
        }
        return filters.toArray(new QFilter[0]);
    }

    private static long currUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /**
     * A LocaleString name is reduced to its current-locale text and wrapped in an OrmLocaleValue,
     * and a missing name sets null. The description is stored as plain text when it is a
     * LocaleString, otherwise as given.
     */
    private static void setNameAndDesc(DynamicObject scheme, Map<String, Object> nameDesc) {
        if (nameDesc == null) {
            return;
        }
        Object name = nameDesc.get(KEY_NAME);
        if (name instanceof LocaleString) {
            name = ((LocaleString) name).getLocaleValue();
        }
        scheme.set(KEY_NAME, name == null ? null : new OrmLocaleValue(name.toString()));
        Object desc = nameDesc.get(KEY_SCHEMEDESC);
        scheme.set(KEY_SCHEMEDESC, desc instanceof LocaleString ? ((LocaleString) desc).getLocaleValue() : desc);
    }

    /**
     * creator is always written; the other audit fields are written only if the entity declares
     * them.
     */
    private static void setCreateInfo(DynamicObject scheme) {
        long userId = currUserId();
        Date now = new Date();
        scheme.set(KEY_CREATOR, userId);
        setIfExists(scheme, "createtime", now);
        setIfExists(scheme, "modifier", userId);
        setIfExists(scheme, "modifytime", now);
    }

    /**
     * Checks the entity's declared properties by name, so only fields that exist are written.
     */
    private static void setIfExists(DynamicObject obj, String key, Object value) {
        if (obj.getDataEntityType().getProperties().containsKey(key)) {
            obj.set(key, value);
        }
    }

    private static String getName(DynamicObject scheme) {
        LocaleString name = scheme.getLocaleString(KEY_NAME);
        return name == null ? null : name.getLocaleValue();
    }

    /**
     * 复制除主键外的全部属性，分录行复制为新行
     */
    private static void copyProperties(DynamicObject source, DynamicObject target) {
        // Only a property named "id" is skipped, at every level. Each collection row is copied
        // recursively into a fresh addNew row, so copied rows get no source row id.
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String key = property.getName();
            if ("id".equals(key)) {
                continue;
            }
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(key);
                for (DynamicObject sourceRow : source.getDynamicObjectCollection(key)) {
                    copyProperties(sourceRow, targetRows.addNew());
                }
                continue;
            }
            target.set(key, source.get(key));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<TreeNode> getRootNodes(SWCPageCache pageCache) {
        String rootNodeStr = pageCache.get(CACHE_ROOT_NODE, String.class);
        if (SWCStringUtils.isEmpty(rootNodeStr)) {
            return null;
        }
        // The cached value is a Base64-serialized list of root TreeNodes.
        return (List<TreeNode>) SerializationUtils.deSerializeFromBase64(rootNodeStr);
    }

    /**
     * 同一搜索内容再次搜索时，把上次的第一个匹配项移到最后并返回；否则返回null
     */
    @SuppressWarnings("unchecked")
    private static List<String> nextMatches(SWCPageCache pageCache, String matchKey, String oldTextKey, String searchKey) {
        // Returns null unless the cached text equals searchKey, type prefix included. Elements are
        // turned into strings, the first moves to the end when there are at least two, and the
        // rotated list is saved back.
        String oldSearchText = pageCache.get(oldTextKey, String.class);
        if (!searchKey.equals(oldSearchText)) {
            return null;
        }
        List<String> matches = pageCache.get(matchKey, List.class);
        if (matches == null) {
            return null;
        }
        List<String> rotated = new ArrayList<>(matches.size());
        for (Object match : matches) {
            rotated.add(String.valueOf(match));
        }
        if (rotated.size() > 1) {
            rotated.add(rotated.remove(0));
        }
        pageCache.put(matchKey, rotated);
        return rotated;
    }

    /**
     * Pre-order walk comparing each node's text, ignoring case; children of a matching node are
     * searched too.
     */
    private static void collectMatchNodes(List<TreeNode> nodes, String text, List<String> matchNodeIds) {
        if (nodes == null) {
            return;
        }
        for (TreeNode node : nodes) {
            if (contains(node.getText(), text)) {
                matchNodeIds.add(node.getId());
            }
            collectMatchNodes(node.getChildren(), text, matchNodeIds);
        }
    }

    /**
     * 从根到目标节点的上级节点id（不含目标节点）
     */
    private static boolean findParentIds(List<TreeNode> nodes, String nodeId, List<String> parentIds) {
        // parentIds works as a path stack: an id is pushed before its children are searched and
        // popped if the target is not beneath it. Finding X in R{A{X}} leaves [R, A].
        if (nodes == null) {
            return false;
        }
        for (TreeNode node : nodes) {
            if (nodeId.equals(node.getId())) {
                return true;
            }
            parentIds.add(node.getId());
            if (findParentIds(node.getChildren(), nodeId, parentIds)) {
                return true;
            }
            parentIds.remove(parentIds.size() - 1);
        }
        return false;
    }

    /**
     * Keeps a node that matches, with all its original children, or one that has matching
     * descendants, with only those descendants. Kept nodes are new TreeNode objects whose parent
     * id is the kept parent's id, or "" at the root. Only nodes kept for their descendants get the
     * isOpened flag. Searching "name" in Basic{Name, Age} returns Basic holding only Name.
     */
    private static List<TreeNode> filterTreeNodes(List<TreeNode> nodes, String parentId, String text, boolean isOpened) {
        List<TreeNode> result = new ArrayList<>(16);
        if (nodes == null) {
            return result;
        }
        for (TreeNode node : nodes) {
            boolean isMatch = contains(node.getText(), text);
            List<TreeNode> children = node.getChildren();
            List<TreeNode> matchChildren = isMatch ? children : filterTreeNodes(children, node.getId(), text, isOpened);
            if (!isMatch && (matchChildren == null || matchChildren.isEmpty())) {
                continue;
            }
            TreeNode copy = new TreeNode(parentId == null ? "" : parentId, node.getId(), node.getText());
            copy.setData(node.getData());
            copy.setLeaf(node.isLeaf());
            if (matchChildren != null && !matchChildren.isEmpty()) {
                copy.setChildren(matchChildren);
                if (!isMatch) {
                    copy.setIsOpened(isOpened);
                }
            }
            result.add(copy);
        }
        return result;
    }

    /**
     * lowerText must already be lower case. Locale.ROOT keeps lower-casing independent of the
     * server locale, and a null value never matches.
     */
    private static boolean contains(String value, String lowerText) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerText);
    }
}
