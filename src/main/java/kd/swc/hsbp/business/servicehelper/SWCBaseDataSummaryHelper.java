/*
 * Builds field summaries of the record shown in a form view, and the parameters that open the
 * base-data summary form inside a container. getBaseDataSummaryFormShowParameter calls
 * getBaseDataSummaryObjectList, which turns each requested field into a key, name and value entry
 * through getDisplayValue. It then passes that list, and an optional live list, to the opened form
 * as JSON custom parameters. isNew decides whether a record is unsaved by checking its primary key
 * and, if a key is set, querying storage through SWCDataServiceHelper.
 */
package kd.swc.hsbp.business.servicehelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.SummaryObject;
import kd.swc.hsbp.common.vo.SummaryObjectList;

/**
 * 基础资料摘要帮助类
 */
public class SWCBaseDataSummaryHelper {

    /**
     * 基础资料摘要页面
     */
    public static final String FORM_BASEDATA_SUMMARY = "hsbp_basedatasummary";

    /**
     * Custom parameter key under which the fixed summary list is passed as JSON.
     */
    public static final String PARAM_FIX_SUMMARY = "fixSummaryObjectList";

    public static final String PARAM_LIVE_SUMMARY = "liveSummaryObjectList";

    public static final String PARAM_SHOW_DELIMITER = "showDelimiter";

    /**
     * 按编码原值展示的字段：单据状态（A-E）、使用状态（1/0/10）
     */
    private static final String KEY_STATUS = "status";

    private static final String KEY_ENABLE = "enable";

    /**
     * Because getDisplayValue maps null values and false booleans to "", fields holding these
     * count as empty summaries.
     */
    public static boolean isNotEmptySummary(SummaryObject summaryObject) {
        return summaryObject != null && SWCStringUtils.isNotEmpty(summaryObject.getValue());
    }

    public static boolean isEmptySummary(SummaryObject summaryObject) {
        return !isNotEmptySummary(summaryObject);
    }

    /**
     * 数据是否新增（尚未保存）
     */
    public static boolean isNew(DynamicObject dataEntity) {
        // A missing entity is treated as new.
        if (dataEntity == null) {
            return true;
        }
        Object pk = dataEntity.getPkValue();
        // A null, empty or "0" key means no key has been assigned yet, so no query is needed.
        if (pk == null || pk.toString().isEmpty() || "0".equals(pk.toString())) {
            return true;
        }
        // A key can be assigned before the record is stored, so the stored copy is looked up.
        // queryOne also returns null for a non-numeric key, which makes such an entity count as
        // new.
        return new SWCDataServiceHelper(dataEntity.getDataEntityType().getName()).queryOne(pk) == null;
    }

    /**
     * 按字段标识取当前数据的摘要：名称为字段名称，值为显示文本（单据状态、使用状态取编码原值）
     */
    public static SummaryObjectList getBaseDataSummaryObjectList(List<String> keys, IFormView view) {
        SummaryObjectList summaryObjectList = new SummaryObjectList();
        // The list is attached before the null check, so callers always get a non-null list, even
        // when keys or view is null.
        List<SummaryObject> summaryList = new ArrayList<>(keys == null ? 0 : keys.size());
        summaryObjectList.setSummaryList(summaryList);
        if (keys == null || view == null) {
            return summaryObjectList;
        }
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        for (String key : keys) {
            IDataEntityProperty property = model.getProperty(key);
            // Keys unknown to the model are skipped, so the result can be shorter than keys, but
            // it keeps their order.
            if (property == null) {
                continue;
            }
            SummaryObject summaryObject = new SummaryObject();
            summaryObject.setKey(key);
            // Falls back to the field key when the property has no display name.
            summaryObject.setName(property.getDisplayName() == null ? key : property.getDisplayName().getLocaleValue());
            summaryObject.setValue(getDisplayValue(key, property, dataEntity.get(key)));
            summaryList.add(summaryObject);
        }
        return summaryObjectList;
    }

    public static FormShowParameter getBaseDataSummaryFormShowParameter(String containerKey, boolean showDelimiter,
            List<String> keys, IFormView view) {
        // No live list is given, so the live summary parameter is not set.
        return getBaseDataSummaryFormShowParameter(containerKey, showDelimiter, keys, null, view);
    }

    /**
     * 摘要页面的打开参数：嵌入容器 containerKey，固定摘要与浮动摘要以JSON传入
     */
    public static FormShowParameter getBaseDataSummaryFormShowParameter(String containerKey, boolean showDelimiter,
            List<String> keys, SummaryObjectList liveSummaryObjectList, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_BASEDATA_SUMMARY);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(containerKey);
        // The fixed summary is taken from the view's data at call time. Later edits show only if
        // the parameter is built again.
        SummaryObjectList fixSummaryObjectList = getBaseDataSummaryObjectList(keys, view);
        showParameter.setCustomParam(PARAM_FIX_SUMMARY, SWCBaseUtils.pojo2Json(fixSummaryObjectList));
        if (liveSummaryObjectList != null) {
            showParameter.setCustomParam(PARAM_LIVE_SUMMARY, SWCBaseUtils.pojo2Json(liveSummaryObjectList));
        }
        showParameter.setCustomParam(PARAM_SHOW_DELIMITER, showDelimiter);
        return showParameter;
    }

    private static String getDisplayValue(String key, IDataEntityProperty property, Object value) {
        if (value == null) {
            return "";
        }
        // This check runs before the type checks, so values under these two keys always go through
        // toString, even when they are references or locale strings.
        if (KEY_STATUS.equals(key) || KEY_ENABLE.equals(key)) {
            return value.toString();
        }
        if (value instanceof DynamicObject) {
            DynamicObject refObj = (DynamicObject) value;
            // The name is preferred over the number. When both are empty, the primary key is shown
            // as text, for example "12345".
            for (String refKey : new String[] {"name", "number"}) {
                String text = refObj.getString(refKey);
                if (SWCStringUtils.isNotEmpty(text)) {
                    return text;
                }
            }
            return String.valueOf(refObj.getPkValue());
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof Date) {
            // Date-time properties keep the time, and other dates show only the day. A new
            // formatter is built on each call, and it uses the JVM default time zone.
            String pattern = property instanceof DateTimeProp ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern).format((Date) value);
        }
        if (value instanceof Boolean) {
            // 布尔字段只在为是时展示
            return (Boolean) value ? "true" : "";
        }
        if (value instanceof BigDecimal) {
            // Trailing zeros are dropped without scientific notation: 12.500 gives "12.5" and
            // 100.00 gives "100".
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }
}
