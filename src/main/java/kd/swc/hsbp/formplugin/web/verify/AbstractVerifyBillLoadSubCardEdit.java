/*
 * Builds an edit page that embeds one card form per sub-card row and groups the cards by business
 * app. In beforeBindData, rows from the subclass's getSubCardData are grouped by app and a nested
 * flex layout is built: root, then an app panel, then a label panel and an object panel for each
 * business object. The trigger-colla records are then loaded in one query, and each row's card
 * form is opened inside its object panel. The page ids of the opened cards go into the page cache
 * under CACHE_SUB_CARD_PAGE_ID. onGetControl reads that cache to bind the runtime containers, and
 * beforeClosed and existConfirm read it to gather unsaved changes from every card before asking
 * whether to exit. A Yes answer sets CACHE_CLOSE_CONFIRM_FLAG, so the close that follows passes
 * through beforeClosed without asking again.
 */
package kd.swc.hsbp.formplugin.web.verify;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.cloudcolla.verify.VerifyBillDataService;
import kd.swc.hsbp.business.cloudcolla.verify.dynamic.DynamicPropCreatorFactory;
import kd.swc.hsbp.business.cloudcolla.verify.dynamic.IDynamicPropHandler;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.control.SWCFlexPanelAp;
import kd.swc.hsbp.common.control.SWCLabelAp;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillEdit;

/**
 * 加载子卡动态表单
 */
public abstract class AbstractVerifyBillLoadSubCardEdit extends SWCCoreBaseBillEdit {

    private static final Log LOGGER = LogFactory.getLog(AbstractVerifyBillLoadSubCardEdit.class);

    //子流程数据KEY
    public static final String OBJECT_NAME = "objectName";
    /**
     * Despite its name, this key carries the business object id, both in the object maps built for
     * the layout and in the custom params passed to each card.
     */
    public static final String OBJECT_NUMBER = "objectNumber";
    /**
     * Key of the static root flex; it is hidden when there are no rows and is the parent into
     * which the app panels are built at runtime.
     */
    public static final String FLEX_ROOT_CONTAINER = "rootcontainer";
    /**
     * Key under which each app's data map holds its list of {OBJECT_NUMBER, OBJECT_NAME} maps.
     */
    public static final String OBJECT_LIST = "objectList";
    /**
     * Page-cache key for a map of appNumber to a list of {bizObjectId, pageId, appNumber,
     * cardType, triggerCollaId}, one entry per opened card.
     */
    public static final String CACHE_SUB_CARD_PAGE_ID = "CACHE_SUB_CARD_PAGE_ID";

    /**
     * One-shot page-cache flag that lets the next beforeClosed pass without a confirm; it is set
     * on a Yes answer and removed when consumed.
     */
    public static final String CACHE_CLOSE_CONFIRM_FLAG = "CACHE_CLOSE_CONFIRM_FLAG";


    /**
     * Order matters here: createBizAppFlex must run before createObjectFlex, because each card
     * opens into a "container-"+bizObjectId target that only exists once the layout has been
     * built.
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);

        //获取分录所有子数据
        List<DynamicObject> verifyDataList = getSubCardData();

        //如果没有子数据， 则直接隐藏根容器
        if (CollectionUtils.isEmpty(verifyDataList)) {
            getView().setVisible(Boolean.FALSE, new String[]{FLEX_ROOT_CONTAINER});
            // Dropping the old page ids stops onGetControl and existConfirm from acting on cards
            // that are not shown on this load.
            getView().getPageCache().remove(CACHE_SUB_CARD_PAGE_ID);
            return;
        }
        getView().setVisible(Boolean.TRUE, new String[]{FLEX_ROOT_CONTAINER});

        //组装页面展示需要的数据
        List<DynamicObject> objectFieldEntry = new ArrayList<>();
        // This fills objectFieldEntry as a side effect, with every row in input order. The
        // returned map is a LinkedHashMap, so the app groups appear in the order their first row
        // appears.
        Map<String, Map<String, Object>> pageFlexDataMap = getPageFlexDataInfoMap(verifyDataList, objectFieldEntry);

        //创建页面FLEX; 结构 bizAppNumber - 》bizObjectNumber
        createBizAppFlex(pageFlexDataMap);

        //收集触发协作ID并查询对应数据
        List<Long> triggerIds = verifyDataList.stream()
                .map(item -> {
                    // triggercolla may come back as a bare Long id or as a referenced object; both
                    // cases are reduced to a Long id.
                    Object triggercolla = item.get("triggercolla");
                    if (triggercolla instanceof Long) {
                        return (Long) triggercolla;
                    } else if (triggercolla == null) {
                        LOGGER.info("[colla] triggercolla is null item ={}", item);
                        // A null reference becomes 0L so that the id list keeps one entry per row;
                        // createObjectFlex later skips such a row because its triggerId stays null
                        // there.
                        return 0L;
                    } else {
                        return ((DynamicObject) triggercolla).getLong("id");
                    }
                }).collect(Collectors.toList());
        // All trigger records are fetched in one query instead of one per row; ids that match
        // nothing are simply absent from the map.
        Map<Long, DynamicObject> triggerCollas = getAllTriggerColla(triggerIds);

        //子流程组件加载
        createObjectFlex(objectFieldEntry, triggerCollas);
    }

    /**
     * Opens one embedded card form for each row whose trigger record was found, and records the
     * card's page id in the page cache. Rows without a trigger get no card and no cache entry, so
     * their object panel stays empty.
     */
    private void createObjectFlex(List<DynamicObject> objectFieldEntry, Map<Long, DynamicObject> triggerCollas) {
        //存放动态表单的PageId; 数据结构  appNumber - 》 [bizObjectId, pageId ...]
        Map<String, List<Map<String, String>>> pageIdCache = new HashMap<>(16);
        DynamicObject dataEntity = getModel().getDataEntity();

        // These header values are read once and passed unchanged to every card.
        long depEmpId = dataEntity.getLong("depemp.id");
        long depEmpBoId = dataEntity.getLong("depemp.boid");
        Date changeTime = dataEntity.getDate("changetime");
        String flowType = dataEntity.getString("flowtype");
        // The status of this page decides each card's status below.
        OperationStatus status = getView().getFormShowParameter().getStatus();

        for (DynamicObject objectFieldEntryItem : objectFieldEntry) {

            //初始化子流程组件, 包含处理表单展示类型等逻辑
            Long triggerId = null;

            // Same Long-or-object handling as in beforeBindData, except that a null reference
            // leaves triggerId null.
            Object triggerColla = objectFieldEntryItem.get("triggercolla");
            if (triggerColla instanceof Long) {
                triggerId = (Long)triggerColla;
            } else if (triggerColla != null) {
                triggerId = ((DynamicObject) triggerColla).getLong("id");
            }
            // A null or unknown id yields null here, and the row is skipped.
            DynamicObject trigger = triggerCollas.get(triggerId);

            if (trigger == null) {
                continue;
            }

            String appId = objectFieldEntryItem.getString("bizapp.id");
            String appNumber = objectFieldEntryItem.getString("bizapp.number");
            String bizObjectId = objectFieldEntryItem.getString("bizobject.id");

            // The trigger record chooses the card form; when it names none, the default verify
            // card form is used.
            String cardFormId = trigger.getString("cardform");
            if (SWCStringUtils.isEmpty(cardFormId)) {
                cardFormId = "hsbp_defverifycard";
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId(cardFormId);
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            //通过业务实体ID 定位Flex
            formShowParameter.getOpenStyle().setTargetKey("container-" + bizObjectId);

            // In VIEW mode every card is read-only; otherwise a card is editable only when the
            // bill's auditstatus is "A". For example, an EDIT page with auditstatus "B" opens its
            // cards in VIEW.
            if (OperationStatus.VIEW.equals(status)) {
                formShowParameter.setStatus(OperationStatus.VIEW);
            } else {
                //获取子流程数据所在主记录的auditstatus
                String auditStatus = getModel().getDataEntity().getString("auditstatus");
                //只有审核状态为A的单据才可以编辑
                formShowParameter.setStatus("A".equalsIgnoreCase(auditStatus) ?
                        OperationStatus.EDIT : OperationStatus.VIEW);
            }
            Map<String, Object> paramMap = new HashMap<>(16);
            //主数据
            paramMap.put("entryData", SerializationUtils.serializeToBase64(getEntryData(objectFieldEntryItem, trigger)));
            // The OBJECT_NUMBER param carries the business object id.
            paramMap.put(AbstractVerifyBillLoadSubCardEdit.OBJECT_NUMBER, bizObjectId);
            paramMap.put("appNumber", appNumber);
            paramMap.put("appId", appId);
            paramMap.put("depEmpId", depEmpId);
            paramMap.put("depEmpBoId", depEmpBoId);
            paramMap.put("flowType", flowType);
            // changeTime is sent as a formatted string rather than a Date; the pattern is
            // "yyyy-MM-dd HH:mm:ss".
            paramMap.put("changeTime", SWCDateTimeUtils.format(changeTime, "yyyy-MM-dd HH:mm:ss"));
            formShowParameter.setCustomParams(paramMap);
            // getPageId below is read after showForm, and that page id is the one existConfirm
            // later uses to find this card's view.
            getView().showForm(formShowParameter);

            Map<String, String> cacheMap = new HashMap<>(16);
            cacheMap.put("bizObjectId", bizObjectId);
            cacheMap.put("pageId", formShowParameter.getPageId());
            cacheMap.put("appNumber", appNumber);
            cacheMap.put("cardType", objectFieldEntryItem.getString("cardtype"));
            // The id is read through the triggercolla.id path, which returns null text when the
            // row's reference is missing.
            cacheMap.put("triggerCollaId", objectFieldEntryItem.getString("triggercolla.id"));


            // Cache entries are grouped by app number; pageIdCache is a HashMap, so its app order
            // need not match row order.
            List<Map<String, String>> cacheMapList = pageIdCache.computeIfAbsent(appNumber, key -> {
                return new ArrayList<>(10);
            });
            cacheMapList.add(cacheMap);

        }
        // Written once after the loop, replacing any earlier value; parseSubPageContainer and
        // existConfirm both depend on this structure.
        new SWCPageCache(this.getView()).put(CACHE_SUB_CARD_PAGE_ID, pageIdCache);
    }

    /**
     * Builds the data a card receives: the row's references, the whole main bill, and a "fields"
     * list with one entry per field number whose values are ordered by group index.
     */
    private Map<String, Object> getEntryData(DynamicObject data, DynamicObject trigger) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("triggerColla", data.getDynamicObject("triggercolla"));
        result.put("bizApp", data.getDynamicObject("bizapp"));
        result.put("cardType", data.getString("cardtype"));
        result.put("bizObjectId", data.getString("bizobject.id"));
        //主流程单据
        result.put("summaryVerifyBill", this.getModel().getDataEntity());
        List<Map<String, Object>> fields = new ArrayList<>(10);
        result.put("fields", fields);

        // With no sub-entries, the result is returned with an empty fields list.
        DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("subentryentity");
        if (CollectionUtils.isEmpty(entryEntity)) {
            return result;
        }

        // The trigger's entity object number is used to format extension field numbers before they
        // are matched in generateProp.
        String entityObject = trigger.getString("entityobject.number");
        String bizObjectId = data.getString("bizobject.id");
        // bizobject.id is used as the entity number for the metadata lookup, and the entity's
        // properties decide whether a field is native or an extension.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(bizObjectId);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();

        Map<String, Map<String, Object>> fieldDataByNumber = new HashMap<>(16);
        for (DynamicObject object : entryEntity) {
            String fieldNumber = object.getString("fieldnumber");

            //看看是不是扩展字段
            IDataEntityProperty property = properties.get(fieldNumber);
            if (property == null) {
                //字段扩展处理
                fieldNumber = VerifyBillDataService.getInstance()
                        .formatFieldNumber(fieldNumber, entityObject);
                property = generateProp(fieldNumber, trigger);

                // Even when no property can be built, the field is still added below, with prop
                // null and no fieldType.
                if (property == null) {
                    //扩展字段类型不支持或者出现未知错误
                    LOGGER.info("[colla] init page [{}], ext property [{}] is null ",
                            bizObjectId, fieldNumber);
                }
            }

            // Later rows for a field already seen are inserted into its value list at their
            // groupindex. For example, rows (f1, 0, "a") and then (f1, 1, "b") give fieldValues
            // ["a", "b"], while groupIndex keeps the first row's 0. Insertion needs groupindex to
            // be no greater than the list's current size.
            Map<String, Object> fieldData = fieldDataByNumber.get(fieldNumber);
            if (fieldData != null) {
                List<String> values = (List<String>)fieldData.get("fieldValues");
                Integer groupIndex = Integer.valueOf(object.getString("groupindex"));
                String fieldValue = object.getString("fieldvalue");
                values.add(groupIndex, fieldValue);
                continue;
            }

            // The first row for a field creates its entry. That entry is stored in both "fields"
            // (output order) and fieldDataByNumber (lookup by number).
            Map<String, Object> newFieldData = new HashMap<>(16);
            // The field number stored here is the formatted one when the field is an extension
            // field.
            newFieldData.put("fieldNumber", fieldNumber);
            Integer groupIndex = Integer.valueOf(object.getString("groupindex"));
            String fieldValue = object.getString("fieldvalue");

            newFieldData.put("groupIndex", groupIndex);
            // Lists.newArrayList gives a mutable list, so later rows for this field can insert
            // into it.
            newFieldData.put("fieldValues", Lists.newArrayList(fieldValue));
            if (property != null) {
                newFieldData.put("fieldType", property.getPropertyType().getTypeName());
            }

            newFieldData.put("prop", property);
            fields.add(newFieldData);
            fieldDataByNumber.put(fieldNumber, newFieldData);
        }
        return result;
    }

    /**
     * Returns a dynamic property for the first execution-parameter row whose pfieldkey matches
     * fieldNumber, ignoring case. The factory picks a handler by pfieldtype. Returns null when the
     * trigger has no such rows or none match.
     */
    private IDataEntityProperty generateProp(String fieldNumber, DynamicObject trigger) {
        DynamicObjectCollection exeParamEntryEntity = trigger.getDynamicObjectCollection("exeparamentryentity");
        if (CollectionUtils.isEmpty(exeParamEntryEntity)) {
            return null;
        }
        for (DynamicObject object : exeParamEntryEntity) {
            String pfieldkey = object.getString("pfieldkey");
            if (fieldNumber.equalsIgnoreCase(pfieldkey)) {
                ILocaleString pfieldname = object.getLocaleString("pfieldname");
                String pfieldtype = object.getString("pfieldtype");
                IDynamicPropHandler handler = DynamicPropCreatorFactory.create(pfieldtype);
                // The display name is rebuilt as a new LocaleString from the current-locale value
                // of pfieldname.
                return handler.createDynamicProp(fieldNumber, new LocaleString(pfieldname.getLocaleValue()), null, null);
            }
        }
        return null;
    }

    /**
     * 按应用创建页面容器
     * bizAppNumber -> {appName, objectList:[{objectNumber, objectName}]}
     */
    private void createBizAppFlex(Map<String, Map<String, Object>> pageFlexDataMap) {
        // The live root control gets the generated children, while rootAp serves as the metadata
        // that produces them.
        Container rootContainer = (Container)getView().getControl(FLEX_ROOT_CONTAINER);
        FlexPanelAp rootAp = new SWCFlexPanelAp.Builder(FLEX_ROOT_CONTAINER)
                .setId(FLEX_ROOT_CONTAINER)
                .setAlignContent("flex-start")
                .setAlignItems("stretch")
                .setDirection("column")
                .setGrow(0)
                .setShrink(0)
                .build();

        // The apps are visited in the LinkedHashMap's insertion order, so the panels follow the
        // order in which each app first appears in the rows.
        pageFlexDataMap.forEach((appNumber, appData) -> {
            // The app panel key uses the same "container-" prefix that parseSubPageContainer
            // rebuilds, so onGetControl can bind it later.
            String key = "container-" + appNumber;
            // The panel title comes from a localized resource template with the app name as its
            // {0} argument.
            String flexName = ResManager
                    .loadKDString("{0}\u53d8\u52a8\u6838\u5b9a", "AbstractVerifyBillLoadSubCardEdit_3",
                            "swc-hsbp-formplugin", appData.get("appName"));
            FlexPanelAp appPanelAp = new SWCFlexPanelAp.Builder(key)
                    .setAlignContent("flex-start")
                    .setAlignItems("stretch")
                    .setDirection("column")
                    .setCollapsible(true)
                    .setGrow(0)
                    .setShrink(0)
                    .setMarginTop("10px")
                    .setWidth("100%")
                    .setName(flexName)
                    .setBackColor("#fff")
                    .build();
            List<Map<String, String>> objectList = (List<Map<String, String>>) appData.get(OBJECT_LIST);
            // This return exits only the current lambda call, so an app without objects gets no
            // panel.
            if (CollectionUtils.isEmpty(objectList)) {
                return;
            }
            for (Map<String, String> objectDataMap : objectList) {
                String objectName = objectDataMap.get(OBJECT_NAME);
                String objectNumber = objectDataMap.get(OBJECT_NUMBER);

                // Each object gets a "label_" key for its title label and a "container-" key for
                // the empty panel that the card form fills.
                String objectKey = "container-" + objectNumber;
                String labelKey = "label_" + objectNumber;

                LabelAp labelAp = new SWCLabelAp.Builder(labelKey)
                        .setId(labelKey)
                        .setFontSize(14)
                        .setName(objectName)
                        .setBackColor("#F2F2F2")
                        .setGrow(0)
                        .setShrink(0)
                        .setPaddingBottom("3.5px")
                        .setPaddingTop("3.5px")
                        .setFontWeight("400")
                        .build();
                // The label is wrapped in its own non-collapsible full-width panel.
                FlexPanelAp labelPanelAp = new SWCFlexPanelAp.Builder("flex_" + labelKey)
                        .setGrow(0)
                        .setShrink(0)
                        .setWidth("100%")
                        .setCollapsible(false)
                        .build();
                labelPanelAp.getItems().add(labelAp);
                appPanelAp.getItems().add(labelPanelAp);

                // This empty panel is the InContainer target that createObjectFlex opens the card
                // into.
                FlexPanelAp objectPanelAp = new SWCFlexPanelAp.Builder(objectKey)
                        .setGrow(0)
                        .setShrink(0)
                        .setWidth("100%")
                        .setCollapsible(false)
                        .build();
                appPanelAp.getItems().add(objectPanelAp);
            }
            rootAp.getItems().add(appPanelAp);
        });
        // The children of the runtime control built from rootAp are added to the live root, and
        // createControlIndex registers them so the view can find them by key.
        rootContainer.getItems().addAll(((Container)rootAp.buildRuntimeControl()).getItems());
        getView().createControlIndex(rootContainer.getItems());

        // The new root metadata is also pushed to the client so that the runtime panels are
        // rendered.
        getView().updateControlMetadata(FLEX_ROOT_CONTAINER, rootAp.createControl());
    }

    /**
     * This groups rows by app number and appends every row to objectFieldEntry.
     */
    private Map<String, Map<String, Object>> getPageFlexDataInfoMap(List<DynamicObject> verifyDataList, List<DynamicObject> objectFieldEntry) {
        // LinkedHashMap keeps the apps in the order their first row appears.
        Map<String, Map<String, Object>> pageFlexDataMap = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(verifyDataList)) {
            return pageFlexDataMap;
        }
        for (DynamicObject object : verifyDataList) {
            String bizAppNumber = object.getString("bizapp.number");
            String bizAppName = object.getString("bizapp.name");
            String bizObjectId = object.getString("bizobject.id");

            // getOrDefault hands back a fresh empty map for an unseen app, and only that empty map
            // is put. appName is overwritten on every row, so the last row's name wins.
            Map<String, Object> bizAppDataMap = pageFlexDataMap.getOrDefault(bizAppNumber, new HashMap<>(2));
            if (CollectionUtils.isEmpty(bizAppDataMap)) {
                pageFlexDataMap.put(bizAppNumber, bizAppDataMap);
            }
            bizAppDataMap.put("appName", bizAppName);

            // Same put-if-new pattern for the app's object list.
            List<Map<String, String>> objectList = (List<Map<String, String>>) bizAppDataMap.getOrDefault(OBJECT_LIST, new ArrayList<>(10));

            if (CollectionUtils.isEmpty(objectList)) {
                bizAppDataMap.put(OBJECT_LIST, objectList);
            }

            // One object entry is added per row, so each row gets its own label and panel.
            HashMap<String, String> objectDataMap = new HashMap<>(16);
            objectDataMap.put(OBJECT_NUMBER, bizObjectId);
            objectDataMap.put(OBJECT_NAME, object.getString("bizobject.name"));
            objectList.add(objectDataMap);

            objectFieldEntry.add(object);
        }
        return pageFlexDataMap;
    }

    /**
     * Loads the hsbs_triggercolla records whose id is in triggerIds and maps each id to its
     * record. When ids repeat, the later record wins; when nothing is found, an empty immutable
     * map is returned.
     */
    private Map<Long, DynamicObject> getAllTriggerColla(List<Long> triggerIds) {
        String entityName = "hsbs_triggercolla";
        SWCDataServiceHelper triggerOrm = new SWCDataServiceHelper(entityName);
        // The helper supplies the select list, so the records carry the fields read later, such as
        // cardform, entityobject and exeparamentryentity.
        DynamicObject[] data = triggerOrm.query(SWCHisBaseDataHelper.getSelectProperties(entityName), new QFilter[]{new QFilter("id", "in", triggerIds)});
        if (data == null || data.length == 0) {
            return Collections.emptyMap();
        }

        return Arrays.stream(data).collect(Collectors.toMap(item -> item.getLong("id")
                , Function.identity(), (earlier, later) -> later));
    }

    /**
     * 获取子卡数据
     * 包含 triggercolla, bizapp, bizobject, cardtype 及子分录 subentryentity
     */
    protected abstract List<DynamicObject> getSubCardData();

    /**
     * 是否存在主表或子流程修改，存在则弹出退出确认
     */
    public boolean existConfirm() {
        // Collects change descriptions from the main model and from each cached card's model. If
        // there are any, it shows an exit confirm and returns true; otherwise it returns false.
        List<String> changeDescList = new ArrayList<>(10);

        //获取主表的更改内容
        IDataModel iDataModel = getModel();
        iDataModel.getDataChanged();
        String mainDesc = getModel().getChangeDesc();
        if (SWCStringUtils.isNotEmpty(mainDesc)) {
            changeDescList.add(mainDesc);
        }

        //获取所有供子流程组件更改的数据
        Map<String, Object> pageIdMap = new SWCPageCache(this.getView())
                .get(CACHE_SUB_CARD_PAGE_ID, Map.class);
        // The cache holds the structure written by createObjectFlex: appNumber to a list of card
        // entries.
        if (!CollectionUtils.isEmpty(pageIdMap)) {
            pageIdMap.forEach((appNumber, cacheMapList) -> {
                for (Map<String, Object> cacheMap : (List<Map<String, Object>>)cacheMapList) {
                    if (CollectionUtils.isEmpty(cacheMap)) {
                        continue;
                    }

                    String pageId = (String)cacheMap.get("pageId");
                    if (SWCStringUtils.isEmpty(pageId)) {
                        continue;
                    }

                    // Finds the card's view by page id; a card whose view no longer exists is
                    // skipped.
                    IFormView view = getView().getView(pageId);
                    if (view == null) {
                        continue;
                    }

                    IDataModel model = view.getModel();
                    // Only cards whose data is loaded and changed count. Each description is
                    // prefixed with the business object's display name, for example "[name] desc",
                    // so the user can tell which card it belongs to.
                    if (model.isDataLoaded() && view.getModel().getDataChanged()) {
                        String bizObjectName = EntityMetadataCache
                                .getDataEntityType((String)cacheMap.get("bizObjectId"))
                                .getDisplayName().getLocaleValue();
                        String changeDesc = view.getModel().getChangeDesc();
                        if (SWCStringUtils.isEmpty(changeDesc)) {
                            continue;
                        }
                        changeDescList.add("[" + bizObjectName + "] " + changeDesc);
                    }
                }
            });
        }

        // Nothing changed anywhere, so false lets beforeClosed allow the close.
        if (CollectionUtils.isEmpty(changeDescList)) {
            return false;
        }

        // The Yes and No keys set custom captions for the two confirm buttons.
        HashMap<Integer, String> buttonOptions = new HashMap<>();
        buttonOptions.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("\u76f4\u63a5\u9000\u51fa", "AbstractVerifyBillLoadSubCardEdit_0",
                        "swc-hsbp-formplugin"));
        buttonOptions.put(MessageBoxResult.No.getValue(),
                ResManager.loadKDString("\u8fd4\u56de\u7f16\u8f91", "AbstractVerifyBillLoadSubCardEdit_1",
                        "swc-hsbp-formplugin"));
        // The changes, joined one per line, are shown as the detail; the answer comes back through
        // confirmCallBack under CALLBACK_EXIT_CONFIRM.
        getView().showConfirm(ResManager.loadKDString(
                "\u68c0\u6d4b\u5230\u6709\u66f4\u6539\u5185\u5bb9\uff0c\u662f\u5426\u4e0d\u4fdd\u5b58\u76f4\u63a5\u9000\u51fa\uff1f\r\n" + "\u82e5\u4e0d\u4fdd\u5b58\uff0c\u5c06\u4e22\u5931\u8fd9\u4e9b\u66f4\u6539\u5185\u5bb9\u3002",
                "AbstractVerifyBillLoadSubCardEdit_2", "swc-hsbp-formplugin"),
                changeDescList.stream().collect(Collectors.joining(System.lineSeparator())),
                MessageBoxOptions.YesNo,
                ConfirmTypes.Save,
                new ConfirmCallBackListener("CALLBACK_EXIT_CONFIRM"), buttonOptions);
        // True makes beforeClosed cancel this close; the real close happens later in
        // closeConfirmCallBack.
        return true;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);

        //将基类的退出提示取消掉
        event.setCheckDataChange(false);
        // getDataEntity(true) supplies the entity whose change state is adjusted below before the
        // change check.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        String billStatus = dataEntity.getString("billstatus");
        //单据状态不为A或G时直接返回
        if (!"A".equalsIgnoreCase(billStatus)
                && !"G".equalsIgnoreCase(billStatus)) {
            // For bills in any other status, the close goes ahead with no change check at all.
            return;
        }

        SWCPageCache swcPageCache = new SWCPageCache(this.getView());
        Boolean cacheCloseConfirmFlag = swcPageCache.get(CACHE_CLOSE_CONFIRM_FLAG, Boolean.class);

        //已确认直接退出的标记
        if (cacheCloseConfirmFlag != null) {
            // Removing the flag makes it apply to this one close only, so a later close is checked
            // again.
            swcPageCache.remove(CACHE_CLOSE_CONFIRM_FLAG);
            return;
        }

        // The change flags of the ignored fields are cleared before existConfirm reads the main
        // model's changes.
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        List<String> unChangedField = getIgnoreCheckFiled();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType()
                .getProperties();
        for (String field : unChangedField) {
            IDataEntityProperty iDataEntityProperty = properties.get(field);
            if (iDataEntityProperty == null) {
                continue;
            }
            // The field's biz-changed flag is reset by ordinal; missing field names were skipped
            // above.
            dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            // For multi-basedata fields, each element's own state is cleared as well, not just the
            // field flag.
            if (iDataEntityProperty instanceof MulBasedataProp) {
                DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection(iDataEntityProperty);
                for (DynamicObject dynamicObject : dynamicObjectCollection) {
                    DataEntityState subState = dynamicObject.getDataEntityState();
                    subState.setBizChanged(false);
                }
            }

        }

        //获取所有供子流程组件更改的数据
        event.setCancel(existConfirm());
    }

    /**
     * 是否忽略过滤检测的字段
     * 即无需走 存在更新提示确认的，如果子类有需要则可进行重写
     */
    protected List<String> getIgnoreCheckFiled() {
        // By default no field is excluded from the change check.
        return Collections.emptyList();
    }

    /**
     * Only CALLBACK_EXIT_CONFIRM is handled here; every other callback id is left to the
     * superclass.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        switch (callBackId) {
            case "CALLBACK_EXIT_CONFIRM":
                closeConfirmCallBack(event);
                break;
            default:
                break;
        }
    }

    /**
     * Only Yes closes the page; No leaves it open with its unsaved changes.
     */
    private void closeConfirmCallBack(MessageBoxClosedEvent event) {
        final MessageBoxResult result = event.getResult();
        if (MessageBoxResult.Yes.equals(result)) {
            SWCPageCache swcPageCache = new SWCPageCache(this.getView());
            // The flag must be set before close() because close re-enters beforeClosed, which then
            // consumes the flag and lets the page close.
            swcPageCache.put(CACHE_CLOSE_CONFIRM_FLAG, Boolean.TRUE);
            getView().close();
        }
    }

    /**
     * Containers created at runtime have no static definition, so keys rebuilt from the cache are
     * bound here to a Container attached to this view.
     */
    @Override
    public void onGetControl(OnGetControlArgs event) {
        super.onGetControl(event);
        String key = event.getKey();

        // 绑定动态创建的应用及业务对象容器
        if (key.startsWith("container-") && isAppOrObjectFlex(key)) {
            event.setControl(bindAppOrObjectFlex(key));
        }
    }

    /**
     * Rebuilds, on every call, the set of "container-" keys for each cached app number and each
     * cached business object id.
     */
    private Set<String> parseSubPageContainer() {
        Map<String, List<Map<String, Object>>> pageIdMap = new SWCPageCache(this.getView())
                .get(CACHE_SUB_CARD_PAGE_ID, Map.class);


        // An empty set is returned when no cards are cached, for example after beforeBindData
        // found no rows.
        if (CollectionUtils.isEmpty(pageIdMap)) {
            return Collections.emptySet();
        }

        Set<String> result = new HashSet<>(16);
        pageIdMap.forEach((appNumber, objectList) -> {
            // The app key is added even when the app's list is empty.
            result.add("container-" + appNumber);
            if (!CollectionUtils.isEmpty(objectList)) {
                for (Map<String, Object> objectMap : objectList) {
                    String bizObjectId = (String)objectMap.get("bizObjectId");
                    if (SWCStringUtils.isNotEmpty(bizObjectId)) {
                        result.add("container-" + bizObjectId);
                    }
                }
            }
        });
        return result;
    }

    /**
     * A key matches only if it is in the set rebuilt from the current cache.
     */
    private boolean isAppOrObjectFlex(String key) {
        Set<String> keySet = parseSubPageContainer();
        if (CollectionUtils.isEmpty(keySet)) {
            return false;
        }
        return keySet.contains(key);
    }

    /**
     * A bare Container with the given key and this view is enough for the platform to address the
     * runtime panel.
     */
    private Container bindAppOrObjectFlex(String key) {
        Container container = new Container();
        container.setKey(key);
        container.setView(getView());
        return container;
    }
}
