/*
 * Prepares the show parameter for opening a saved record from a list. First it copies the list's
 * history page type onto the page being opened. Then it loads the record and sets the caption to
 * the entity's display name followed by " - " and the record's name, or its number when the name
 * is empty. Nothing is done when either argument is null, and the caption is left as it was when
 * the record is not found.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.IListView;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 打开界面参数帮助类
 */
public class SWCShowFormServiceHelper {

    /**
     * 从列表打开已有基础资料时设置打开参数：标题为"实体名称 - 数据名称（无名称时取编码）"，
     * 并把列表的页面类型（历史/集合融合）传给打开的页面。
     *
     * @param showParameter 打开参数
     * @param listView 列表
     */
    public static void setShowParameter(BillShowParameter showParameter, IListView listView) {
        if (showParameter == null || listView == null) {
            return;
        }
        Object pageType = listView.getFormShowParameter().getCustomParam(BaseDataHisHelper.PARAM_HIS_PAGE_TYPE);
        if (pageType != null) {
            showParameter.setCustomParam(BaseDataHisHelper.PARAM_HIS_PAGE_TYPE, pageType);
        }
        // The form id of the show parameter takes priority; the list's bill form id is used only
        // when that form id is empty.
        String entityName = SWCStringUtils.isNotEmpty(showParameter.getFormId()) ? showParameter.getFormId()
                : listView.getBillFormId();
        DynamicObject data = new SWCDataServiceHelper(entityName).queryOne(showParameter.getPkId());
        if (data == null) {
            return;
        }
        String showName = data.getString("name");
        if (SWCStringUtils.isEmpty(showName)) {
            showName = data.getString("number");
        }
        // E.g. entity "Salary item" with record name "Base pay" gives "Salary item - Base pay";
        // with neither a name nor a number, the caption is the entity name alone.
        String caption = new SWCDataServiceHelper(entityName).getDataEntityType().getDisplayName().getLocaleValue();
        if (SWCStringUtils.isNotEmpty(showName)) {
            caption = caption + " - " + showName;
        }
        showParameter.setCaption(caption);
    }
}
