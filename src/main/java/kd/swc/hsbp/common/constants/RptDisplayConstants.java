/*
 * Collects the string keys that the report display scheme pages share for page cache entries,
 * confirm callbacks and the entry grid, so that every page uses the same names.
 */
package kd.swc.hsbp.common.constants;

/**
 * Keys shared by the report display scheme forms: page cache keys, callback ids and custom
 * params.
 */
public interface RptDisplayConstants {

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

    /**
     * Unlike the other cache keys, this value is not the constant's own name, so refer to it
     * through the constant rather than by its text.
     */
    String CACHE_WAIT_IMPORT_SCHM_ID = "waitImportSchmId";

    String CALLBACK_ADD_OR_IMPORT = "CALLBACK_ADD_OR_IMPORT";

    String CALLBACK_IMPORT_RPT_DISPLAY_SCHEMA = "CALLBACK_IMPORT_RPT_DISPLAY_SCHEMA";

    String CALLBACK_DELETE = "CALLBACK_DELETE";

    String CALLBACK_CHECK_DATA_CHANGE_TREE = "CALLBACK_CHECK_DATA_CHANGE_TREE";

    String CALLBACK_CHECK_DATA_CHANGE_CLOSE = "CALLBACK_CHECK_DATA_CHANGE_CLOSE";

    String CALLBACK_CHECK_DATA_CHANGE_ADD = "CALLBACK_CHECK_DATA_CHANGE_ADD";

    String CALLBACK_CHECK_DATA_CHANGE_IMPORT = "CALLBACK_CHECK_DATA_CHANGE_IMPORT";

    /**
     * Key of the column entry grid on the scheme form.
     */
    String ENTRY_ENTITY = "entryentity";
}
