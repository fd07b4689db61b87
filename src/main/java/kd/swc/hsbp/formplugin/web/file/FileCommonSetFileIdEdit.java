/*
 * Edit page plugin that, for a new record, fills the configured main property with an id taken
 * from the main entity record named by a file id page parameter. The display setting found by this
 * page's number decides which property is filled and which id is copied: boid, employee id or
 * person id. The cancel button returns a saved record to view status and refreshes it. For an
 * unsaved record, it instead shows an empty-page form in the parent's target container, drops this
 * page from the parent's cached page ids and closes itself.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 通用档案字段填充-编辑页
 */
public class FileCommonSetFileIdEdit extends SWCDataBaseEdit {

    private static final String ADVBAR_CANCEL = "advbar_cancel";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addItemClickListeners("advtoolbar");
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Only newly created records are filled; existing records keep their stored value.
        this.setMainPropId();
    }

    /**
     * The empty override means SWCDataBaseEdit's beforeBindData is not called for this page.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {

    }

    private void setMainPropId() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        IFormView parentView = getView().getParentView();
        // When the page is opened from a list, the file id parameters are read from the list's
        // show parameter rather than from this page's.
        if (parentView instanceof ListView) {
            formShowParameter = parentView.getFormShowParameter();
        }
        QFilter filter = new QFilter("pagenumber", "=", getView().getEntityId());
        DynamicObject setDy = BusinessDataServiceHelper.loadSingle("hsbs_filedetaildisplayset",
                "dataquerytype,mainpropkey,entitytype.relatepageinfo.id", new QFilter[] {filter});

        // With no setting for this page number, nothing is filled.
        if (setDy == null) {
            return;
        }

        String dataQueryType = setDy.getString("dataquerytype");
        String mainpropkey = setDy.getString("mainpropkey");
        String mainEntityId = setDy.getString("entitytype.relatepageinfo.id");

        // 未配置主属性且按档案id查询时，从实体中获取关联主实体的属性
        if (SWCStringUtils.isEmpty(mainpropkey) && "1".equals(dataQueryType)) {
            // Only type "1" falls back to a property derived from the entity relation; types "2"
            // and "3" need an explicit mainpropkey.
            mainpropkey = SWCBaseDataHelper.getEntityPropKey(getView().getEntityId(), mainEntityId);
        }
        if (SWCStringUtils.isEmpty(mainpropkey)) {
            return;
        }

        // 优先取档案id参数，为空时取salaryfileid参数
        String fileId = (String) formShowParameter.getCustomParam("key_custom_param_fileid");
        String salaryFileId = (String) formShowParameter.getCustomParam("salaryfileid");
        // Example: an empty key_custom_param_fileid and a salaryfileid of "123" give "123"; if
        // both are empty, the method returns below.
        fileId = SWCStringUtils.isEmpty(fileId) ? salaryFileId : fileId;

        if (SWCStringUtils.isEmpty(fileId)) {
            return;
        }

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(mainEntityId);
        DynamicObject fileDyobj = serviceHelper.queryOne(fileId);
        if (fileDyobj == null) {
            return;
        }

        // Any type other than 1, 2 or 3 leaves the property unset.
        if ("1".equals(dataQueryType)) {
            getModel().setValue(mainpropkey, fileDyobj.getLong("boid"));
        } else if ("2".equals(dataQueryType)) {
            getModel().setValue(mainpropkey, fileDyobj.getLong("employee.id"));
        } else if ("3".equals(dataQueryType)) {
            getModel().setValue(mainpropkey, fileDyobj.getLong("person.id"));
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        // A null or "0" id marks a record that was never saved.
        String pkId = this.getModel().getDataEntity().getString("id");
        switch (itemKey) {
            case ADVBAR_CANCEL :
                if (pkId != null && !"0".equals(pkId)) {
                    // 已保存数据，切换到查看状态，刷新当前页
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().invokeOperation("refresh");
                } else {
                    // 增加记录的新增时，显示空白页
                    insertNullPage();
                }
                break;
            default :
                break;
        }
    }

    private void insertNullPage() {
        IFormView view = this.getView();
        String pageNumber = view.getEntityId();
        IFormView parentView = view.getParentView();
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        // A missing targetFlex parameter becomes the string "null" through String.valueOf.
        String targetKey = String.valueOf(customParams.get("targetFlex"));
        FileDefaultEmptyPage defaultEmptyPage = new FileDefaultEmptyPage(FileDefaultEmptyPageEnum.NEW_DATA_PAGE_TYPE,
                targetKey, ShowType.InContainer);
        // All of this page's custom parameters are copied onto the empty page.
        defaultEmptyPage.getCustomParams().putAll(customParams);
        // 若不是默认空白页的引用，不需要显示默认的提示信息
        Object emptyPageShowMessage = customParams.get("emptyPageShowMessage");
        if (emptyPageShowMessage == null) {
            defaultEmptyPage.setShowMessage(FileDefaultEmptyPage
                    .buildCardNameValue((String) customParams.get("status"), pageNumber));
        }
        parentView.showForm(defaultEmptyPage.getFormShowParameter());
        // 将新增的空白页从pageids中去掉
        SWCPageCache pageCache = new SWCPageCache(parentView);
        // A parent that is a list holds no "pageids".
        Map<String, String> pageIds = pageCache.get("pageids", Map.class);
        if (pageIds != null) {
            pageIds.remove(pageNumber);
            // The edited map is removed and put back so that the cache stores the updated copy.
            pageCache.remove("pageids");
            pageCache.put("pageids", pageIds);
        }
        // 向父页面发送指令后关闭当前页
        view.sendFormAction(parentView);
        view.close();
    }

}
