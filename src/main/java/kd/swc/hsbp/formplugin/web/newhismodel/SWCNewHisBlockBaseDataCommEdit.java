/*
 * Drives the edit page of a history-versioned base data record: after data binding it reads the
 * record status, caller parameters and page cache to choose which toolbar buttons show and to keep
 * the page read-only. The "edit" and "modifyafteraudit" operations switch the page to edit mode
 * only after taking a per-record "modify" data mutex. The lock is released again on refresh, on a
 * successful save or post-audit save, and when the page is released. An "ismodify" page-cache
 * flag, set when editing starts and cleared on refresh or save, stops afterBindData from resetting
 * an editing page back to view.
 */
package kd.swc.hsbp.formplugin.web.newhismodel;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.enums.SWCHisBaseDataType;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * Form plugin whose getBaseDataType can be overridden by subclasses to send a different base data
 * type code with every operation.
 */
public class SWCNewHisBlockBaseDataCommEdit extends AbstractBasePlugIn {
    private static final Log logger = LogFactory.getLog(SWCNewHisBlockBaseDataCommEdit.class);

    public static final String OPTION_TMPVAR = "tmpVar";
    public static final String OPTION_PAGEVAR = "pageOption";
    public static final String OPTION_AFTERCONFIRM = "afterConfirm";

    /**
     * Operate key of the post-audit save. It differs from the plain "save" key, and on success it
     * reloads the page under the primary key the operation returns.
     */
    public static final String OPERATION_SAVE = "saveafteraudit";// 保存
    public static final String OPERATION_REFRESH = "refresh";// 刷新

    public static final String OPERATION_VIEWHIS = "viewhis";// 查看历史信息

    /**
     * The four after-audit buttons and the three edit-state buttons below are the only controls
     * the showView methods toggle.
     */
    private static final String ADVBAR_MODIFYAFTERAUDIT = "advbar_modifyafteraudit";// 变更
    private static final String MODIFY_AFTER_AUDIT = "modifyafteraudit";// 审核后变更
    private static final String ADVBAR_VIEWHIS = "advbar_viewhis";// 按钮栏查看历史
    private static final String ADVBAR_CANCELAFTERAUDIT = "advbar_cancelafteraudit";// 取消
    private static final String ADVBAR_CANCEL = "advbar_cancel";// 工具栏取消
    private static final String ADVBAR_SAVE = "advbar_save";// 修改保存
    private static final String ADVBAR_SAVEAFTERAUDIT = "advbar_saveafteraudit";// 工具栏保存
    private static final String ADVBAR_MODIFY = "advbar_modify";// 审核前变更

    private static final String EDIT = "edit";// 编辑
    /**
     * Page cache key holding the id of the record this page has locked, so that pageRelease can
     * free the lock when the page closes.
     */
    private static final String PKID = "pkid";// 主键ID
    /**
     * While any Boolean is cached under this key, removeMutexLock skips releasing the lock. No
     * method in this class sets it.
     */
    private static final String CACHE_NO_RELEASE_MUTEX_LOCK = "noreleaseLock";// 不释放互斥锁标记

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only the two cancel buttons are handled in itemClick. Every other toolbar click just
        // runs its bound operation through beforeDoOperation.
        this.addItemClickListeners("advtoolbar");
    }

    /**
     * 工具栏按钮点击事件
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey(); // 操作标识
        switch (key) {
            // No action here; the pre-audit change runs as the "edit" operation, handled in
            // beforeDoOperation.
            case ADVBAR_MODIFY:
                break;
            case ADVBAR_CANCEL: // 取消修改，已保存的数据改为查看状态
                // An id of 0 means the record has never been saved, so the status is left as it
                // is. The refresh below still runs.
                if (this.getModel().getDataEntity().getLong("id") != 0) {
                    this.getView().setStatus(OperationStatus.VIEW);
                }
                // The refresh goes through beforeDoOperation, whose mutexLock refresh branch
                // releases the edit lock and clears "ismodify". The rebind can then restore the
                // view toolbar.
                this.showCancelPage();
                break;
            case ADVBAR_CANCELAFTERAUDIT: // 审核后变更后的取消
                this.getView().setStatus(OperationStatus.VIEW);
                this.showCancelPage();
                break;
            default:
                break;

        }
    }

    private void showCancelPage() {
        IFormView view = this.getView();
        // 通过刷新重新加载页面
        view.invokeOperation(OPERATION_REFRESH);
    }

    /**
     * 设置页面可见性
     */
    private void setViewVisible() {
        // 如果是集合融合界面，那么隐藏"历史版本"字段
        if (BaseDataHisHelper.isCurrList(this.getView())) {
            // Presumably a page that shows the current list has no use for the historical version
            // field.
            this.getView().setVisible(Boolean.FALSE, "hisversion");
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // 设置页面可见性
        setViewVisible();

        DynamicObject dynamicObject = this.getModel().getDataEntity();
        // 如果是变更页面，不修改界面状态
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // Set by beforeDoOperation when editing starts. Returning here keeps the edit toolbar that
        // was set up there, instead of rebuilding the view toolbar on rebind.
        Boolean isModify = pageCache.get("ismodify", Boolean.class);
        if (null != isModify && isModify) {
            return;
        }
        // A caller can also open the page straight into modify mode through this custom parameter,
        // with the same effect.
        Boolean paramIsModify = (Boolean)this.getView().getFormShowParameter().getCustomParam("ismodify");
        if (null != paramIsModify && paramIsModify) {
            return;
        }
        // 是否是历史信息页面(这里不再判断是不是集合融合界面)
        boolean isHisPage = BaseDataHisHelper.isHisPage(getView());
        // 数据状态
        String dataStatus = dynamicObject.getString("datastatus");
        // 是否是历史版本查看
        boolean isHisView = false;
        // A data status of "-2" counts as a historical version only on a history page. Such a
        // record is later forced to read-only status "B".
        if (isHisPage && "-2".equals(dataStatus)) { // 如果是历史版本
            isHisView = true;
            logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...1...isHisPage={}", isHisPage);
        }

        OperationStatus status = this.getView().getFormShowParameter().getStatus();// 操作状态
        // New records keep the form's default toolbar. A historical version opened with ADDNEW
        // status still goes on to the read-only handling.
        if (!isHisView && OperationStatus.ADDNEW.equals(status)) { // 如果是非历史版本，且是新增操作
            return;
        }
        String statusParam = (String)this.getView().getFormShowParameter().getCustomParam("status");
        // 判断状态
        String statusJudge = dynamicObject.getString("status");
        logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...statusJudge...1...statusJudge={}", statusJudge);

        // 是否启用自定义员工审核动作
        if (null != statusParam && checkIsEmpAudit(dynamicObject.getDataEntityType().getName(), statusParam, statusJudge)) {
            statusJudge = statusParam;
        }
        logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...statusJudge...2...statusJudge={}", statusJudge);
        if (isHisView) { // 如果是历史版本，则在“查看”前提下处理页面可见性。判断“其他操作”的可见性。
            logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...2...isHisView={}", isHisView);
            statusJudge = "B";
        }
        logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...statusJudge...3...statusJudge={}", statusJudge);
        String isOnlyView = (String)this.getView().getFormShowParameter().getCustomParam("isOnlyView");
        if ("true".equals(isOnlyView)) {
            logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...3...isOnlyView={}", isOnlyView);
            statusJudge = "B";
        }
        logger.info("SWCNewHisBlockBaseDataCommEdit.afterBindData...statusJudge...4...statusJudge={}", statusJudge);
        // "B" and any unlisted status both end in showView, which hides every change button.
        switch (statusJudge) {
            case "A": // 审核前
                showViewBeforeAudit();
                break;
            case "B": // 审核中
                showView();
                break;
            case "C": // 审核完成
                showViewAfterAudit();
                break;
            default:// 其他状态
                showView();
                break;
        }
    }

    /**
     * 校验员工审核动作是否可用
     */
    private boolean checkIsEmpAudit(String entityName, String statusParam, String statusJudge) {
        // Looks up the display setting whose pagenumber equals the entity name, loading only the
        // dataquerytype field.
        QFilter filter = new QFilter("pagenumber", "=", entityName);
        DynamicObject setDy = BusinessDataServiceHelper.loadSingle("hsbs_filedetaildisplayset",
            "dataquerytype", new QFilter[] {filter});
        // Without a setting for this entity, the caller's status is always accepted.
        if (null == setDy) {
            return true;
        }
        String dataQueryType = setDy.getString("dataquerytype");
        // The only refused case is a caller asking for "A" on a record already at "C" while the
        // query type is not "1".
        if (!"1".equals(dataQueryType) && "A".equals(statusParam) && "C".equals(statusJudge)) {
            return false;
        }
        return true;
    }

    /**
     * 设置页面为查看状态
     */
    private void showView() {
        // Both the show parameter status and the bill status are set to VIEW, and all seven
        // toolbar buttons are hidden.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
        // 隐藏审核后的转态按钮
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_MODIFYAFTERAUDIT, ADVBAR_SAVEAFTERAUDIT, ADVBAR_CANCELAFTERAUDIT, ADVBAR_VIEWHIS});
        // 隐藏工具栏按钮组中编辑状态可用按钮
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_SAVE, ADVBAR_CANCEL});
        // 隐藏审核前变更按钮
        this.getView().setVisible(Boolean.FALSE, ADVBAR_MODIFY);
    }

    /**
     * 审核前页面处理
     */
    private void showViewBeforeAudit() {
        // Same as showView, except that the pre-audit change button stays visible.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
        // 隐藏审核后的转态按钮
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_MODIFYAFTERAUDIT, ADVBAR_SAVEAFTERAUDIT, ADVBAR_CANCELAFTERAUDIT, ADVBAR_VIEWHIS});
        // 隐藏工具栏按钮组中编辑状态可用按钮
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_SAVE, ADVBAR_CANCEL});
        // 开放
        this.getView().setVisible(Boolean.TRUE, ADVBAR_MODIFY);
    }

    /**
     * 页面是查看状态，审核后是审核后界面
     */
    private void showViewAfterAudit() {
        // Only the post-audit change and view-history buttons remain visible. All save, cancel and
        // pre-audit buttons are hidden.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);

        // 开放审核后的转态按钮
        this.getView().setVisible(Boolean.TRUE, new String[] {ADVBAR_MODIFYAFTERAUDIT, ADVBAR_VIEWHIS});
        // 隐藏审核后的转态按钮
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_SAVEAFTERAUDIT, ADVBAR_CANCELAFTERAUDIT});
        // 隐藏工具栏按钮组中编辑状态可用按钮
        this.getView().setVisible(Boolean.FALSE, new String[] {ADVBAR_MODIFY, ADVBAR_SAVE, ADVBAR_CANCEL});
    }

    /**
     * 获取基础数据类型
     */
    protected SWCHisBaseDataType getBaseDataType() {
        // The code of this type is sent to every operation as the "baseDataType" variable.
        return SWCHisBaseDataType.TSHISBLOCKBASEDATA;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // The page id and base data type are attached to every operation so that its server side
        // can use them.
        operate.getOption().setVariableValue("pageId", this.getView().getPageId());
        operate.getOption().setVariableValue("baseDataType", this.getBaseDataType().getCode());

        // 编辑、变更操作加互斥锁，刷新时释放
        mutexLock(operate, args);
        if (args.isCancel()) {
            return;
        }

        // 审核前变更
        if (EDIT.equals(operate.getOperateKey())) {
            // 修改界面状态
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            // Caching the show parameter keeps the EDIT status for later requests from this page.
            this.getView().cacheFormShowParameter();
            // 工具栏按钮设置
            this.getView().setVisible(Boolean.TRUE, new String[] {ADVBAR_SAVE, ADVBAR_CANCEL});

            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // Read by afterBindData so that a rebind during editing does not switch the toolbar
            // back to view.
            pageCache.put("ismodify", Boolean.TRUE);
        }

        // 审核后变更
        if (MODIFY_AFTER_AUDIT.equals(operate.getOperateKey())) {
            // 设置模型状态并修改数据状态
            this.getView().getModel().beginInit();
            this.getView().getModel().getDataEntity().set("status", "A"); // 将状态还原为审核前
            this.getModel().setDataChanged(false); // 重置数据变更标记
            this.getView().getModel().endInit();
            // 修改界面状态
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            this.getView().cacheFormShowParameter();
            // 工具栏按钮设置
            this.getView().setVisible(Boolean.TRUE, new String[] {ADVBAR_SAVEAFTERAUDIT, ADVBAR_CANCELAFTERAUDIT});

            SWCPageCache pageCache = new SWCPageCache(this.getView());
            pageCache.put("ismodify", Boolean.TRUE);
        }

        // 保存时，先校验主数据状态是否仍与传入的一致
        if ("save".equals(operate.getOperateKey())) {
            // This may cancel the save with an error. The status variable below is still set
            // either way.
            this.validateMainEntityStatus(args);
            // 来源状态为审核后时，将状态传给操作
            String statusParam = (String)this.getView().getFormShowParameter().getCustomParam("status");
            // Only "C" is forwarded to the save operation. Other caller statuses are not passed
            // on.
            if (null != statusParam && "C".equals(statusParam)) {
                operate.getOption().setVariableValue("status", "C");
            }
        }

    }

    /**
     * 校验员工主数据状态是否与传入的一致
     * 
     * @param args
     */
    private void validateMainEntityStatus(BeforeDoOperationEventArgs args) {
        // The check runs only when all three parameters are non-empty. Otherwise the save goes
        // ahead unchecked.
        String mainEntityNumber = (String)this.getView().getFormShowParameter().getCustomParam("mainEntityNumber");// 界面来源
        String mainDataId = (String)this.getView().getFormShowParameter().getCustomParam("mainDataId");// 来源主数据id
        String statusParam = (String)this.getView().getFormShowParameter().getCustomParam("status");// 来源主数据状态
        if (SWCStringUtils.isNotEmpty(mainEntityNumber) && SWCStringUtils.isNotEmpty(mainDataId) && SWCStringUtils.isNotEmpty(statusParam)) {
            SWCDataServiceHelper mainEntityOrm = new SWCDataServiceHelper(mainEntityNumber);
            QFilter qFilter = new QFilter("status", "=", statusParam);
            // mainDataId must be numeric; Long.parseLong throws NumberFormatException otherwise.
            qFilter.and("id", "=", Long.parseLong(mainDataId));
            boolean isExists = mainEntityOrm.isExists(new QFilter[] {qFilter});
            // No record with this id still has the status the caller passed, so the data changed
            // since the page opened. The save is cancelled.
            if (!isExists) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("数据状态已更新，请刷新后再试。", "SWCNewHisBlockBaseDataCommEdit_1",
                    "swc-hsbp-formplugin", new Object[] {}));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        OperationResult operationResult = args.getOperationResult();
        // Only successful operations are handled here. On failure the lock and the "ismodify" flag
        // stay in place.
        if (null != operationResult && operationResult.isSuccess()) {
            if ("save".equals(operate.getOperateKey())) { // 保存成功后
                SWCPageCache pageCache = new SWCPageCache(this.getView());
                pageCache.remove("ismodify");
                // 需要释放锁
                removeMutexLock();
                this.getView().setStatus(OperationStatus.VIEW);
                ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
                // The refresh reloads the page. Because "ismodify" is gone, afterBindData picks
                // the toolbar from the saved record's status.
                this.getView().invokeOperation("refresh");
            }
            // 工具栏审核后保存操作
            if (OPERATION_SAVE.equals(operate.getOperateKey())) {
                // For these two entities the success message appears on the parent view. Every
                // other entity shows it on this page.
                if ("hsas_salaryfile".equals(this.getView().getEntityId())) {
                    this.getView().getParentView().showSuccessNotification(operationResult.getMessage());
                } else if ("hsas_itemgrpcfghis".equals(this.getView().getEntityId())) {
                    this.getView().getParentView().showSuccessNotification(operationResult.getMessage());
                } else {
                    this.getView().showSuccessNotification(operationResult.getMessage());
                }
                SWCPageCache pageCache = new SWCPageCache(this.getView());
                pageCache.remove("ismodify");
                // 需要释放锁
                removeMutexLock();
                // 除非操作指定不切换状态，否则按新主键重新加载页面
                if (!"false".equals(operate.getOption().getVariableValue("isChangeViewStatusToView", null))) {
                    Object newPkId = operate.getOption().getVariableValue("newPkId", null);
                    // newPkId is supplied by the operation. When it is null, refreshPage leaves
                    // the page unchanged.
                    refreshPage(newPkId);
                }
            }
        }
    }

    private void refreshPage(Object newPkId) {
        if (newPkId == null) {
            return;
        }
        BaseView view = (BaseView)this.getView();

        // 设置界面id
        BaseShowParameter showParameter = (BaseShowParameter)view.getFormShowParameter();
        // The new primary key is written to the show parameter and cached before load, so later
        // requests from this page refer to the new record.
        showParameter.setPkId(newPkId);

        view.cacheFormShowParameter();

        // 界面重新加载
        view.load(newPkId);
    }

    // region 互斥锁
    /**
     * 编辑、变更操作加互斥锁，刷新操作释放互斥锁
     *
     * @param operate 操作对象
     * @param args
     */
    private void mutexLock(FormOperate operate, BeforeDoOperationEventArgs args) {
        switch (operate.getOperateKey()) {
            case MODIFY_AFTER_AUDIT:
            case EDIT:
                final String entityId = getView().getEntityId();
                final String pkId = getModel().getDataEntity().getString("id");
                // The lock group is the one MutexHelper gives for the "modify" operation on this
                // entity, and the same group is used to read and take the lock.
                final String groupId = MutexHelper.getMutexGroupId(entityId, "modify");
                final DataMutex dataMutex = DataMutex.create();
                // A non-empty map means another session already holds the "modify" lock on this
                // record in the same mutex group, and a refused lock means one took it since the
                // check; either way the edit is cancelled and the page is forced back to view
                // state instead of switching to edit.
                final Map<String, String> lockInfo = this.getMutexLockInfo(entityId, pkId, groupId, dataMutex);
                if (null != lockInfo && !lockInfo.isEmpty() || !this.addMutexLock(entityId, pkId, groupId, dataMutex)) {
                    args.setCancel(true);
                    // A lock refused after an empty check has no holder to name.
                    if (null != lockInfo) {
                        this.showMutexNotification(lockInfo);
                    }
                    this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                    ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
                } else { // 如果当前单据不存在锁
                    // The locked id is remembered in the page cache so that pageRelease can free
                    // the lock when the page closes.
                    getPageCache().put(PKID, pkId);
                }
                // The DataMutex is closed on both paths; an IOException is only logged. The lock
                // itself stays held, since removeMutexLock and pageRelease release it later
                // through a new DataMutex.
                try {
                    dataMutex.close();
                } catch (IOException e) {
                    logger.error(e);
                }
                break;
            case OPERATION_REFRESH:
                // Refresh is the common point where a held edit lock is given up, including after
                // cancel; the view toolbar comes back with it.
                this.removeMutexLock();
                // Clearing "ismodify" lets the rebind that follows the refresh rebuild the view
                // toolbar from the record status.
                new SWCPageCache(this.getView()).remove("ismodify");
                break;
            default:
                break;
        }

    }

    /**
     * 显示锁信息
     *
     * @param lockInfo 锁信息
     */
    private void showMutexNotification(Map<String, String> lockInfo) {
        String userId = lockInfo.get("userid");
        String operateKey = lockInfo.get("opkey");
        // A tip is shown only when the holder has a user id and holds a "modify" lock. Otherwise
        // the edit is cancelled without a message.
        if (!SWCStringUtils.isEmpty(userId) && SWCStringUtils.equals(operateKey, "modify")) {
            Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(userId));
            // When the user lookup returns null, no tip is shown. An empty name falls back to the
            // generic message.
            if (null != userInfo) {
                String userName = (String)userInfo.get("name");
                if (!SWCStringUtils.isEmpty(userName)) {
                    this.getView().showTipNotification(ResManager.loadKDString("{0}正在编辑该记录，当前无法进行修改。", "SWCNewHisBlockBaseDataCommEdit_2",
                        "swc-hsbp-formplugin", new Object[] {userName}));
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("网络互斥检测出有人正在编辑该记录，当前无法进行修改。",
                        "SWCNewHisBlockBaseDataCommEdit_3", "swc-hsbp-formplugin", new Object[] {}));
                }
            }
        }
    }

    /**
     * 移除锁
     */
    private void removeMutexLock() {
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // Release happens only while no Boolean is cached under the no-release key.
        Boolean noReleaseMutexLock = pageCache.get(CACHE_NO_RELEASE_MUTEX_LOCK, Boolean.class);
        if (null == noReleaseMutexLock) {
            final String entityId = getView().getEntityId();
            // The release uses the id of the entity currently bound, not the PKID cached when the
            // lock was taken.
            final String pkId = getModel().getDataEntity().getString("id");
            final DataMutex dataMutex = DataMutex.create();
            try {
                dataMutex.release(pkId, entityId, "modify");
            } finally {
                try {
                    // Closing in finally frees the DataMutex even if release throws.
                    dataMutex.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
    }

    /**
     * 获取锁信息
     *
     * @param entityId 实体标识
     * @param pkId 主键id
     * @param groupId 组标识
     * @param dataMutex 互斥锁
     */
    private Map<String, String> getMutexLockInfo(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        // Returns the holder details, such as "userid" and "opkey", for the lock on this record.
        // mutexLock treats a null or empty map as unlocked.
        return dataMutex.getLockInfo(pkId, groupId, entityId);
    }

    /**
     * 添加互斥锁
     *
     * @param entityId 实体标识
     * @param pkId 主键id
     * @param groupId 组标识
     * @param dataMutex 互斥锁
     */
    private boolean addMutexLock(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        // Returns true only when this call acquired the lock for the "modify" operation.
        return dataMutex.require(pkId, groupId, entityId, "modify");
    }
    // endregion 互斥锁

    /**
     * 页面关闭事件
     *
     * @param eventObject
     */
    public void pageRelease(EventObject eventObject) {
        // The id cached by mutexLock when the lock was taken. It is absent when this page never
        // took a lock, and then nothing is released.
        String pkId = getPageCache().get(PKID); // 取回主键ID
        if (!SWCStringUtils.isEmpty(pkId)) {
            final String entityId = getView().getEntityId();
            final DataMutex dataMutex = DataMutex.create();
            try {
                // The release runs in try/finally so the DataMutex is closed even if release
                // throws; a failed close is only logged.
                dataMutex.release(pkId, entityId, "modify");
            } finally {
                try {
                    dataMutex.close();
                } catch (IOException ioException) {
                    logger.error(ioException);
                }
            }
        }

    }
}
