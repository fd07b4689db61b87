/*
 * Builds the detail page of a file record by adding one sub-panel per enabled display
 * configuration and embedding a form or list in each. Subclasses fill five parameters in
 * initParam, and both lifecycle hooks do nothing unless all five are set. In
 * loadCustomControlMetas the generated panels are merged with the designed panel's items and sent
 * as metadata. In beforeBindData the same panels are added at runtime, the file record is loaded,
 * and each configuration is hidden, skipped, or filled with a record form, an empty placeholder or
 * a filtered list. Page ids of embedded forms are kept in the page cache under "pageids", keyed by
 * page number.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * 信息录入主档案插件, 主要是处理内部代码和界面的独立性.<br>
 * 这里接入和传入的参数比较少,尽量减少穿透,简单先实现目的.<br>
 * 必须的参数是<br>
 * (entityname,fileDetailFormKey,fileDetailFormId,fileDetailFlexKey,fileDetailFlexId)
 *
 */
public abstract class AbstractFileDetailDisplayPlugin extends AbstractFormPlugin {
    /**
     * Filled by initParam in a subclass; names the main file entity used to load the record, to
     * derive link properties and to select display configurations.
     */
    protected String entityName; // 薪酬档案
    /**
     * The form id and flex id locate the designed panel in form metadata, while the flex key is
     * the runtime control that receives the generated sub-panels.
     */
    protected String fileDetailFormKey;
    protected String fileDetailFormId;
    protected String fileDetailFlexKey;
    protected String fileDetailFlexId;

    /**
     * 初始化参数, 由子类实现
     */
    public void initParam(){
    }

    // 校验参数 ...
    private boolean checkParam(){
        // Returns false if any of the five parameters is null or empty, and both hooks return
        // early in that case.
        return !(SWCStringUtils.isEmpty(entityName)
                || SWCStringUtils.isEmpty(fileDetailFormKey)
                || SWCStringUtils.isEmpty(fileDetailFormId)
                || SWCStringUtils.isEmpty(fileDetailFlexKey)
                || SWCStringUtils.isEmpty(fileDetailFlexId)
        );
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        // initParam must run before checkParam because the fields are only filled there.
        initParam();
        if(!checkParam()){
            return;
        }

        // The merged list is added as a metadata patch for the control whose id is
        // fileDetailFlexKey, so the client layout contains a panel for each configuration.
        List<Map> allItems = getAllPanelItems();
        Map<String, Object> dynamicPanelMap = new HashMap<>(16);
        dynamicPanelMap.put("id", fileDetailFlexKey);
        dynamicPanelMap.put("items", allItems);
        args.getItems().add(dynamicPanelMap);
    }

    @NotNull
    private List<Map> getAllPanelItems() {
        // Reads the runtime metadata of the detail form and takes the designed panel to learn
        // which items it already holds.
        FlexPanelAp existingPanelAp = (FlexPanelAp) ((FormMetadata) MetadataDao.readRuntimeMeta(fileDetailFormId, MetaCategory.Form)).getItem(fileDetailFlexId);
        List<Map> existingItems = (List) existingPanelAp.createControl().get("items");

        // Passing null includes every enabled configuration, self-embedded or not.
        FlexPanelAp extPanelAp = createSiderPageInfoPanelAp(null);
        List<Map> extItems = (List) extPanelAp.createControl().get("items");

        Set<String> extItemKeys = new HashSet<>(16);
        for (Map conf : extItems) {
            extItemKeys.add(String.valueOf(conf.get("id")));
        }
        List<Map> allItems = new ArrayList<>(10);
        Map<String,Map> existsFlexMap = new HashMap<>(16);
        // Designed items with no generated counterpart stay first, in their designed order; the
        // others are held back by id.
        for (Map metaItem : existingItems) {
            String flexId = String.valueOf(metaItem.get("id"));
            if(!extItemKeys.contains(flexId)){
                allItems.add(metaItem);
                continue;
            }
            existsFlexMap.put(flexId,metaItem);
        }

        // Generated items follow in configuration order, and where the designed panel already has
        // an item with that id the designed one is used. Example: designed [a, x] and generated
        // [x, y] give [a, x from the form, y].
        for (Map conf : extItems) {
            String flexId = String.valueOf(conf.get("id"));
            Map existsFlex = existsFlexMap.get(flexId);
            if(existsFlex != null){
                allItems.add(existsFlex);
                continue;
            }
            allItems.add(conf);
        }
        return allItems;
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        initParam();
        if(!checkParam()){
            return;
        }
        FormView formView = (FormView) e.getSource();
        // 创建动态控件面板
        FlexPanelAp headPanelAp = this.createSiderPageInfoPanelAp(false);
        Container relatePanel = (Container) formView.getControl(this.fileDetailFlexKey);
        // The new controls are appended to the existing panel, and the createControlIndex call
        // that follows indexes the enlarged item list of that panel.
        relatePanel.getItems().addAll(((Container) headPanelAp.buildRuntimeControl()).getItems());
        // 重新绘制动态控件
        formView.createControlIndex(relatePanel.getItems());

        // 获取薪酬档案数据
        String fileId = (String) getView().getFormShowParameter().getCustomParam("key_custom_param_fileid");

        //兼容HR人员变动的参数（获取人员变动中薪酬档案id）
        String salaryFileId = (String) getView().getFormShowParameter().getCustomParam("salaryfileid");
        // key_custom_param_fileid wins; salaryfileid is used only when the first is empty.
        if (SWCStringUtils.isEmpty(fileId)) {
            fileId = salaryFileId;
        }
        // 根据薪酬档案id获取铺助跟多薪酬档案需要的属性
        DynamicObject fileDyobj = this.getFileDyobj(fileId);
        // With no id or no matching record nothing is refreshed or embedded, so the generated
        // panels stay empty.
        if (null != fileDyobj) {
            this.refreshFileShowParam(fileDyobj);
            // 铺助跟多薪酬档案相关的界面
            embedAllChildPage(fileDyobj);
        }
    }

    /**
     * 铺助跟多薪酬档案相关的界面
     *
     * @param fileDyobj
     */
    private void embedAllChildPage(DynamicObject fileDyobj) {
        // 缓存pageid
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // Page ids are read back first, so entries cached by an earlier binding survive unless the
        // same page number overwrites them.
        pageCache.put("status", fileDyobj.getString("status"));
        Map<String, String> pageIds = (Map<String, String>) pageCache.get("pageids", Map.class);
        if (pageIds == null) {
            pageIds = new HashMap<>();
        }

        // 获取薪酬档案相关实体主键
        Map<String, Long> fileRelatedPkIds = new HashMap<>();
        // Record ids for every single-record configuration are looked up before the loop.
        addFileRelatedPkIds(fileRelatedPkIds, fileDyobj);
        Map<String, Object> customParams = this.getCustomParams(fileDyobj);
        // 获取铺助显示的表单
        DynamicObject[] confArr = this.querySalaryFileRelatedExtConfig();
        // Each configuration passes, in order, the hidden check, the self-embed check and the
        // permission check before a page is embedded.
        for (DynamicObject conf : confArr) {
            String pageNumber = conf.getString("pagenumber");
            String showType = conf.getString("showtype");

            String pageEmbedFlexKey = conf.getString("pageembedflexkey");
            Boolean isHide = conf.getBoolean("ishide");
            // 隐藏了直接隐藏,不处理
            if (isHide) {
                // A hidden configuration only hides its panel when a flex key is known.
                if (SWCStringUtils.isNotEmpty(pageEmbedFlexKey)) {
                    this.getView().setVisible(Boolean.FALSE, pageEmbedFlexKey);
                }
                continue;
            }
            Boolean isSelfEmbedPage = conf.getBoolean("isselfembedpage");
            // 如果时自主嵌入或未设置,则不处理
            if (isSelfEmbedPage == null || isSelfEmbedPage) {
                continue;
            }
            // 查看对应单据的查看权限
            boolean hasPerm = checkPermission("47150e89000000ac", pageNumber);
            if (!hasPerm) {
                this.getView().setVisible(Boolean.FALSE, pageEmbedFlexKey);
                continue;
            }
            // 根据显示类型,类型嵌入表单,分为单据形式和列表形式
            if ("1".equals(showType)) {
                this.embedChildPage(pageNumber, fileRelatedPkIds, pageIds, customParams, conf);
            }
            if ("2".equals(showType)) {
                this.embedListChildPage(fileDyobj, pageIds, customParams, pageNumber, conf);
            }
        }
        // Written back once after the loop; placeholder pages add no entry.
        pageCache.put("pageids", pageIds);
    }


    /**
     * 设置无内容时面板是否折叠的效果
     *
     * @param formView
     * @param flexKey
     * @param collapsible
     */
    private void setParentAdvCollapsible(IFormView formView, String flexKey, Boolean collapsible) {
        // Sends a metadata update for one control: true lets the panel collapse, used for lists
        // and placeholders, and false is used for embedded records.
        Map<String, Object> map = new HashMap<>(1);
        map.put("collapsible", collapsible); // 折叠
        formView.updateControlMetadata(flexKey, map);
    }

    /**
     * 薪酬档案展开列表
     *
     * @param salaryFileDyobj
     * @param pageIds
     * @param customParams
     * @param pageNumber
     * @param conf
     */
    private void embedListChildPage(DynamicObject salaryFileDyobj, Map<String, String> pageIds, Map<String, Object> customParams, String pageNumber, DynamicObject conf) {
        if (conf == null) {
            return;
        }
        this.setParentAdvCollapsible(this.getView(), conf.getString("pageembedflexkey"), true);

        // 设置为待铺助的列表
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        String listFormId = conf.getString("listformid");
        // Falls back to hsbp_nosearch_list when no list form is configured.
        if (SWCStringUtils.isEmpty(listFormId)) {
            listFormId = "hsbp_nosearch_list";
        }
        // 待展示的列表
        showParameter.setFormId(listFormId);
        // 设置主实体类型
        showParameter.setBillFormId(pageNumber);
        showParameter.getOpenStyle().setTargetKey(conf.getString("pageembedflexkey"));
        // 设置过滤条件
        String baseEntityId = conf.getString("pagenumber");
        String dataQueryType = conf.getString("dataquerytype");
        String mainPropKey = conf.getString("mainpropkey");
        // Without an explicit mainpropkey only query type 1 derives one from the page entity's
        // property that refers to entityName; if still empty, no list is shown and no page id is
        // stored.
        if (SWCStringUtils.isEmpty(mainPropKey) && "1".equals(dataQueryType)) {
            mainPropKey = SWCBaseDataHelper.getEntityPropKey(baseEntityId, this.entityName);
        }
        if (SWCStringUtils.isEmpty(mainPropKey)) {
            return;
        }
        QFilter filter = QFilter.of("1=1");
        // Query types 1, 2 and 3 compare the link property with the file's boid, employee id or
        // person id.
        if ("1".equals(dataQueryType)) {
            filter.and(mainPropKey, "=", salaryFileDyobj.getLong("boid"));
        } else if ("2".equals(dataQueryType)) {
            filter.and(mainPropKey, "=", salaryFileDyobj.getLong("employee.id"));
        } else if ("3".equals(dataQueryType)) {
            filter.and(mainPropKey, "=", salaryFileDyobj.getLong("person.id"));
        }

        ListFilterParameter listFilter = showParameter.getListFilterParameter();
        listFilter.setFilter(filter);
        showParameter.setCustomParams(customParams);
        showParameter.setSendToClient(true);
        // Permission for this page number was checked in embedAllChildPage before this method
        // runs.
        showParameter.setHasRight(true);
        this.getView().showForm(showParameter);

        // The page id is read after showForm and stored under the page number for later lookups.
        String pageId = showParameter.getPageId();
        pageIds.put(pageNumber, pageId);

    }


    /**
     * 铺助跟多薪酬档案相关的界面
     *
     * @param pageNumber
     * @param salaryFileRelatedPkIds
     * @param pageIds
     */
    private void embedChildPage(String pageNumber, Map<String, Long> salaryFileRelatedPkIds, Map<String, String> pageIds,
                                Map<String, Object> customParams, DynamicObject conf) {

        // 在对应的动态面板填入对应fomeid的表单
        String flexNumber = conf.getString("pageembedflexkey");
        // The panel key falls back to the page number when the configuration has no flex key.
        if (SWCStringUtils.isEmpty(flexNumber)) {
            flexNumber = pageNumber;
        }
        // A missing entry and a stored 0 both mean no related record, giving a placeholder; only a
        // real id embeds a form and records its page id.
        Long relatedPkId = salaryFileRelatedPkIds.get(pageNumber);
        if (null != relatedPkId) {
            if (relatedPkId.compareTo(0L) == 0) {
                // 如果为0,说明不存在历史数据,显示添加空白表单
                this.showDefaultEmptyPage(customParams, pageNumber, flexNumber);

            } else {
                String pageId = this.asyncEmbedPage(flexNumber, pageNumber, relatedPkId, customParams);
                pageIds.put(pageNumber, pageId);
            }
        } else {
            // 如果不存在,显示添加空白表单
            this.showDefaultEmptyPage(customParams, pageNumber, flexNumber);
        }
    }

    /**
     * <div>异步加载表单</div>
     *
     * @param targetKey
     * @return 嵌入表单的pageId
     */
    private String asyncEmbedPage(String targetKey, String pageNumber, Long pkId, Map<String, Object> customParams) {

        // A panel holding a real record is made non-collapsible.
        this.setParentAdvCollapsible(this.getView(), targetKey, false);
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(pageNumber);
        showParameter.setCustomParams(customParams);
        showParameter.setSendToClient(true);
        // With a non-zero pk the form opens that record in view status; otherwise no pk or status
        // is set.
        if (null != pkId && !pkId.equals(0L)) {
            showParameter.setPkId(pkId);
            showParameter.setStatus(OperationStatus.VIEW);
        }
        this.getView().showForm(showParameter);
        return showParameter.getPageId();
    }

    /**
     * 显示默认的空白表单
     *
     * @param customParams
     * @param pageNumber
     * @param targetFlex
     */
    private void showDefaultEmptyPage(Map<String, Object> customParams, String pageNumber, String targetFlex) {
        this.setParentAdvCollapsible(this.getView(), targetFlex, true);
        // status and isOnlyView come from getCustomParams.
        String status = (String) customParams.get("status");
        // 默认为创建新数据页
        FileDefaultEmptyPageEnum pageType = FileDefaultEmptyPageEnum.NEW_DATA_PAGE_TYPE;
        // 是否是仅查看模式
        String isOnlyView = (String) customParams.get("isOnlyView");
        // Example: status "E" or "B", or isOnlyView "true", switches the placeholder from new-data
        // to view-data type.
        if ("E".equals(status) || "B".equals(status) || "true".equals(isOnlyView)) {// 归档和结束的档案,提示查看数据
            pageType = FileDefaultEmptyPageEnum.VIEW_DATA_PAGE_TYPE;
        }
        FileDefaultEmptyPage defaultEmptyPage = new FileDefaultEmptyPage(pageType, targetFlex, ShowType.InContainer);
        Map<String, Object> params = defaultEmptyPage.getCustomParams();
        params.put("pageNumber", pageNumber);
        params.put("targetFlex", targetFlex);
        // customParams are added last, so they win over pageNumber or targetFlex on any clashing
        // key.
        params.putAll(customParams);

        // The displayed message is built from the file status and the page number.
        String showMessage = FileDefaultEmptyPage.buildCardNameValue((String) customParams.get("status"), pageNumber);
        defaultEmptyPage.setShowMessage(showMessage);
        this.getView().showForm(defaultEmptyPage.getFormShowParameter());

    }

    /**
     * 判断按钮操作权限
     *
     * @param permItemId 权限项ID
     * @param entityName 动态表单的实体标识
     * @return 是否有权限
     */
    private boolean checkPermission(String permItemId, String entityName) {
        // Uses the current user from the request context and a fixed business unit feature string.
        Long userId = RequestContext.get().getCurrUserId();
        // 薪酬福利的业务单元特征, 此处写死
        return SWCPermissionServiceHelper.hasPerm(userId, "/UHMBBGZQ65X", entityName, permItemId);
    }

    /**
     * 获取对应档案的自定义参数
     *
     * @param fileDyobj 档案数据
     * @return 打开参数
     */
    protected Map<String, Object> getCustomParams(DynamicObject fileDyobj) {
        // These parameters go to every embedded form, list and placeholder; subclasses can
        // override to add more.
        Map<String, Object> customParams = new HashMap<>();
        // 主实体id
        customParams.put("mainEntityNumber", this.entityName);
        customParams.put("mainDataId", fileDyobj.getString("id"));
        // 档案变化状态
        customParams.put("status", fileDyobj.getString("status"));
        // 传递是否只读的参数, 提供禁用按钮的判断
        String isOnlyView = (String) this.getView().getFormShowParameter().getCustomParam("isOnlyView");
        customParams.put("isOnlyView", isOnlyView);
        return customParams;
    }

    /**
     * 获取档案相关信息具体数据id
     *
     * @param fileRelatedPkIds 表单标识->id, 结果写入此处
     * @param fileDyobj 档案数据
     */
    private void addFileRelatedPkIds(Map<String, Long> fileRelatedPkIds, DynamicObject fileDyobj) {
        // 获取档案的单据id
        DynamicObject[] confArr = this.querySalaryFileRelatedExtConfig();
        // Uses the same skip rule as embedAllChildPage, so ids exist only for configurations that
        // can be embedded.
        for (DynamicObject conf : confArr) {
            Boolean isSelfEmbedPage = conf.getBoolean("isselfembedpage");
            // 如果时自主嵌入或未设置,则不处理
            if (isSelfEmbedPage == null || isSelfEmbedPage) {
                continue;
            }
            String baseEntityId = conf.getString("pagenumber");
            String showtype = conf.getString("showtype");
            // 单据形式，直接加入id
            String dataQueryType = conf.getString("dataquerytype");
            // List configurations are skipped because embedListChildPage filters by the file
            // itself rather than by one id.
            if ("2".equals(showtype)) {
                continue;
            }

            // 获取数据主键属性查询条件
            String mainPropKey = conf.getString("mainpropkey");
            // Same derivation as for lists: only query type 1 infers the link property from
            // entityName.
            if (SWCStringUtils.isEmpty(mainPropKey) && "1".equals(dataQueryType)) {
                mainPropKey = SWCBaseDataHelper.getEntityPropKey(baseEntityId, this.entityName);
            }

            if (SWCStringUtils.isEmpty(mainPropKey)) {
                continue;
            }
            // 获取最新版
            QFilter filter = QFilter.of("1=1");
            // Query types 1, 2 and 3 match the file's boid, employee id or person id.
            if ("1".equals(dataQueryType)) {
                filter.and(mainPropKey, "=", fileDyobj.getLong("boid"));
            } else if ("2".equals(dataQueryType)) {
                filter.and(mainPropKey, "=", fileDyobj.getLong("employee.id"));
            } else if ("3".equals(dataQueryType)) {
                filter.and(mainPropKey, "=", fileDyobj.getLong("person.id"));
            }

            // 获取实体字段信息查询条件
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
            // Entities with an iscurrentversion property are limited to the current version with
            // datastatus other than "-1".
            if (dataEntityType.getProperty("iscurrentversion") != null) {
                filter.and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
                filter.and(new QFilter("datastatus", "!=", "-1"));
            }

            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
            // One matching row is taken; when none is found no entry is written and embedChildPage
            // shows a placeholder.
            DynamicObject dataDy = serviceHelper.queryOne(new QFilter[]{filter});
            if (dataDy != null) {
                fileRelatedPkIds.put(baseEntityId, dataDy.getLong("id"));
            }
        }
    }

    /**
     * 刷新薪酬档案自定义参数
     *
     * @param salaryFileDyobj
     */
    private void refreshFileShowParam(DynamicObject salaryFileDyobj) {
        // The updated status is cached with the show parameter so it persists for later requests
        // on this view.
        this.getView().getFormShowParameter().setCustomParam("status", salaryFileDyobj.getString("status"));
        // 缓存
        this.getView().cacheFormShowParameter();
    }

    /**
     * 获取薪酬档案数据
     *
     * @param fileId
     * @return
     */
    private DynamicObject getFileDyobj(String fileId) {
        // An empty id returns null, which makes beforeBindData skip embedding.
        if (SWCStringUtils.isEmpty(fileId)) {
            return null;
        }
        // 根据档案id
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(this.entityName);
        return serviceHelper.queryOne(fileId);
    }

    /**
     * 薪酬档案信息面板,动态创建模型
     *
     * @return
     */
    public FlexPanelAp createSiderPageInfoPanelAp(Boolean isSelfEmbedPage) {
        // Configurations come back ordered by index, which fixes the order of the generated
        // sub-panels.
        DynamicObject[] confArr = this.querySalaryFileRelatedExtConfig();
        String customStyle = "eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cbi8qKlxuJCA+IGRpdiB7XG7CoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4gKi9cbiQgPiBkaXZ7XG5cdGhlaWdodDo0MXB4O1xufVxuJCA+IGRpdjpob3Zlcntcblx0Y29sb3I6J3RoZW1lQ29sb3InIWltcG9ydGFudDtcbn1cbiQgPiBkaXYgPiBkaXZ7XG5cdG1hcmdpbi1ib3R0b206MHB4IWltcG9ydGFudDtcbn1cbiJ9";
        // 默认采用列布局
        FlexPanelAp siderPanelAp = new HRFlexPanelAp.Builder("siderpageflexpanellistap").setWrap(true)
                .setDirection("column").setJustifyContent("flex-start").setAlignItems("flex-start").build();
        // The encoded style string is set on the outer panel as is.
        siderPanelAp.setCustomeStyles(customStyle);
        // With no configurations the outer panel is returned without children.
        if (null == confArr || confArr.length == 0) {
            return siderPanelAp;
        }
        // 标识是否需要保存
        boolean isNeedSave = false;
        for (DynamicObject siderItem : confArr) {
            // A null flag includes every configuration; true or false keeps only items whose
            // isselfembedpage equals it.
            if (isSelfEmbedPage != null && isSelfEmbedPage != siderItem.getBoolean("isselfembedpage")) {
                continue;
            }
            String pageembedflexkey = siderItem.getString("pageembedflexkey");
            siderItem.getString("showtype");
            // A missing flex key is generated from the page number with underscores removed plus
            // "flex", e.g. "ab_cd" gives "abcdflex", and stored on the configuration.
            if (SWCStringUtils.isEmpty(pageembedflexkey)) {
                // 生成并设置
                pageembedflexkey = siderItem.getString("pagenumber").replace("_", "") + "flex";
                siderItem.set("pageembedflexkey", pageembedflexkey);
                isNeedSave = true;
            }
            // Each configuration gets its own panel keyed by its flex key, with its configured
            // name, white background, 10px bottom margin and no grow or shrink.
            FlexPanelAp itemPanelAp = ((HRFlexPanelAp.Builder) new HRFlexPanelAp.Builder(pageembedflexkey).setWrap(true)
                    .setName(siderItem.getString("pageembedflexname"))
                    .setAlignItems("flex-start").setBackColor("#ffffff")
                    .setMarginBottom("10px"))
                    .setShrink(0)
                    .setGrow(0)
                    .setAlignItems("flex-start").build();

            siderPanelAp.getItems().add(itemPanelAp);
        }
        // Generated keys are saved once for all configurations, so later calls and the embedding
        // step find the same keys.
        if (isNeedSave) {
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_filedetaildisplayset");
            serviceHelper.save(confArr);
        }
        return siderPanelAp;
    }

    /**
     * 章节显示顺序配置
     *
     * @return
     */
    private Map<String, DynamicObject> querySalaryFileRelatedExtConfigMap() {
        // Maps page number to configuration; a later row with the same page number replaces an
        // earlier one.
        DynamicObject[] confArr = this.querySalaryFileRelatedExtConfig();
        Map<String, DynamicObject> confMap = new HashMap<>(16);

        for (DynamicObject conf : confArr) {
            confMap.put(conf.getString("pagenumber"), conf);
        }
        return confMap;

    }

    /**
     * 查询档案详情展示配置
     *
     * @return
     */
    private DynamicObject[] querySalaryFileRelatedExtConfig() {
        // Returns enabled configurations whose entitytype.relatepageinfo.id equals entityName,
        // ordered by index; each call runs the query again.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_filedetaildisplayset");
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and("entitytype.relatepageinfo.id", "=", this.entityName);
        return serviceHelper.query(SWCHisBaseDataHelper.getSelectProperties(serviceHelper.getEntityName()),
                new QFilter[]{filter}, "index");
    }
}
