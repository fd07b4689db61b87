package kd.swc.hsbp.common.constants;

/**
 * Keys shared by the report display scheme forms: page cache keys, callback ids and custom
 * params.
 */
public interface RptDisplayConstants {

    /**
     * 方案树节点（页面缓存，以及应用缓存中“页面id_schmNodes”）
     */
    String CACHE_SCHM_NODES = "schmNodes";

    /**
     * 字段树节点Map
     */
    String CACHE_TREE_DATA = "CACHE_TREE_DATA";

    /**
     * 字段树根节点
     */
    String CACHE_ROOT_NODE = "CACHE_ROOT_NODE";

    /**
     * 字段值与表格行号的对应关系
     */
    String CACHE_CHECK = "CACHE_CHECK";

    String CACHE_SELECTED_NODE = "CACHE_SELECTED_NODE";

    String CACHE_DELETE_DISPLAY_SCHEMA_ID = "CACHE_DELETE_DISPLAY_SCHEMA_ID";

    String CACHE_WAIT_NODE_ID = "waitNodeId";

    String CACHE_WAIT_IMPORT_SCHM_ID = "waitImportSchmId";

    /**
     * 已禁用项目id
     */
    String CACHE_DISABLE_ITEM_IDS = "DISABLEITEMIDS";

    /**
     * 模糊搜索匹配节点，前缀为页面id
     */
    String CACHE_MATCH_NODES_SUFFIX = "_matchNodes";

    /**
     * 上次搜索文本，前缀为页面id
     */
    String CACHE_OLD_SEARCH_TEXT_SUFFIX = "_oldSearchText";

    String CALLBACK_ADD_OR_IMPORT = "CALLBACK_ADD_OR_IMPORT";

    String CALLBACK_IMPORT_RPT_DISPLAY_SCHEMA = "CALLBACK_IMPORT_RPT_DISPLAY_SCHEMA";

    String CALLBACK_DELETE = "CALLBACK_DELETE";

    String CALLBACK_CHECK_DATA_CHANGE_TREE = "CALLBACK_CHECK_DATA_CHANGE_TREE";

    String CALLBACK_CHECK_DATA_CHANGE_CLOSE = "CALLBACK_CHECK_DATA_CHANGE_CLOSE";

    String CALLBACK_CHECK_DATA_CHANGE_ADD = "CALLBACK_CHECK_DATA_CHANGE_ADD";

    String CALLBACK_CHECK_DATA_CHANGE_IMPORT = "CALLBACK_CHECK_DATA_CHANGE_IMPORT";

    String CALLBACK_IMPORT_SHARE_SCHEME_CHECK_NAME_EXISTS = "importShareSchemeCheckNameExists";

    /**
     * 排序字段个数上限（自定义参数）
     */
    String PARAM_MAX_SORT_FIELD_COUNT = "MAX_SORT_FIELD_COUNT";

    String OPTION_SAVE_AFTERCONFIRM = "SAVE_AFTERCONFIRM";

    String ENTRY_ENTITY = "entryentity";

    String TREE_VIEW = "treeviewap";

    String FIELD_VALUE = "fieldvalue";

    String FIELD_NAME = "fieldname";
}
