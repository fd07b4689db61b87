/*
 * Builds a verify-bill card form at runtime from the Base64-serialized "entryData" custom
 * parameter, which carries a cardType, a bizObjectId and a list of field maps holding fieldNumber,
 * prop and values. Card type "1" lays the fields out in a field-set panel, and card type "2" lays
 * them out as columns of the "entryentity" grid. Each platform callback decodes entryData again on
 * its own: loadCustomControlMetas sends client metadata, getEntityType clones the entity type and
 * registers the dynamic properties, onGetControl returns the server-side edit control for a
 * dynamic key, and beforeBindData attaches the built controls to the live view and sets panel
 * visibility. All of them branch on the same cardType and read the same field list, so controls,
 * properties and metadata line up key by key.
 */
package kd.swc.hsbp.formplugin.web.verify;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.cloudcolla.verify.VerifyBillViewHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Adds runtime-built field controls to the card template; its beforeF7Select override is empty, so
 * F7 listeners registered here do nothing unless a subclass overrides it.
 */
public class DefaultVerifyBillCardEdit extends VerifyBillCardTplEdit {

    /**
     * FlexPanel控件key
     */
    public static final String FLEX_FIELD_SET_PANEL_AP = "fieldsetpanelap";

    /**
     * Entry控件key
     */
    public static final String ENTRY_AP = "entryAp";

    /**
     * 子类可重载实现此接口，对插件FormShowParameter参数的改变做实现
     * @param formShowParameter 表单显示参数
     */
    public void beforeLoadCustomControlMetas(FormShowParameter formShowParameter) {
        //扩展
    }

    /**
     * Runs the subclass hook first, then the parent's metadata loading, and only then reads
     * entryData, so a hook can still affect what the parent loads.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        beforeLoadCustomControlMetas(formShowParameter);
        super.loadCustomControlMetas(args);
        // When "fields" is missing or empty, no dynamic metadata is added; a cardType other than
        // "1" or "2" also adds nothing.
        Map<String, Object> entryData = (Map<String, Object>) SerializationUtils.deSerializeFromBase64((String) customParams.get("entryData"));
        String objectNumber = (String) customParams.get("objectNumber");
        String cardType = (String) entryData.get("cardType");
        List<Map<String, Object>> fields = (List<Map<String, Object>>) entryData.get("fields");
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        // The panel is sent under the fixed id "fieldsetpanelap" so it merges into the design-time
        // panel of that key, not under the id createDynamicPanel gave it; for bizObjectId "x" the
        // panel is built as "xfieldsetpanelap" but sent as "fieldsetpanelap".
        if ("1".equals(cardType)) {
            FieldsetPanelAp headAp = createDynamicPanel(objectNumber, entryData);
            Map<String, Object> mapHead = new HashMap<>();
            mapHead.putAll(headAp.createControl());
            mapHead.put("id", FLEX_FIELD_SET_PANEL_AP);
            mapHead.put("items", headAp.createControl().get("items"));
            args.getItems().add(mapHead);
        }
        // For grid cards only the column metadata is sent, under "entryentity", the key the parent
        // registers as a custom control in initialize.
        if ("2".equals(cardType)) {
            EntryAp entryAp = createDynamicEntryAp(entryData);
            Map<String, Object> mapEntry = new HashMap<>();
            mapEntry.put("id", "entryentity");
            mapEntry.put("columns", entryAp.createControl().get("columns"));
            args.getItems().add(mapEntry);
        }
    }

    /**
     * Builds a multi-select grid with row checkboxes and no grid-config option; each field becomes
     * one column through the helper, in input order, and fields for which the helper returns null
     * are left out.
     */
    private EntryAp createDynamicEntryAp(Map<String, Object> entryData) {
        EntryAp entryAp = new EntryAp();
        entryAp.setShowSelChexkbox(true);
        entryAp.setMulti(true);
        entryAp.setId(ENTRY_AP);
        entryAp.setKey(ENTRY_AP);
        entryAp.setMulti(true);
        entryAp.setShowGridConfig(false);
        List<Map<String, Object>> fields = (List<Map<String, Object>>) entryData.get("fields");
        for (Map<String, Object> field : fields) {
            String fieldNumber = (String) field.get("fieldNumber");
            DynamicProperty property = (DynamicProperty) field.get("prop");
            EntryFieldAp entryFieldAp = VerifyBillViewHelper.getInstance().createEntryFieldAp(fieldNumber, property);
            if (entryFieldAp == null) {
                continue;
            }
            entryAp.getItems().add(entryFieldAp);
        }
        return entryAp;
    }

    /**
     * 动态创建字段集合
     * @param objectNumber 字段对应表单
     * @param entryData 卡片数据（bizObjectId、fields）
     * @return 字段集面板
     */
    private FieldsetPanelAp createDynamicPanel(String objectNumber, Map<String, Object> entryData) {
        // bizObjectId serves twice: as the prefix of the panel id and key, and as the entity
        // number whose display name becomes the panel caption.
        String bizObjectId = (String) entryData.get("bizObjectId");
        // 构建根节点
        FieldsetPanelAp fieldSetPanelAp = new FieldsetPanelAp();
        fieldSetPanelAp.setId(bizObjectId + FLEX_FIELD_SET_PANEL_AP);
        fieldSetPanelAp.setKey(bizObjectId + FLEX_FIELD_SET_PANEL_AP);
        fieldSetPanelAp.setCollapsible(false);
        fieldSetPanelAp.setGrow(0);
        fieldSetPanelAp.setShrink(0);
        fieldSetPanelAp.setWidth(new LocaleString("100%"));

        // Maps control keys to the design-time FieldAp of the objectNumber form, taking only
        // top-level items that are FieldAp; with an empty objectNumber the map stays empty and
        // every field gets null as its template.
        Map<String, FieldAp> fieldApMap = new HashMap<>(16);
        if (!SWCStringUtils.isEmpty(objectNumber)) {
            FormMetadata metadata = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(objectNumber, MetaCategory.Form), MetaCategory.Form);
            List<ControlAp<?>> items = metadata.getItems();
            for (ControlAp<?> item : items) {
                if (item instanceof FieldAp) {
                    fieldApMap.put(item.getKey(), (FieldAp) item);
                }
            }
        }

        List<Map<String, Object>> fields = (List<Map<String, Object>>) entryData.get("fields");
        for (Map<String, Object> field : fields) {
            String fieldNumber = (String) field.get("fieldNumber");
            DynamicProperty property = (DynamicProperty) field.get("prop");
            // The helper builds the field from the matching design-time FieldAp, if any, plus the
            // property; a null result drops that field from the panel.
            FieldAp fieldAp = VerifyBillViewHelper.getInstance().createFieldAp(fieldApMap.get(fieldNumber), property);
            if (fieldAp == null) {
                continue;
            }
            fieldSetPanelAp.getItems().add(fieldAp);
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(bizObjectId);
        fieldSetPanelAp.setName(dataEntityType.getDisplayName());
        return fieldSetPanelAp;
    }

    /**
     * Called once per control key; only keys that match a fieldNumber in entryData get a dynamic
     * control, all other keys keep what the parent produced.
     */
    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, Object> entryData = (Map<String, Object>) SerializationUtils.deSerializeFromBase64((String) customParams.get("entryData"));
        String cardType = (String) entryData.get("cardType");
        List<Map<String, Object>> fields = (List<Map<String, Object>>) entryData.get("fields");
        // Indexes fields by fieldNumber; when two fields share a number the first one wins,
        // because the merge function keeps v1.
        Map<String, Map<String, Object>> fieldDataMap = fields.stream().collect(Collectors.toMap(item -> (String) item.get("fieldNumber"), Function.identity(),
                (v1, v2) -> v1));
        // Keys with no matching field, the grid key included unless a field carries that number,
        // stop here.
        Map<String, Object> field = fieldDataMap.get(key);
        if (CollectionUtils.isEmpty(field)) {
            return;
        }
        // Head cards get a field editor built by the helper from the property, with this plugin
        // passed in.
        if ("1".equals(cardType)) {
            DynamicProperty property = (DynamicProperty) field.get("prop");
            FieldEdit fieldEdit = VerifyBillViewHelper.getInstance().createFieldEdit(property, this);
            // 获取key和控件metadata元数据进行动态控件元数据创建
            args.setControl(fieldEdit);
        }
        if ("2".equals(cardType)) {
            DynamicProperty property = (DynamicProperty) field.get("prop");
            // The existing grid is taken from the event or, failing that, searched for in the
            // view's control tree; a single-select "payrollgroup" basedata column showing "name"
            // is appended, with this plugin as its F7 listener.
            if ("entryentity".equals(key)) {
                EntryGrid entryGrid = new EntryGrid();
                entryGrid.setView(this.getView());
                entryGrid.setKey("entryentity");
                entryGrid.setEntryKey("entryentity");
                entryGrid.setFireShowEvent(true);
                EntryGrid oGrid = (EntryGrid) args.getControl();
                if (oGrid == null) {
                    oGrid = (EntryGrid) this.findControl("entryentity");
                }
                if (oGrid != null) {
                    BasedataEdit baseEdit = new BasedataEdit();
                    baseEdit.setKey("payrollgroup");
                    baseEdit.setId("payrollgroup");
                    baseEdit.setView(this.getView());
                    baseEdit.setF7MultipleSelect(false);
                    baseEdit.setModel(this.getModel());
                    baseEdit.setEntryKey("entryentity");
                    baseEdit.setDisplayProp("name");
                    baseEdit.addBeforeF7SelectListener(this);
                    oGrid.getItems().add(baseEdit);
                }
            }
            // For grid cards the control finally set for the key is always the helper's field
            // editor, also when the key is "entryentity".
            FieldEdit fieldEdit = VerifyBillViewHelper.getInstance().createFieldEdit(property, this);
            // 获取key和控件metadata元数据进行动态控件元数据创建
            args.setControl(fieldEdit);
        }

    }

    /**
     * Starts the search from the root control's direct children.
     */
    private Control findControl(String key) {
        FormRoot root = (FormRoot) this.getView().getRootControl();
        return this.findControl(key, root.getItems());
    }

    /**
     * Depth-first search: a container's children are searched before its later siblings, the first
     * key match is returned, and null means the key is nowhere in the tree.
     */
    private Control findControl(String key, List<Control> items) {
        for (Control ctl : items) {
            if (key.equals(ctl.getKey())) {
                return ctl;
            }
            if (ctl instanceof Container) {
                Control subCtl = findControl(key, ((Container) ctl).getItems());
                if (subCtl != null) {
                    return subCtl;
                }
            }
        }
        return null;
    }

    /**
     * Works on a clone so the dynamic properties go only into the new type handed back, not into
     * the original passed in; a failed clone is rethrown as KDException with code
     * "LoadCustomControlMetasSample".
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {
        super.getEntityType(args);
        //原始的实体类
        MainEntityType oldMainType = args.getOriginalEntityType();

        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("LoadCustomControlMetasSample", exp.getMessage()), new Object[0]);
        }
        registryDynamicProps(newMainType);
        args.setNewEntityType(newMainType);
    }

    /**
     * Head cards register plain properties and grid cards register entry properties; any other
     * cardType registers nothing.
     */
    private void registryDynamicProps(MainEntityType newMainType) {
        // 将单据设置字段动态添加到迭代单据中
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, Object> entryData = (Map<String, Object>) SerializationUtils.deSerializeFromBase64((String) customParams.get("entryData"));
        String cardType = (String) entryData.get("cardType");
        List<Map<String, Object>> fields = (List<Map<String, Object>>) entryData.get("fields");
        if ("1".equals(cardType)) {
            VerifyBillViewHelper.getInstance().createAndRegistryDynamicProps(fields, newMainType);
        }
        if ("2".equals(cardType)) {
            VerifyBillViewHelper.getInstance().createAndRegistryDynamicEntryProps(fields, newMainType);
        }
    }

    /**
     * Attaches the controls built from entryData to the live view before data is bound, so the
     * fields exist when values are shown.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 将单据设置字段动态添加到迭代单据中
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, Object> entryData = (Map<String, Object>) SerializationUtils.deSerializeFromBase64((String) customParams.get("entryData"));
        String objectNumber = (String) customParams.get("objectNumber");
        String cardType = (String) entryData.get("cardType");
        if ("1".equals(cardType)) {
            List<Map<String, Object>> fields = (List<Map<String, Object>>) entryData.get("fields");
            if (CollectionUtils.isEmpty(fields)) {
                return;
            }
            // The panel is rebuilt here, its runtime child controls are appended to the live
            // "fieldsetpanelap" container, indexed so the view can look them up by key, and the
            // client metadata of that panel is replaced.
            FieldsetPanelAp dynamicPanel = createDynamicPanel(objectNumber, entryData);
            Container myFldPanel = (Container) getView().getControl(FLEX_FIELD_SET_PANEL_AP);
            myFldPanel.getItems().addAll(((Container) dynamicPanel.buildRuntimeControl()).getItems());
            getView().createControlIndex(myFldPanel.getItems());
            getView().updateControlMetadata(FLEX_FIELD_SET_PANEL_AP, dynamicPanel.createControl());
        }
        if ("2".equals(cardType)) {
            // Each runtime field control of the built grid gets this view and is appended to the
            // live "entryentity" grid.
            EntryAp dynamicEntryAp = createDynamicEntryAp(entryData);
            EntryGrid entryGrid = (EntryGrid) getView().getControl("entryentity");
            List<Control> items = ((Container) dynamicEntryAp.buildRuntimeControl()).getItems();
            for (Control fieldEdit : items) {
                fieldEdit.setView(getView());
                entryGrid.getItems().add(fieldEdit);
            }
        }
        // The field-set panel is shown only for cardType "1"; "advconap" is shown for every other
        // value, a missing cardType included.
        getView().setVisible("1".equals(cardType), FLEX_FIELD_SET_PANEL_AP);
        getView().setVisible(!"1".equals(cardType), "advconap");
    }

    /**
     * Left empty: F7 selection on the dynamic fields goes through unchanged.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //扩展
    }
}
