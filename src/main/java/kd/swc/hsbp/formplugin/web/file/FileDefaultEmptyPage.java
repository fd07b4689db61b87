/*
 * Builds and renders the blank placeholder page for a file detail area, shown in two variants: one
 * when there is nothing to view and one when a new record can be added. Code that opens the page
 * creates an instance with a page type, target container and show type, optionally sets a message,
 * then opens the FormShowParameter from getFormShowParameter. The settings travel as custom
 * parameters on that FormShowParameter. When the page loads, initPage reads the same parameters
 * back from the view and applies them to the page's controls. The page type stored under
 * PAGE_TYPE_PARAM selects the image, which text slot receives the message and which panel is
 * hidden.
 */
package kd.swc.hsbp.formplugin.web.file;

import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 弹性域文件格式空白页
 */

public class FileDefaultEmptyPage {
    /**
     * Form id of the blank page that the constructor opens and that initPage runs against.
     */
    private static final String PAGE_NUMBER = "hsas_defaultemptypage";
    /**
     * 空白页参数
     */
    public static final String PAGE_TYPE_PARAM = "pageTypeParam";

    /**
     * 标签
     */
    public static final String LBL_CONTENT = "nodatalblcontent";

    public static final String IMAGE = "image";

    public static final String CARD_NAME = "cardname";

    public static final String NEW_LABEL = "newlabel";

    public static final String DOT_LABEL = "dotlabel";

    public static final String NEW_FLEX_PANEL_AP = "flexpanelap";

    //显示参数
    private FormShowParameter formShowParameter;

    /**
     * 弹性域文件格式空白页构造函数
     *
     * @param defaultEmptyPageEnum 空白页类型
     * @param targetKey            嵌入页面Id
     * @param showType             显示类型
     */
    public FileDefaultEmptyPage(FileDefaultEmptyPageEnum defaultEmptyPageEnum, String targetKey, ShowType showType) {
        // Each instance owns a single parameter object, so everything set later accumulates here
        // until the caller opens the page.
        this.formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(PAGE_NUMBER);
        formShowParameter.getOpenStyle().setShowType(showType);
        // The target key is set only when one is given, so an empty key leaves the default
        // container from the open style.
        if (SWCStringUtils.isNotEmpty(targetKey)) {
            formShowParameter.getOpenStyle().setTargetKey(targetKey);
        }
        // The type is stored as the enum's int code, and both setShowMessage and initPage rely on
        // reading it back as an int.
        formShowParameter.setCustomParam(PAGE_TYPE_PARAM, defaultEmptyPageEnum.getPageType());
    }

    /**
     * 设置提示信息
     *
     * @param showMessage 提示信息
     */
    public void setShowMessage(String showMessage) {
        // The message goes to a different slot depending on the page type: a view page puts it in
        // the no-data label, and a new page puts it in the card name. Any other type stores
        // nothing.
        Object customParam = this.formShowParameter.getCustomParam(PAGE_TYPE_PARAM);
        FileDefaultEmptyPageEnum defaultEmptyPageEnum = FileDefaultEmptyPageEnum.getPageType((int) customParam);
        if (FileDefaultEmptyPageEnum.VIEW_DATA_PAGE_TYPE.equals(defaultEmptyPageEnum)) {
            //查看提示信息
            this.setNoDataLabelContent(showMessage);
        } else if (FileDefaultEmptyPageEnum.NEW_DATA_PAGE_TYPE.equals(defaultEmptyPageEnum)) {
            //新增提示信息
            this.setCardNameValue(showMessage);
        }
    }

    /**
     * 设置新增卡片名称
     *
     * @param cardNameValue 卡片名称
     */
    private void setCardNameValue(String cardNameValue) {
        // Uses the same key as CARD_NAME, which initPage reads to fill the card name label.
        formShowParameter.setCustomParam("cardname", cardNameValue);
    }

    /**
     * 设置无数据标签内容
     *
     * @param noDataLabelContentValue 无数据标签内容
     */
    private void setNoDataLabelContent(String noDataLabelContentValue) {
        // Uses the same key as LBL_CONTENT, which initPage reads to fill the no-data label.
        formShowParameter.setCustomParam("nodatalblcontent", noDataLabelContentValue);
    }

    public Map<String, Object> getCustomParams() {
        return formShowParameter.getCustomParams();
    }

    public FormShowParameter getFormShowParameter() {
        return this.formShowParameter;
    }

    /**
     * 空白页显示
     *
     * @param view 视图对象
     */
    public static void initPage(IFormView view) {
        // Runs on the blank page itself and reads back the parameters written by the constructor
        // and by setShowMessage.
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam(PAGE_TYPE_PARAM);
        //获取页面类型
        FileDefaultEmptyPageEnum defaultEmptyPageEnum = FileDefaultEmptyPageEnum.getPageType((int) customParam);
        // Any code not listed in the enum is rejected here, before any control is touched.
        if (defaultEmptyPageEnum == null) {
            throw new KDException(new ErrorCode("", "Please check the parameter[ PAGE_TYPE_PARAM ] types"));
        }
        // Each label is written only when its parameter is non-empty; otherwise the text designed
        // on the form stays.
        String cardNameLabelValue = (String) formShowParameter.getCustomParam(CARD_NAME);
        if (SWCStringUtils.isNotEmpty(cardNameLabelValue)) {
            Label label = (Label) view.getControl(CARD_NAME);
            label.setText(cardNameLabelValue);
        }

        String noDataLabelValue = (String) formShowParameter.getCustomParam(LBL_CONTENT);
        if (SWCStringUtils.isNotEmpty(noDataLabelValue)) {
            Label label = (Label) view.getControl(LBL_CONTENT);
            label.setText(noDataLabelValue);
        }
        // The image is always set from the enum, whichever message slot was used.
        Image imageControl = (Image) view.getControl(IMAGE);
        imageControl.setUrl(defaultEmptyPageEnum.getImageUrl());
        // A view page hides the add panel and keeps the no-data text. A new page hides the no-data
        // text and keeps the card name and add panel.
        if (defaultEmptyPageEnum == FileDefaultEmptyPageEnum.VIEW_DATA_PAGE_TYPE) {
            view.setVisible(false, NEW_FLEX_PANEL_AP);
        } else if (defaultEmptyPageEnum == FileDefaultEmptyPageEnum.NEW_DATA_PAGE_TYPE) {
            view.setVisible(false, LBL_CONTENT);
        }
    }

    /**
     * 构建卡片名称提示信息
     *
     * @param dynamicObjectStatus 状态
     * @param pageNumber          页面编码
     * @return java.lang.String
     **/
    public static String buildCardNameValue(String dynamicObjectStatus, String pageNumber) {
        // Status "E" selects the prefix loaded under DefaultEmptyPage_1, and any other status,
        // null included, selects DefaultEmptyPage_0. Each prefix holds one %s for the page name.
        String pre;
        if (SWCStringUtils.equals(dynamicObjectStatus, "E")) {
            pre = ResManager.loadKDString("无%s",
                    "DefaultEmptyPage_1",
                    "swc-hsas-business", new Object[0]);
        } else {
            pre = ResManager.loadKDString("暂无%s",
                    "DefaultEmptyPage_0",
                    "swc-hsas-business", new Object[0]);
        }
        String pageName = null;
        // Looks up the display settings row whose pagenumber equals the given page and loads only
        // its pageembedflexname field.
        QFilter filter = new QFilter("pagenumber", "=", pageNumber);
        DynamicObject setDy = BusinessDataServiceHelper.loadSingle("hsbs_filedetaildisplayset", "pageembedflexname", new QFilter[]{filter});
        if (setDy != null) {
            pageName = setDy.getString("pageembedflexname");
        }
        // Locale.ROOT keeps the formatting independent of the user's locale; for example, the
        // prefix "暂无%s" with a page name X yields "暂无X".
        return String.format(Locale.ROOT, pre, pageName);
    }
}
