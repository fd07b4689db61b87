/*
 * Builds layout and runtime control objects for properties created at run time, and registers
 * those properties on entity types. createEntryFieldAp and createFieldAp wrap a Field whose type
 * code comes from getFieldType. createFieldEdit picks a control class by property kind and binds
 * it to the plugin's view and model. The two registry methods add clones of the supplied
 * properties to the header type or to a copied entryentity item type. Every builder returns null
 * for a null property, and the one shared instance holds no state.
 */
package kd.swc.hsbp.business.cloudcolla.verify;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

/**
 * 核定卡片的动态字段：按动态属性生成字段的布局、控件，并注册到实体上
 */
public class VerifyBillViewHelper {

    /**
     * 卡片分录标识
     */
    public static final String ENTRY_ENTITY = "entryentity";

    private static final VerifyBillViewHelper INSTANCE = new VerifyBillViewHelper();

    private VerifyBillViewHelper() {
    }

    public static VerifyBillViewHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 分录列的布局
     *
     * @return 属性为空时返回 null
     */
    public EntryFieldAp createEntryFieldAp(String fieldNumber, DynamicProperty property) {
        if (property == null) {
            return null;
        }
        EntryFieldAp entryFieldAp = new EntryFieldAp();
        entryFieldAp.setId(fieldNumber);
        entryFieldAp.setKey(fieldNumber);
        entryFieldAp.setName(property.getDisplayName());
        // Entry columns always bind their Field to entryentity. The column id and key both use the
        // given field number, not the property name.
        Field field = createField(fieldNumber, property);
        field.setEntryKey(ENTRY_ENTITY);
        entryFieldAp.setField(field);
        return entryFieldAp;
    }

    /**
     * 单头字段的布局，有设计时布局的沿用其名称和字段
     *
     * @param designerAp 业务对象上同名字段的设计时布局，可为空
     * @return 属性为空时返回 null
     */
    public FieldAp createFieldAp(FieldAp designerAp, DynamicProperty property) {
        if (property == null) {
            return null;
        }
        String key = property.getName();
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        // The designer name and the designer field fall back independently, so a designer layout
        // with no field still lends its name. The generated Field is keyed by the property name.
        LocaleString name = designerAp == null ? null : designerAp.getName();
        fieldAp.setName(name == null ? property.getDisplayName() : name);
        Field field = designerAp == null ? null : designerAp.getField();
        fieldAp.setField(field == null ? createField(key, property) : field);
        return fieldAp;
    }

    /**
     * 字段的运行时控件
     *
     * @param plugin 卡片插件；实现了 BeforeF7SelectListener 时监听基础资料的F7选择
     * @return 属性为空时返回 null
     */
    public FieldEdit createFieldEdit(DynamicProperty property, AbstractFormPlugin plugin) {
        if (property == null) {
            return null;
        }
        FieldEdit fieldEdit;
        // Basedata is tested first. Date and text properties get DateEdit or TextEdit, and every
        // other kind gets a plain FieldEdit.
        if (property instanceof BasedataProp) {
            BasedataEdit basedataEdit = new BasedataEdit();
            // Basedata controls are single-select and show the property's display prop.
            basedataEdit.setF7MultipleSelect(false);
            basedataEdit.setDisplayProp(((BasedataProp) property).getDisplayProp());
            // Only plugins implementing BeforeF7SelectListener are added as listeners for the F7
            // selection.
            if (plugin instanceof BeforeF7SelectListener) {
                basedataEdit.addBeforeF7SelectListener((BeforeF7SelectListener) plugin);
            }
            fieldEdit = basedataEdit;
        } else if (property instanceof DateProp) {
            fieldEdit = new DateEdit();
        } else if (property instanceof TextProp) {
            fieldEdit = new TextEdit();
        } else {
            fieldEdit = new FieldEdit();
        }
        String key = property.getName();
        fieldEdit.setKey(key);
        fieldEdit.setId(key);
        fieldEdit.setCaption(property.getDisplayName());
        // plugin must not be null, since its view and model are read unconditionally. A null model
        // only means no entry key is set.
        fieldEdit.setView(plugin.getView());
        IDataModel model = plugin.getModel();
        fieldEdit.setModel(model);
        // A key on the header wins over the entry. The entry key is set only when the header lacks
        // the key and entryentity has it; a null type counts as not an entry field.
        if (model != null && isEntryField(model.getDataEntityType(), key)) {
            fieldEdit.setEntryKey(ENTRY_ENTITY);
        }
        return fieldEdit;
    }

    /**
     * 把字段的动态属性注册到单头
     */
    public void createAndRegistryDynamicProps(List<Map<String, Object>> fields, MainEntityType mainEntityType) {
        registryDynamicProps(fields, mainEntityType);
    }

    /**
     * 把字段的动态属性注册到分录 entryentity。分录类型先复制一份，不影响原实体
     */
    public void createAndRegistryDynamicEntryProps(List<Map<String, Object>> fields, MainEntityType mainEntityType) {
        // When the type has no entryentity entry property, nothing is registered.
        IDataEntityProperty property = mainEntityType.getProperties().get(ENTRY_ENTITY);
        if (!(property instanceof EntryProp)) {
            return;
        }
        EntryProp entry = (EntryProp) property;
        DynamicObjectType entryType;
        try {
            // New properties go onto a clone of the entry item type, which setItemType then
            // installs on this entry property.
            entryType = (DynamicObjectType) entry.getDynamicCollectionItemPropertyType().clone();
        } catch (CloneNotSupportedException e) {
            // A failed clone is wrapped in a KDException whose code is the method name.
            throw new KDException(e, new ErrorCode("createAndRegistryDynamicEntryProps", e.getMessage()));
        }
        registryDynamicProps(fields, entryType);
        entry.setItemType(entryType);
    }

    /**
     * Each map supplies its property under prop. Maps without one, and names the type already has,
     * are skipped, so calling again with the same fields adds nothing. What gets registered is a
     * clone, not the supplied object.
     */
    private void registryDynamicProps(List<Map<String, Object>> fields, DynamicObjectType type) {
        if (fields == null) {
            return;
        }
        for (Map<String, Object> field : fields) {
            DynamicProperty property = (DynamicProperty) field.get("prop");
            if (property == null || type.getProperty(property.getName()) != null) {
                continue;
            }
            type.registerProperty((DynamicProperty) property.clone());
        }
    }

    private boolean isEntryField(MainEntityType mainEntityType, String key) {
        if (mainEntityType == null || mainEntityType.getProperties().get(key) != null) {
            return false;
        }
        EntityType entryType = mainEntityType.getAllEntities().get(ENTRY_ENTITY);
        return entryType != null && entryType.getProperty(key) != null;
    }

    private Field createField(String key, DynamicProperty property) {
        return new Field(key, property.getDisplayName(), getFieldType(property));
    }

    /**
     * 属性对应的字段类型编码，与表单元数据中的字段类型一致
     */
    private String getFieldType(DynamicProperty property) {
        // The order of checks decides the code for a property that matches several kinds:
        // mulbasedata comes before basedata, and datetime before date. Unmatched kinds become
        // text. A basedata property on entity bd_dept yields basedata:bd_dept. These are the codes
        // DynamicPropCreatorFactory.create reads, except mulbasedata, for which it has no case.
        if (property instanceof MulBasedataProp) {
            return "mulbasedata:" + ((MulBasedataProp) property).getBaseEntityId();
        }
        if (property instanceof BasedataProp) {
            return "basedata:" + ((BasedataProp) property).getBaseEntityId();
        }
        if (property instanceof DateTimeProp) {
            return "datetime";
        }
        if (property instanceof DateProp) {
            return "date";
        }
        if (property instanceof MuliLangTextProp) {
            return "localetext";
        }
        if (property instanceof DecimalProp) {
            return "decimal";
        }
        if (property instanceof IntegerProp) {
            return "integer";
        }
        if (property instanceof LongProp) {
            return "long";
        }
        if (property instanceof BooleanProp) {
            return "boolean";
        }
        return "text";
    }
}
