/*
 * Defines the hooks a form plugin implements to take part in template download and data import.
 * Every hook is a default no-op, so a plugin overrides only the steps it needs. EntryImportTask
 * collects the entry page plugins that implement this interface and calls onGetImportConfig on
 * each in turn, all sharing one event. The static openImportWindow starts the flow by opening the
 * import start form for a page.
 */
package kd.swc.hsbp.formplugin.imports;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.swc.hsbp.formplugin.imports.event.BeforeWriteTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.DownLoadTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 数据导入扩展接口
 * kd.swc.hsbp.formplugin.imports.IDataPort 
 * </pre>
 *
 *
 */
public interface IDataPort {

    /**
     * 下载模版之前触发
     * @param evt
     */
    default public void beforeDownLoadTemplate(DownLoadTemplateEvent evt) {

    }

    /**
     * 下载模版成功触发（模版已经下载到客户端）
     * @param evt
     */
    default public void afterDownLoadTemplate(DownLoadTemplateEvent evt) {

    }

    /**
     * 获取导入模版配置信息
     * @param evt
     */
    default public void onGetImportConfig(OnGetImportConfigEvent evt) {

    }

    /**
     * 对上传到服务端的上的模板进行校验,检查模版是否为指定模版
     * @param evt
     */
    default public void onValidateTemplate(DataImportEvent evt) {

    }

    /**
     * 自己重写导入解析方法（[生成导入数据][成功数据进度+][失败数据进度+],endProgress）、然后调用完成导入的通知方法
     * @param evt
     */
    default public void dataImport(DataImportEvent evt) {

    }

    /**
     * 数据成功被导入以后触发，参数里面可以获取导入的数据,失败数据，错误文件FileID，如果导入数据量较大，可重写此方法自行处理
     * @param evt
     */
    default public void afterImport(DataImportEvent evt) {

    }

    /**
     * 全部数据解析完成之后触发，可以在此事件拿到导入的全部数据，之后统一处理
     * @param evt
     */
    default public void beforeImport(DataImportEvent evt) {

    }

    /**
     * 回写模版时触发
     * @param evt
     */
    default public void beforeWriteTemplate(BeforeWriteTemplateEvent evt) {

    }

    /**
     * Opens the modal form "hsbp_importstart" for the given view. It passes the view's entity id,
     * the view's page id as "entryview" and the fixed entry key "entryentity", the same parameter
     * names EntryImportTask reads from its task map. Closing the form calls back the source plugin
     * with the action id "ImportStartCloseCallBack". The caption is set only when a non-empty one
     * is given, so otherwise the form keeps its own caption.
     */
    public static void openImportWindow(IFormView formView, IFormPlugin source, String caption) {
        FormShowParameter importShowParameter = new FormShowParameter();
        importShowParameter.setCustomParam("entityid", formView.getEntityId());
        importShowParameter.setFormId("hsbp_importstart");
        importShowParameter.setCustomParam("entrykey", "entryentity");
        importShowParameter.setCustomParam("entryview", formView.getPageId());
        importShowParameter.setCloseCallBack(new CloseCallBack(source, "ImportStartCloseCallBack"));
        importShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (StringUtils.isNotEmpty(caption)) {
            importShowParameter.setCaption(caption);
        }
        formView.showForm(importShowParameter);
    }

    /**
     * 获取动态字段事件
     * @param loadCustomEntryMetasEvent
     */
    default public void loadCustomEntryMetas(LoadCustomEntryMetasEvent loadCustomEntryMetasEvent) {

    }

    /**
     * 获取模板文件名称事件
     * @param onGetImportConfigEvent
     */
    default public void getTemplateFileName(OnGetImportConfigEvent onGetImportConfigEvent) {

    }
}
