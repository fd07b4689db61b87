/*
 * Generic confirm dialog whose text, header, icon and button set come from custom params. After
 * new data is created, it fills the labels and shows one of four button groups chosen by the
 * confirmType param. A click on any of the six buttons returns a fixed string, or null for cancel,
 * to the parent and closes the dialog.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.enums.SWCConfirmType;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 通用确认对话框插件
 */
public class SWCConfirmDlgPlugin extends AbstractFormPlugin {

    /**
     * These are the control keys of the six buttons; in click, each one maps to a single return
     * value.
     */
    private static final String KEY_OK = "btnok";

    private static final String KEY_CANCEL = "btncancel";

    private static final String KEY_YES = "btnyes";

    private static final String KEY_NO = "btnno";

    private static final String KEY_INSERT = "btninsert";

    private static final String KEY_DELETE = "btndelete";

    /**
     * KEY_MESSAGE, KEY_HEAD and KEY_IMAGEAP each name both a custom param and the control that
     * shows its value.
     */
    private static final String KEY_MESSAGE = "message";

    private static final String KEY_CONFIRMTYPE = "confirmType";

    private static final String KEY_HEAD = "head";

    private static final String KEY_IMAGEAP = "imageap";

    private static final String KEY_LABELAP = "labelap";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[]{KEY_OK,KEY_CANCEL,KEY_YES,KEY_NO,KEY_INSERT,KEY_DELETE});
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        //接收传参
        //弹窗内容
        String message = (String)this.getView().getFormShowParameter().getCustomParam(KEY_MESSAGE);
        //标题栏内容
        String head = (String)this.getView().getFormShowParameter().getCustomParam(KEY_HEAD);
        //图标地址
        String imageappath = (String)this.getView().getFormShowParameter().getCustomParam(KEY_IMAGEAP);
        //是否隐藏图标右边文本
        String ishidelabel = (String)this.getView().getFormShowParameter().getCustomParam("ishidelabel");
        //确认框类型
        Object confirmTypeObject = this.getView().getFormShowParameter().getCustomParam(KEY_CONFIRMTYPE);
        int confirmType = 0;
        //弹窗内容
        Label messageLabel = (Label)this.getControl("message");
        // The message is set without an emptiness check. By contrast, the header and icon keep
        // their designed content when their params are empty.
        messageLabel.setText(message);
        if(SWCStringUtils.isNotEmpty(head)) {
            //标题栏内容
            Label headLabel = (Label)this.getControl("head");
            headLabel.setText(head);
        }
        if(SWCStringUtils.isNotEmpty(imageappath)) {
            //图标图片
            Image image = (Image) this.getControl("imageap");
            image.setUrl(imageappath);
        }
        // Any non-empty ishidelabel, even "false", hides the label control beside the icon.
        if(SWCStringUtils.isNotEmpty(ishidelabel)) {
            this.getView().setVisible(Boolean.FALSE, KEY_LABELAP);
        }
        // With no confirmType, the value stays 0. That 0 is still compared below, so the group
        // finally shown depends on whether any SWCConfirmType value equals 0.
        if(confirmTypeObject == null) {
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_YES,KEY_NO,KEY_INSERT,KEY_DELETE});
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_OK,KEY_CANCEL});
        } else {
           // Any object whose toString is an integer works here, e.g. 2 or "2". A non-numeric
           // value throws NumberFormatException.
           confirmType = Integer.parseInt(confirmTypeObject.toString());
        }
        // Each branch sets all six buttons, so the groups are exclusive: yes/no/cancel,
        // insert/delete/cancel, yes/no, or ok/cancel for any unmatched value.
        if(confirmType == SWCConfirmType.YESNOCANCEL.getValue()) {
            //是 否 取消
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_YES,KEY_NO,KEY_CANCEL});
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_OK, KEY_INSERT, KEY_DELETE});
        } else if(confirmType == SWCConfirmType.INSERTDELETECANCEL.getValue()) {
            //新增 删除 取消
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_INSERT,KEY_DELETE,KEY_CANCEL});
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_YES,KEY_NO,KEY_OK});
        } else if(confirmType == SWCConfirmType.YESNO.getValue()) {
            //是 否
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_YES,KEY_NO});
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_OK, KEY_CANCEL,KEY_INSERT,KEY_DELETE});
        } else {
            //确认 取消
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_YES,KEY_NO,KEY_INSERT,KEY_DELETE});
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_OK,KEY_CANCEL});
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrl = (Control)evt.getSource();
        // OK and Yes both return "Yes". No returns "No", insert and delete return lowercase
        // "insert" and "delete", and cancel returns null. The button keys differ, so only one of
        // these checks matches per click.
        if(ctrl.getKey().equals(KEY_OK)||ctrl.getKey().equals(KEY_YES)) {
            this.getView().returnDataToParent("Yes");
            this.getView().close();
        }
        if(ctrl.getKey().equals(KEY_NO)) {
            this.getView().returnDataToParent("No");
            this.getView().close();
        }
        if(ctrl.getKey().equals(KEY_DELETE)){
            this.getView().returnDataToParent("delete");
            this.getView().close();
        }
        if(ctrl.getKey().equals(KEY_INSERT)) {
            this.getView().returnDataToParent("insert");
            this.getView().close();
        }
        if(ctrl.getKey().equals(KEY_CANCEL)) {
            this.getView().returnDataToParent(null);
            this.getView().close();
        }
    }
}
