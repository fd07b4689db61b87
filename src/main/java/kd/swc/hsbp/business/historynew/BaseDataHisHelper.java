/*
 * Classifies a form view as a history page or a current-version page from its hisPageType custom
 * show parameter. A non-list view without its own value takes the value of the list it was opened
 * from. It also strips the filters a history-model list adds by default.
 */
package kd.swc.hsbp.business.historynew;

import java.util.Arrays;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;

/**
 * 历史模型基础资料帮助类。
 * 页面类型由打开参数 hisPageType 指定：his = 历史版本页面/列表，curr = 集合融合（当前版本）界面；
 * 从某类列表打开的编辑页沿用该列表的页面类型。
 */
public class BaseDataHisHelper {

    public static final String PARAM_HIS_PAGE_TYPE = "hisPageType";

    public static final String PAGE_TYPE_HIS = "his";

    public static final String PAGE_TYPE_CURR = "curr";

    /**
     * 历史模型列表默认追加的过滤字段：当前版本、数据状态
     */
    private static final List<String> DEFAULT_HR_FILTER_FIELDS = Arrays.asList("iscurrentversion", "datastatus");

    /**
     * 是否历史版本页面
     */
    public static boolean isHisPage(IFormView view) {
        // This is true for a history list and for an edit page opened from one. isHisList checks
        // only the view's own parameter and requires a list view.
        return PAGE_TYPE_HIS.equals(getPageType(view));
    }

    /**
     * 是否历史版本列表
     */
    public static boolean isHisList(IFormView view) {
        return view instanceof IListView && PAGE_TYPE_HIS.equals(getOwnPageType(view));
    }

    /**
     * 是否集合融合界面（当前版本列表及从其打开的页面）
     */
    public static boolean isCurrList(IFormView view) {
        return PAGE_TYPE_CURR.equals(getPageType(view));
    }

    /**
     * 移除历史模型列表默认追加的过滤条件（当前版本、数据状态）
     */
    public static void removeDefaultHRQFilter(IFormView view, List<QFilter> qFilters) {
        if (qFilters == null || qFilters.isEmpty()) {
            return;
        }
        // Filters are matched by exact property name against the two default fields, and null
        // entries are kept. The list is changed in place.
        qFilters.removeIf(filter -> filter != null && DEFAULT_HR_FILTER_FIELDS.contains(filter.getProperty()));
    }

    private static String getPageType(IFormView view) {
        String pageType = getOwnPageType(view);
        // The fallback looks up one level only, and only when the parent is a list view.
        if (pageType == null && view != null && !(view instanceof IListView)) {
            IFormView parentView = view.getParentView();
            if (parentView instanceof IListView) {
                pageType = getOwnPageType(parentView);
            }
        }
        return pageType;
    }

    private static String getOwnPageType(IFormView view) {
        if (view == null) {
            return null;
        }
        FormShowParameter showParameter = view.getFormShowParameter();
        // Converted with toString, so a non-string parameter value is compared as text.
        Object pageType = showParameter == null ? null : showParameter.getCustomParam(PARAM_HIS_PAGE_TYPE);
        return pageType == null ? null : pageType.toString();
    }
}
