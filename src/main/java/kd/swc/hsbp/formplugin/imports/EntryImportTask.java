/*
 * Runs a header-and-entry import as a background task. It builds an import context, fills it from
 * the task's parameter map and the caller's request context, and collects the entry page's
 * IDataPort plugins so they can shape the ImportConfig. It then hands control to
 * EntryImportStarter. Any failure is logged, written to the starter's error log and rethrown as a
 * KDException. Whatever the outcome, progress is closed at 100, and the import is marked as failed
 * when the progress handler has cached any error message.
 */
package kd.swc.hsbp.formplugin.imports;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.hr.hbp.business.bgtask.CommonBizTask;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * <pre>
 * 后台进行头-分录导入的处理类
 * kd.swc.hsbp.formplugin.imports.EntryImportTask 
 * </pre>
 *
 *
 */
public class EntryImportTask extends CommonBizTask {

    private static final Log LOGGER = LogFactory.getLog(EntryImportTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The context and starter are created outside the try so that the catch and finally blocks
        // can still reach them when initialisation fails.
        EntryImportContext importContext = new EntryImportContext();
        EntryImportStarter importStarter = new EntryImportStarter(importContext);
        try {
            LOGGER.info("EntryImportTask_execute(),map:{}", map);
            this.initImportContext(importStarter, requestContext, map);
            importStarter.start();
        } catch (Throwable e) {
            LOGGER.error("BigExcelImportTask_recievered_Exception", e);
            importStarter.end();
            importStarter.writeErrorLog(e);
            throw new KDException(new ErrorCode("001", "BigExcelImportTask_start failed."), "", e);
        } finally {
            // This runs on both success and failure, so the background task always reaches a final
            // progress state.
            this.endProgress(importContext);
        }
    }

    /**
     * Reports 100 to the task framework, then lets the handler settle its row counts. hasError is
     * true as soon as one error text sits in the handler's error log cache.
     */
    private void endProgress(EntryImportContext importContext) {
        feedbackProgress(100);
        boolean hasError = CollectionUtils
            .isNotEmpty(importContext.getProcessHandler().getErrorLogCache());
        importContext.getProcessHandler().endProgress(hasError);
    }

    private void initImportContext(EntryImportStarter importStarter, RequestContext requestContext,
                                   Map<String, Object> map) {
        EntryImportContext importContext = importStarter.getImportContext();
        importContext.setTaskid(this.taskId);
        // The handler takes the task id first, so that a failure in the steps below still ends
        // this task's progress.
        importContext.setProcessHandler(new EntryProgressHandler(importContext));
        // The map may carry the caller's request context either as an object or as its JSON text.
        // When it is absent or parses to null, the thread's current context is kept, and in every
        // case that context is then bound to this thread.
        Object sourceRc = map.get("requestContext");
        if (sourceRc instanceof RequestContext) {
            RequestContext.set((RequestContext)sourceRc);
        } else if (sourceRc != null) {
            RequestContext context = JSONObject.parseObject(sourceRc.toString(), RequestContext.class);
            if (context != null) {
                RequestContext.set(context);
            }
        }
        RequestContextThreadBinder.bind(RequestContext.get());
        LOGGER.info("BigExcelImportTask_started!trace_id={},map={}", RequestContext.get().getTraceId(),
            JSONObject.toJSONString(map));
        // Everything read from here on depends on the context set above, including the session
        // lookup of the entry view.
        importContext.setRc(RequestContext.get());
        importContext.setAppId((String)map.get("ServiceAppId"));
        importContext.setEntryPageId((String)map.get("entryview"));
        importContext.setEntryKey((String)map.get("entrykey"));
        importContext.setEntryName((String)map.get("entityname"));
        importContext.setImportFileUrl((String)map.get("importfile_url"));
        importContext.setImportType((String)map.get("importtype"));
        importContext.setTask(this);
        // The entry view must be set before initDataPortService, which takes its plugin proxy from
        // this view. Plugins must be collected before initImportConfig, which loops over them.
        importContext.setEntryView(SessionManager.getCurrent().getView((String)map.get("entryview")));
        initDataPortService(importContext);
        this.initImportConfig(importContext);
    }

    /**
     * Every IDataPort plugin receives the same event, in list order, starting with a fresh
     * ImportConfig. The config left on the event after the last plugin is the one kept.
     */
    private void initImportConfig(EntryImportContext importContext) {
        OnGetImportConfigEvent event = new OnGetImportConfigEvent(this);
        event.setImportConfig(new ImportConfig());
        event.setImportContext(importContext);
        for (IDataPort dataPort : importContext.getImportServices()) {
            dataPort.onGetImportConfig(event);
        }
        importContext.setImportConfig(event.getImportConfig());
        setEntryHeadHeight(event.getImportConfig(), importContext);
    }

    /**
     * A head height above zero supplied by a plugin wins. Otherwise the height is computed from
     * the column containers of the entry on its page, so the parser knows where the header rows
     * end.
     */
    private void setEntryHeadHeight(ImportConfig importConfig, EntryImportContext importContext) {
        // 导入配置中有可判断
        if (importConfig.getHeadHeight() > 0) {
            return;
        }
        // 若配置中没有可判断分录头结束行，调用此方法识别
        String entryKey = importContext.getEntryKey();
        // 分录所在页面
        IFormView entryView = SessionManager.getCurrent().getView(importContext.getEntryPageId());
        // 读取所有列的信息
        EntryColumnWrapper wrapper = SWCExportEntryHelper.readEntryColumnInfo(entryView, entryKey);
        // 计算分录头高度
        int height = SWCExportEntryHelper.calcSheetHeadHeight(wrapper.getContainers());
        importConfig.setHeadHeight(height);
    }

    /**
     * Keeps, in the proxy's order, only those plugins of the entry view that implement IDataPort.
     * With none, the list is empty and the default ImportConfig is used unchanged.
     */
    private void initDataPortService(EntryImportContext importContext) {
        FormViewPluginProxy service =
            importContext.getEntryView().getService(FormViewPluginProxy.class);
        List<IDataPort> dataPortPlugins =
            Lists.newArrayListWithExpectedSize(service.getPlugIns().size());
        for (IFormPlugin plugIn : service.getPlugIns()) {
            if (plugIn instanceof IDataPort) {
                dataPortPlugins.add((IDataPort)plugIn);
            }
        }
        importContext.setImportServices(dataPortPlugins);
    }

}
