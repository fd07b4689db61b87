/*
 * List plugin that hides the history-version buttons and column and strips the default HR filter
 * from the list query.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;

/**
 * 统一维护列表，隐藏历史版本相关操作
 *
 */
public class FileBlockBaseDataCommList extends AbstractListPlugin {

    /**
     * 隐藏历史版本相关的操作项
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // 隐藏当前不用的功能操作项
        this.getView().setVisible(Boolean.FALSE,
                new String[]{"deletehisbtn", "confirmchange", "listoperatecol",
                        "audithisconfirmchange", "deletehis"});
    }

    /**
     * 去掉默认的HR过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // A null filter list is left as it is, so the helper never receives null.
        if (qFilters == null) {
            return;
        }
        BaseDataHisHelper.removeDefaultHRQFilter(this.getView(), qFilters);
    }
}
