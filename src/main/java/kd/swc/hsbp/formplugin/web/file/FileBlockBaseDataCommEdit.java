/*
 * Controls the view and edit toolbar of a single-record page and guards editing with a shared
 * "modify" data lock. On bind, the record's status picks which toolbar buttons show; a status page
 * parameter or an isOnlyView flag can override it. This is skipped when a page-cache or page
 * parameter flag says the page is already being modified. The edit operation first takes the lock
 * through DataMutex, then switches the page to edit and sets the cache flag, while save checks
 * that the main record still has the expected status. A successful save, a refresh or closing the
 * page releases the lock, and save and refresh also clear the cache flag so the next bind resets
 * the toolbar.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.enums.SWCHisBaseDataType;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 通用页面编辑页
 */
public class FileBlockBaseDataCommEdit extends AbstractBasePlugIn {

    private static final Log logger = LogFactory.getLog(FileBlockBaseDataCommEdit.class);

    /**
     * Keys of the advanced toolbar buttons whose visibility the show methods and the edit branch
     * switch.
     */
    private static final String ADVBAR_CANCEL = "advbar_cancel";
    private static final String ADVBAR_SAVE = "advbar_save";
    private static final String ADVBAR_MODIFY = "advbar_modify";
    /**
     * Operation key of the modify action; mutexLock takes the lock only for this key.
     */
    private static final String EDIT = "edit";
    /**
     * Page-cache key holding the id of the record this page locked, read by pageRelease.
     */
    private static final String PKID = "pkid";

    /**
     * Page-cache key that, when it holds any value, makes removeMutexLock keep the lock; this
     * class only reads it.
     */
    private static final String CACHE_NO_RELEASE_MUTEX_LOCK = "noreleaseLock";

    public FileBlockBaseDataCommEdit() {
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only items of the advanced toolbar reach itemClick.
        this.addItemClickListeners("advtoolbar");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case ADVBAR_CANCEL :
                // An id of 0 means the record was never saved, so its page status is left as it is
                // before the refresh.
                if (this.getModel().getDataEntity().getLong("id") != 0L) {
                    getView().setStatus(OperationStatus.VIEW);
                }
                showCancelPage();
                break;
            case ADVBAR_MODIFY :
                break;
            default :
                break;
        }
    }

    private void showCancelPage() {
        // Running refresh as an operation lets mutexLock see the "refresh" key, release the lock
        // and clear the ismodify flag.
        this.getView().invokeOperation("refresh");
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // The page cache flag is set by the edit operation and cleared after a successful save
        // or a refresh, so a rebind during editing keeps the edit toolbar.
        Boolean isModify = pageCache.get("ismodify", Boolean.class);
        // 处于修改状态时不再重置页面状态
        if (null != isModify && isModify) {
            return;
        }
        // A caller can open the page already in modify mode through the ismodify custom parameter.
        Boolean modify = (Boolean) this.getView().getFormShowParameter().getCustomParam("ismodify");
        // 页面参数指定为修改状态时不再重置页面状态
        if (null != modify && modify) {
            return;
        }
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // New records keep the toolbar given by their show status.
        if (OperationStatus.ADDNEW.equals(operationStatus)) {
            return;
        }
        // Precedence for the status that picks the toolbar: isOnlyView "true" beats the status
        // parameter, which beats the record's own status; e.g. record "C", parameter "A" and no
        // isOnlyView gives "A".
        String status = (String) this.getView().getFormShowParameter().getCustomParam("status");
        String statusJudge = dynamicObject.getString("status");
        logger.info("FileBlockBaseDataCommEdit.afterBindData...statusJudge...1...statusJudge={}", statusJudge);
        if (status != null) {
            statusJudge = status;
        }
        logger.info("FileBlockBaseDataCommEdit.afterBindData...statusJudge...2...statusJudge={}", statusJudge);

        String isOnlyView = (String) this.getView().getFormShowParameter().getCustomParam("isOnlyView");
        if ("true".equals(isOnlyView)) {
            logger.info("FileBlockBaseDataCommEdit.afterBindData...3...isOnlyView={}", isOnlyView);
            statusJudge = "B";
        }
        logger.info("FileBlockBaseDataCommEdit.afterBindData...statusJudge...4...statusJudge={}", statusJudge);
        // A and C both show the modify button with save and cancel hidden; B and any other value
        // hide all three.
        switch (statusJudge) {
            case "A" :
                showViewBeforeAudit();
                break;
            case "B" :
                showView();
                break;
            case "C" :
                showViewAfterAudit();
                break;
            default :
                showView();
                break;
        }
    }

    /**
     * All three show methods set both the show parameter status and the bill status to view; they
     * differ only in whether the modify button is visible.
     */
    private void showView() {
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        this.getView().setVisible(Boolean.FALSE, "advbar_save", "advbar_cancel");
        this.getView().setVisible(Boolean.FALSE, ADVBAR_MODIFY);
    }

    private void showViewBeforeAudit() {
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        this.getView().setVisible(Boolean.FALSE, "advbar_save", "advbar_cancel");
        this.getView().setVisible(Boolean.TRUE, ADVBAR_MODIFY);
    }

    private void showViewAfterAudit() {
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        this.getView().setVisible(Boolean.TRUE, ADVBAR_MODIFY);
        this.getView().setVisible(Boolean.FALSE, ADVBAR_SAVE, ADVBAR_CANCEL);
    }

    /**
     * 获取历史数据类型
     */
    protected SWCHisBaseDataType getBaseDataType() {
        // Subclasses can override this to select another history base data type.
        return SWCHisBaseDataType.TSHISBLOCKBASEDATA;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        operate.getOption().setVariableValue("pageId", this.getView().getPageId());
        // 处理整单锁并获取锁信息
        mutexLock(operate, args);
        // A refused lock ends the operation here, so the page stays in view status and the modify
        // flag is not set.
        if (args.isCancel()) {
            return;
        }
        if (EDIT.equals(operate.getOperateKey())) {
            // Setting the status between beginInit and endInit and then clearing the changed flag
            // keeps the forced "A" from counting as a user edit.
            this.getView().getModel().beginInit();
            this.getView().getModel().getDataEntity().set("status", "A");
            this.getModel().setDataChanged(false);
            this.getView().getModel().endInit();

            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            // Caching the show parameter keeps the edit status for later requests of this page.
            this.getView().cacheFormShowParameter();
            this.getView().setVisible(Boolean.TRUE, "advbar_save", "advbar_cancel");
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            pageCache.put("ismodify", true);
        }

        // 保存时增加数据校验
        if ("save".equals(operate.getOperateKey())) {
            // If this check cancels the save, the status variable below is still set, but the
            // cancelled operation does not run.
            validateMainEntityStatus(args);
            String status = (String) this.getView().getFormShowParameter().getCustomParam("status");
            // Only a "C" status parameter is passed to the save; any other value leaves the
            // variable unset.
            if (status != null && "C".equals(status)) {
                // 将数据状态存入保存操作参数
                operate.getOption().setVariableValue("status", "C");
            }

        }
    }

    private void validateMainEntityStatus(BeforeDoOperationEventArgs args) {
        String mainEntityNumber = (String) this.getView().getFormShowParameter().getCustomParam("mainEntityNumber");
        String mainDataId = (String) this.getView().getFormShowParameter().getCustomParam("mainDataId");
        String status = (String) this.getView().getFormShowParameter().getCustomParam("status");
        // The check runs only when all three parameters are present; otherwise the save goes ahead
        // without it.
        if (SWCStringUtils.isNotEmpty(mainEntityNumber) && SWCStringUtils.isNotEmpty(mainDataId)
                && SWCStringUtils.isNotEmpty(status)) {
            SWCDataServiceHelper mainEntityOrm = new SWCDataServiceHelper(mainEntityNumber);
            QFilter qFilter = new QFilter("status", "=", status);
            // mainDataId must be a numeric string, because Long.parseLong throws on anything else.
            // Example: status "C" and id "100" pass only while record 100 of the main entity still
            // has status C; if that status changed since the page opened, the save is cancelled
            // with a refresh hint.
            qFilter.and("id", "=", Long.parseLong(mainDataId));
            boolean isExists = mainEntityOrm.isExists(new QFilter[]{qFilter});
            if (!isExists) {
                args.setCancel(true);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("数据状态已更新，请刷新后再试。", "SWCNewHisBlockBaseDataCommEdit_1",
                                "swc-hsbp-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        OperationResult operationResult = args.getOperationResult();
        // Failed operations, and those with no result, leave the lock and the modify flag in
        // place.
        if (null != operationResult && operationResult.isSuccess()) {
            if ("save".equals(formOperate.getOperateKey())) {
                SWCPageCache pageCache = new SWCPageCache(this.getView());
                pageCache.remove("ismodify");
                // The lock is released before the refresh, and the refresh then passes through
                // mutexLock's refresh branch, which releases it and clears the flag a second time.
                removeMutexLock();
                this.getView().setStatus(OperationStatus.VIEW);
                ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * 处理整单锁
     */
    private void mutexLock(FormOperate operate, BeforeDoOperationEventArgs args) {
        // Only edit and refresh touch the lock; every other operation passes through unchanged.
        switch (operate.getOperateKey()) {
        // 点击修改按钮，进行锁定
            case EDIT : {
                String entityId = this.getView().getEntityId();
                String pkId = this.getModel().getDataEntity().getString("id");
                String groupId = MutexHelper.getMutexGroupId(entityId, "modify");
                DataMutex dataMutex = DataMutex.create();

                // The lock is checked first; because of the short-circuit OR, require is attempted
                // only when lockInfo is null or empty.
                Map<String, String> lockInfo = getMutexLockInfo(entityId, pkId, groupId, dataMutex);
                // 锁定失败: another session holds the lock, or took it since the check
                if (null != lockInfo && !lockInfo.isEmpty() || !addMutexLock(entityId, pkId, groupId, dataMutex)) {
                    args.setCancel(Boolean.TRUE);
                    // A lock refused after an empty check has no holder to name.
                    if (null != lockInfo) {
                        showMutexNotification(lockInfo);
                    }
                    // The page is kept in view status when the lock cannot be had.
                    this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                    ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
                } else {
                    // Recording the pk id is what lets pageRelease free this lock when the page
                    // closes.
                    getPageCache().put(PKID, pkId);
                }
                try {
                    // The DataMutex instance is closed in both branches.
                    dataMutex.close();
                } catch (IOException e) {
                    logger.error(e);
                }
                break;
            }
            case "refresh" : {
                // Refresh discards the edit session, so the lock is released and the view toolbar
                // comes back.
                removeMutexLock();
                new SWCPageCache(this.getView()).remove("ismodify");
                break;
            }
            default : {

                break;
            }
        }
    }

    /**
     * 显示锁信息，对于别人锁定的，使用tip进行提示
     */
    private void showMutexNotification(Map<String, String> lockInfo) {
        // A tip is shown only when the holder is a user with a "modify" lock; an empty map,
        // another operation key or an unknown user shows nothing, and the edit is still cancelled.
        String userId = lockInfo.get("userid");
        String operateKey = lockInfo.get("opkey");
        if (!SWCStringUtils.isEmpty(userId) && SWCStringUtils.equals(operateKey, "modify")) {
            // userid must be numeric here or Long.parseLong throws.
            Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(userId));
            if (null != userInfo) {
                String userName = (String) userInfo.get("name");
                if (!SWCStringUtils.isEmpty(userName)) {
                    this.getView().showTipNotification(ResManager.loadKDString("{0}正在编辑该记录，当前无法进行修改。",
                            "SWCNewHisBlockBaseDataCommEdit_2", "swc-hsbp-formplugin", new Object[]{userName}));
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("网络互斥检测出有人正在编辑该记录，当前无法进行修改。",
                            "SWCNewHisBlockBaseDataCommEdit_3", "swc-hsbp-formplugin", new Object[]{}));
                }
            }
        }
    }

    /**
     * Releases this record's "modify" lock unless the noreleaseLock cache key holds any value,
     * true or false; the release uses the current record id, not the one cached under PKID.
     */
    private void removeMutexLock() {
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        Boolean noReleaseMutexLock = pageCache.get(CACHE_NO_RELEASE_MUTEX_LOCK, Boolean.class);
        if (null == noReleaseMutexLock) {
            String entityId = this.getView().getEntityId();
            String pkId = this.getModel().getDataEntity().getString("id");
            DataMutex dataMutex = DataMutex.create();
            try {
                dataMutex.release(pkId, entityId, "modify");
            } finally {
                try {
                    dataMutex.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
    }

    private Map<String, String> getMutexLockInfo(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        // Returns what DataMutex reports about the current holder for this record in the modify
        // group; mutexLock treats a null or empty map as no holder.
        return dataMutex.getLockInfo(pkId, groupId, entityId);
    }

    private boolean addMutexLock(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        // True only when the lock was taken; mutexLock cancels the edit on false.
        return dataMutex.require(pkId, groupId, entityId, "modify");
    }

    /**
     * 页面释放时释放缓存记录对应的锁
     */
    public void pageRelease(EventObject eventObject) {
        // Only pages that took the lock in mutexLock have a pk id cached, so other pages skip the
        // release.
        String pkId = getPageCache().get(PKID);
        if (!SWCStringUtils.isEmpty(pkId)) {
            String entityId = this.getView().getEntityId();
            DataMutex dataMutex = DataMutex.create();
            try {
                dataMutex.release(pkId, entityId, "modify");
            } finally {
                try {
                    // Closing in finally runs even if release throws.
                    dataMutex.close();
                } catch (IOException ioException) {
                    logger.error(ioException);
                }
            }
        }
    }
}
