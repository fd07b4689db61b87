/*
 * Test form plugin that builds a dynamic entry grid and serves the import callbacks of IDataPort.
 * While custom control metadata loads, it reads the form and entity runtime metadata for the same
 * number, binds entity fields onto the entry's column controls and publishes the resulting columns
 * under "entryentity". The "donothing_import" operation opens the import window with this plugin
 * as handler. The callbacks then supply a fixed import config, check the template head, advance
 * progress for incoming rows, and read column info back from the same "entryentity" control.
 */
package kd.swc.hsbp.formplugin.web.test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.formplugin.imports.IDataPort;
import kd.swc.hsbp.formplugin.imports.ProgressHandler;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

import org.apache.commons.lang3.StringUtils;

public class DynamicEntryImportTestPlugin extends AbstractFormPlugin implements IDataPort {
    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // Both metadata objects are read for the same number so that the keys of the entry's
        // column controls can be matched to the entity's fields.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber("hsbp_dynamicentryimptest", MetaCategory.Form), MetaCategory.Form);
        EntityMetadata entity = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber("hsbp_dynamicentryimptest", MetaCategory.Entity), MetaCategory.Entity);
        // The item under this fixed key is cast to an entry, so it must be an entry control; any
        // other control type throws ClassCastException here.
        EntryAp entry = (EntryAp) formMetadata.getItem("PFwBFjXk1dlFfAnQSz");
        // Only direct column controls and columns inside one level of groups are bound; columns
        // nested in deeper groups keep no field.
        for (ControlAp item : entry.getItems()) {
            if (item instanceof EntryFieldAp) {
                // 若接口返回key须和字段一致
                Field field = entity.getFieldByKey(item.getKey());
                ((EntryFieldAp) item).setField(field);
            }
            if (item instanceof EntryFieldGroupAp) {
                for (ControlAp controlAp : ((EntryFieldGroupAp) item).getItems()) {
                    if (controlAp instanceof EntryFieldAp) {
                        Field field = entity.getFieldByKey(controlAp.getKey());
                        ((EntryFieldAp) controlAp).setField(field);
                    }
                }
            }
        }
        // The columns generated by the now-bound entry control are published under id
        // "entryentity", the same key that loadCustomEntryMetas reads.
        Map<String, Object> mapEntry = new HashMap<>();
        mapEntry.put("id", "entryentity");
        mapEntry.put("columns", entry.createControl().get("columns"));
        e.getItems().add(mapEntry);
    }

    /**
     * Left empty, so the event is not changed.
     */
    public void createNewData(BizDataEventArgs e) {
    }

    public void getEntityType(GetEntityTypeEventArgs e) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Only "donothing_import" reacts; any other operation key leaves the switch with no
        // effect.
        switch (afterDoOperationEventArgs.getOperateKey()) {
            case "donothing_import":
                // Passing this plugin as the IDataPort makes the callbacks in this class serve the
                // import window; the third argument is null.
                IDataPort.openImportWindow(getView(),this,null);
                break;
        }
    }

    @Override
    public void onGetImportConfig(OnGetImportConfigEvent evt) {
        // Builds a partial-import config with fixed literal model name, file name, caption and
        // warning text, no field annotation and a head height of one row.
        ImportConfig importConfig = new ImportConfig();
        // 模板数据对应的页面标识
        importConfig.setModelName("modelName");
        //导入类型：局部导入
        importConfig.setImportType(ImportConfig.ImportType.Partial);
        // 模板文件名及标题
        importConfig.setTemplateFileName("TemplateFileName");
        importConfig.setTemplateCaption("TemplateCaption");
        // 头部字段注解
        importConfig.setFieldAnnotation(null);
        // 模板文件提示信息
        importConfig.setTemplateWarningInfo("TemplateWarningInfo");
        importConfig.setHeadHeight(1);
        evt.setImportConfig(importConfig);
    }

    @Override
    public void onValidateTemplate(DataImportEvent evt) {
        // The result carries ErrorLevel.Error, and failed() is called only for a two-row head
        // whose check fails, so heads with any other row count reach the event unmarked.
        ValidateResults validateResult = new ValidateResults(ErrorLevel.Error);
        // 表头有两行时，第二行首列须为test
        if (evt.getDataHead().size() == 2) {
            // StringUtils.equals treats null as unequal to "test", so a missing first cell fails
            // the check.
            if (!StringUtils.equals(evt.getDataHead().get(1).get(0), "test")) {
                validateResult.failed();
            }
        }
        evt.setValidateResults(validateResult);
    }

    @Override
    public void dataImport(DataImportEvent evt) {
        // 取出数据
        List<Map<Integer, String>> dataRow = evt.getDataRow();
        ProgressHandler processHandler = evt.getProcessHandler();
        // Rows are read but not saved; the handler is advanced by incrByProgress(1, 0), then
        // updateProgress gets the row count, e.g. 50 rows gives updateProgress(50, 0).
        processHandler.incrByProgress(1,0);
        // 更新导入进度
        processHandler.updateProgress(dataRow.size(), 0);
    }

    @Override
    public void afterImport(DataImportEvent dataImportEvent) {
    }

    @Override
    public void loadCustomEntryMetas(LoadCustomEntryMetasEvent evt) {
        // Reads the column info of the "entryentity" control built in loadCustomControlMetas and
        // hands it to the import event.
        EntryColumnWrapper wrapper=SWCExportEntryHelper.readEntryColumnInfo(this.getView(),"entryentity");
        evt.setEntryColumnWrapper(wrapper);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }
}
