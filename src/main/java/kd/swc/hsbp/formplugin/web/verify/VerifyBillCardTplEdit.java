/*
 * Base plugin for verify-bill cards: at initialize it registers "entryentity" as a custom control,
 * and when a new record is created it decodes the Base64 "entryData" parameter and pre-fills the
 * model from the first value of each field. Each raw string is converted to the Java type of its
 * property before being set. Values are written between beginInit and endInit, and only for keys
 * that the entity type actually has. The class also implements BeforeF7SelectListener with an
 * empty handler that subclasses override.
 */
package kd.swc.hsbp.formplugin.web.verify;

import java.text.ParseException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillEdit;

/**
 * <p>
 * 调整项提报面板模板基类。核算调整项提报面板基类。
 */
public class VerifyBillCardTplEdit extends SWCCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * FlexPanel控件key
     */
    public static final String FLEX_FIELD_SET_PANEL_AP = "fieldsetpanelap";

    /**
     * Entry控件key
     */
    public static final String ENTRY_AP = "entryAp";


    /**
     * Registers "entryentity" as a custom control, so that its metadata can be supplied at runtime
     * by key.
     */
    @Override
    public void initialize() {
        super.initialize();
        //注册自定义控件entryentity
        getView().addCustomControls(new String[]{"entryentity"});
    }

    /**
     * 创建一张新单据时，将entryData中各字段的值填充到表单
     * @param eventObject 事件对象
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // A missing parameter, a failed decode or an empty field list all leave the new record at
        // its defaults.
        String serializedEntryData = (String) getView().getFormShowParameter().getCustomParam("entryData");
        if (SWCStringUtils.isEmpty(serializedEntryData)) {
            return;
        }
        // 将值数据填充到表单
        Map<String, Object> entryData
                = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(serializedEntryData);
        if (entryData == null) {
            return;
        }
        Map<String, Object> valueMap = new HashMap<>(16);
        List<Map<String, Object>> fields = (List<Map<String, Object>>) entryData.get("fields");
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        for (Map<String, Object> field : fields) {
            String fieldNumber = (String) field.get("fieldNumber");
            List<String> fieldValues = (List<String>) field.get("fieldValues");
            DynamicProperty property = (DynamicProperty) field.get("prop");
            // 为了兼容多值的问题，先取单值处理
            valueMap.put(fieldNumber, formatValue(property, fieldValues.get(0)));
        }
        if (CollectionUtils.isEmpty(valueMap)) {
            return;
        }
        IDataModel model = getModel();
        DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
        // The values are set in init mode between beginInit and endInit, and keys that are not
        // properties of the entity type are skipped.
        model.beginInit();
        valueMap.forEach((key, value) -> {
            if (properties.containsKey(key)) {
                model.setValue(key, value);
            }
        });
        model.endInit();
    }

    /**
     * Empty input becomes null. BasedataProp is checked before the other types and keeps the raw
     * string, as does any other type; LongProp gives Long.valueOf, so "42" becomes 42L; DateProp
     * is parsed, and text that cannot be parsed gives null.
     */
    private Object formatValue(DynamicProperty property, String fieldValue) {
        if (SWCStringUtils.isEmpty(fieldValue)) {
            return null;
        }
        if (property instanceof BasedataProp) {
            return fieldValue;
        } else if (property instanceof LongProp) {
            return Long.valueOf(fieldValue);
        } else if (property instanceof DateProp) {
            try {
                return SWCDateTimeUtils.parseDate(fieldValue);
            } catch (ParseException e) {
                return null;
            }
        } else {
            return fieldValue;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }
}
