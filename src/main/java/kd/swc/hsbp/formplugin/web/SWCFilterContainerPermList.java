/*
 * Limits what F7 base-data pickers in a list's filter panel can offer, using the current app's
 * permissions. filterColumnSetFilter handles filter-bar columns and adds an id restriction only
 * for employee-group base data. filterContainerBeforeF7Select loads the form metadata for the
 * list's bill form in the current app. It then adds a main-organization permission filter to the
 * picked entity where that entity declares a main org. It also adds an id restriction when the
 * picked entity is the business organization or the employee group. Both methods only append
 * QFilters to the event, so any filters already on the event stay in force.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.domain.service.impl.newhismodel.HisCommonService;
import kd.hr.hbp.business.servicehelper.HRMetaDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description 基础新版列表插件
 */
public class SWCFilterContainerPermList extends SWCDataBaseList {

    /**
     * 选择控件过滤
     *
     * @param args
     */
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Only filter-bar F7 columns are handled; any other source leaves the event untouched.
        Object source = args.getSource();
        // 配置在过滤栏上的F7基础资料控件，此事件才会生效
        if (source instanceof CommonBaseDataFilterColumn) {
            // The latest parent of the column's field is checked, and only a base-data property
            // carries the referenced entity id that selects a case below.
            IDataEntityProperty filterField = ((CommonBaseDataFilterColumn) source).getFilterField().getLatestParent();
            if (filterField instanceof BasedataProp) {
                String baseEntityId = ((BasedataProp) filterField).getBaseEntityId();
                switch (baseEntityId) {
                    case "hbss_empgroup":
                        List<QFilter> empGroupFilters = args.getQFilters();
                        // The service app id from the show parameter is passed on as the app
                        // number when looking up the employee groups visible to this app.
                        String serviceAppId = this.getView().getFormShowParameter().getServiceAppId();
                        List<Long> empGroupIds = SWCPermissionServiceHelper.getEmpgroupByAppNumber(serviceAppId);
                        // The ids are combined with "in", so an empty id list leaves the picker
                        // with no rows.
                        QFilter empGroupFilter = new QFilter("id", "in", empGroupIds);
                        empGroupFilters.add(empGroupFilter);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 过滤前置校验
     *
     * @param args
     */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // The view is cast to a list view because the form metadata is looked up by the list's
        // bill form id.
        String billFormId = ((IListView) this.getView()).getBillFormId();
        String appnumber = this.getView().getFormShowParameter().getServiceAppId();
        String appId = AppReader.getAppIdByNumber(appnumber);
        // The form metadata id is resolved from the bill form id and app id; when no metadata is
        // read, no filter is added at all.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(HRMetaDataServiceHelper.getFormMetaId(billFormId, appId), MetaCategory.Form);
        if (formMetadata != null) {
            String entityId = formMetadata.getEntityId();
            MainEntityType entity = EntityMetadataCache.getDataEntityTypeById(entityId);
            String refEntityId = args.getRefEntityId();
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(refEntityId);
            String mainOrg = dataEntityType.getMainOrg();
            // The organization permission filter applies only when the referenced entity names a
            // main-org field and is not BU base data; for example, an entity with main org "org"
            // gets "org in <permitted org ids>".
            if (SWCStringUtils.isNotEmpty(mainOrg) && !HisCommonService.getInstance().isBuBaseData(refEntityId)) {
                //默认加主要业务组织的数据权限，过滤选择某个业务组织的数据
                HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs(appId, entity.getName(), "47150e89000000ac");
                // With permission on every organization no filter is added, so all rows stay
                // selectable.
                if (!permOrgs.hasAllOrgPerm()) {
                    QFilter filter = new QFilter(mainOrg, "in", permOrgs.getHasPermOrgs());
                    args.addCustomQFilter(filter);
                }
            }
            String fieldName = args.getFieldName();
            int index = fieldName.lastIndexOf('.');
            fieldName.substring(0, index);
            // These cases are checked apart from the main-org step above, so the business
            // organization or the employee group can get a second id restriction on top of it.
            switch (refEntityId) {
                case "bos_org":
                    //业务组织
                    HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs(appId, entity.getName(), "47150e89000000ac");
                    if (!permOrgs.hasAllOrgPerm()) {
                        args.addCustomQFilter(new QFilter("id", "in", permOrgs.getHasPermOrgs()));
                    }
                    break;
                case "hbss_empgroup":
                    // The same employee-group lookup as the filter-bar case, keyed by the app
                    // number taken from the show parameter.
                    List<Long> empGroupIds = SWCPermissionServiceHelper.getEmpgroupByAppNumber(appnumber);
                    args.addCustomQFilter(new QFilter("id", "in", empGroupIds));
                    break;
                default:
                    break;
            }
        }
    }


}
