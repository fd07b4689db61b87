/*
 * Confirmation dialog with a date field. Before binding, it reads optional custom params to set
 * the title label's text and font, the date field's caption, earliest date and required flag, the
 * HTML body, and a tooltip on the title. Clicking OK returns the date field's current value to the
 * parent and closes the dialog. Any other button key falls through the switch with no action.
 */
package kd.swc.hsbp.formplugin.web;

import java.text.ParseException;
import java.util.EventObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.swc.hsbp.common.control.SWCLabelAp;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 带日期选择框的弹出确认框插件
 */
public class SWCBrledConfirmPlugin extends AbstractFormPlugin {

    private static Log logger = LogFactory.getLog(SWCBrledConfirmPlugin.class);

    @Override
    public void registerListener(EventObject eventObject) {
        this.addClickListeners("btnok");
        this.addClickListeners("btncanel");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // 解释:页面显示内容
        String content = (String) parameter.getCustomParam("content");
        // 解释:是否必录-字段
        Boolean mustInput = (Boolean) parameter.getCustomParam("mustInput");
        // 解释:次要提示内容-字符串
        String tipsContent = (String) parameter.getCustomParam("tipsContent");
        // 解释:次要提示标题-字符串
        String tipsTitle = (String) parameter.getCustomParam("tipsTitle");
        // 解释:一级提示标题-字符串
        String title = (String) parameter.getCustomParam("title");
        // 解释:日期字段显示名称
        String dateCaption = (String) parameter.getCustomParam("dateCaption");
        // 解释:日期可选最小日期
        String minDate = (String) parameter.getCustomParam("minDate");
        // The title label's metadata is rebuilt with font size 16 and the given text, then pushed
        // to the client through updateControlMetadata.
        if (StringUtils.isNotBlank(title)) {
            LabelAp label = new SWCLabelAp.Builder("title")
                    .setFontSize(16).build();
            label.setName(new LocaleString(title));
            this.getView().updateControlMetadata(label.getKey(), label.createControl());
        }
        DateEdit dateEdit = (DateEdit) this.getView().getControl("bsled");
        if (StringUtils.isNotBlank(dateCaption)) {
            dateEdit.setCaption(new LocaleString(dateCaption));
        }
        if (StringUtils.isNotBlank(minDate)) {
            // minDate is parsed with the date field's own mask, so it must be written in that same
            // format. On a parse failure the error is logged and the minimum date stays unchanged.
            String mask = dateEdit.getMask();
            try {
                dateEdit.setMinDate(SWCDateTimeUtils.parseDate(minDate, mask));
            } catch (ParseException e1) {
                logger.error("日期控件MinDate时间转换异常:{}", e1.getMessage());
            }
        }
        if(SWCStringUtils.isNotEmpty(content)){
            Html html = (Html)this.getView().getControl("fcontent");
            html.setConent(content);
        }
        // mustInput is applied only when it is passed; null keeps the field's designed setting. A
        // value of another type fails the Boolean cast above.
        if(null != mustInput) {
            FieldEdit fieldEdit = (FieldEdit)this.getView().getControl("bsled");
            fieldEdit.setMustInput(mustInput);
        }
        // The tooltip attaches to the title label. tipsTitle is used only together with a
        // non-empty tipsContent.
        if(SWCStringUtils.isNotEmpty(tipsContent)){
            Label label = (Label)this.getView().getControl("title");
            Tips tips = new Tips();
            tips.setType("text");
            tips.setContent(new LocaleString(tipsContent));
            if(SWCStringUtils.isNotEmpty(tipsTitle)){
                tips.setTitle(new LocaleString(tipsTitle));
            }
            label.addTips(tips);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // The date value is read for every clicked key, before the switch. On OK it is returned
        // unchanged, so the parent gets whatever the field holds.
        Object bsled = getModel().getValue("bsled");
        switch (key) {
            case "btnok":
                this.getView().setReturnData(bsled);
                this.getView().returnDataToParent(bsled);
                this.getView().close();
                break;
            default:
                break;
        }
    }

}
