/*
 * Fills a summary panel for a base-data record from two JSON strings passed as custom params of
 * the show parameter. Before binding, every summary control is hidden, and the fixed list and the
 * floating list are each parsed into a SummaryObjectList. Only the controls for non-empty fixed
 * entries are made visible again and given values. Status and enable codes choose one of several
 * exclusive labels rather than filling a field, and floating entries are merged into one HTML
 * block. Last, this view's page id is stored in the parent page's cache under "SummaryPageId".
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataSummaryHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.SummaryObject;
import kd.swc.hsbp.common.vo.SummaryObjectList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 基础资料摘要信息插件
 */
public class SWCBaseDataSummaryPlugin extends AbstractFormPlugin {

    /**
     * 单据状态,已提交(B)
     */
    private static final String KEY_SUBMIT = "submit";
    /**
     * 单据状态,已审核(C)
     */
    private static final String KEY_AUDIT = "audit";
    /**
     * 单据状态,失效(D)
     */
    private static final String KEY_LOSEEFFECT = "loseeffect";
    /**
     * 单据状态,废弃(E)
     */
    private static final String KEY_ABANDONED = "abandoned";
    /**
     * 启用状态,禁用(0)
     */
    private static final String KEY_DISABLE = "disable";
    /**
     * 启用状态,未启用(10)
     */
    private static final String KEY_UNUSING = "unusing";

    /**
     * Hiding everything first means a control ends visible only if an entry turns it on. A missing
     * or empty custom param leaves that list null, so its part of the panel stays hidden.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 设置所有摘要字段隐藏
        this.setAllVisible(false);
        // 处理固定摘要数据
        SummaryObjectList fixSummaryObjectList = this.getFixSummaryObjectList();
        // 处理浮动摘要数据
        SummaryObjectList liveSummaryObjectList = this.getLiveSummaryObjectList();
        // 设置固定摘要数据
        if (null != fixSummaryObjectList) {
            this.setFixSummaryValue(fixSummaryObjectList);
        }
        // 设置浮动摘要数据
        if (null != liveSummaryObjectList) {
            this.setLiveSummaryValue(liveSummaryObjectList);
        }
        // 将页面id传送给页面缓存
        this.sendPageIdToPageCache();
    }

    /**
     * 将页面id传送给页面缓存
     */
    protected void sendPageIdToPageCache() {
        // The cache is keyed by the parent page id, so code holding that id can look up this
        // view's page id under "SummaryPageId". With no show parameter or an empty parent page id,
        // nothing is stored.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (formShowParameter != null) {
            String pageId = formShowParameter.getParentPageId();
            if (SWCStringUtils.isNotEmpty(pageId)) {
                SWCPageCache cache = new SWCPageCache(pageId);
                cache.put("SummaryPageId", this.getView().getPageId());
            }
        }
    }

    /**
     * 设置浮动摘要数据
     *
     * @param floatSummaryObjectList 浮动摘要数据
     */
    protected void setLiveSummaryValue(SummaryObjectList floatSummaryObjectList) {
        if (null != floatSummaryObjectList) {
            List<SummaryObject> list = floatSummaryObjectList.getSummaryList();
            // The entries are joined into a single HTML paragraph, their text escaped. With no
            // non-empty entries the control still shows an empty "<p></p>" and both live controls
            // become visible.
            String result = "";
            for (SummaryObject summaryObject : list) {
                if(SWCBaseDataSummaryHelper.isNotEmptySummary(summaryObject)) {
                    // Each entry becomes "name：value" with a full-width colon and is HTML-escaped,
                    // so markup in a name or value shows as text. The &nbsp; spacing that
                    // drawLiveLabel adds comes after escaping, so it stays markup.
                    result = drawLiveLabel(result, StringEscapeUtils.escapeHtml4(summaryObject.getName() + "：" + summaryObject.getValue()),12);
                }
            }
            result = "<p>" + result + "</p>";
            Html html = (Html) this.getView().getControl("livemsg");
            html.setConent(result);
            // Both the livemsg control and livesumap are turned on here, undoing the hiding done
            // in setAllVisible.
            this.getView().setVisible(Boolean.TRUE, "livemsg");
            this.getView().setVisible(Boolean.TRUE, "livesumap");
        }
    }


    /**
     * 绘制浮动摘要标签，
     *
     * @param leftStr 左侧字符串
     * @param rightStr 右侧字符串
     * @param blankNum 空格数
     * @return 拼接结果
     */
    protected String drawLiveLabel(String leftStr, String rightStr, int blankNum) {
        // With blankNum of 0 or less, or with a null leftStr, the result is "" and both inputs are
        // dropped rather than concatenated.
        if (blankNum <= 0) {
            return "";
        }
        String result = leftStr;
        if (null == result) {
            return "";
        }
        StringBuilder sb = new StringBuilder(result);
        // No spacing goes before the first entry. For example "" plus "A：1" gives "A：1", then
        // adding "B：2" with 12 gives "A：1" followed by 12 &nbsp; and then "B：2".
        if (SWCStringUtils.isNotEmpty(result)) {
            for (int i = 0; i < blankNum; i++) {
                sb.append("&nbsp;");
            }
        }
        sb.append(rightStr);

        return sb.toString();
    }

    /**
     * Reads the "liveSummaryObjectList" custom param as a JSON string and deserializes it. A
     * missing or empty param returns null, which beforeBindData treats as no floating summary. The
     * cast to String throws ClassCastException if the param holds another type.
     */
    protected SummaryObjectList getLiveSummaryObjectList() {
        String summaryObjectListString = (String) this.getView().getFormShowParameter().getCustomParams()
            .get("liveSummaryObjectList");
        SummaryObjectList summaryObjectList = null;
        if (SWCStringUtils.isNotEmpty(summaryObjectListString)) {
            summaryObjectList = (SummaryObjectList) SWCBaseUtils.json2Pojo(SummaryObjectList.class, summaryObjectListString);
        }

        return summaryObjectList;
    }

    /**
     * 设置固定摘要数据
     *
     * @param summaryObjectList 固定摘要数据
     */
    protected void setFixSummaryValue(SummaryObjectList summaryObjectList) {
        // Does nothing for a null or empty list. Otherwise margins are set first from the whole
        // list, and then each non-empty entry is dispatched on its key.
        if (null != summaryObjectList && summaryObjectList.getSummaryList().size() > 0) {
            List<SummaryObject> summaryList = summaryObjectList.getSummaryList();
            // 设置国家、共享方案等字段的间距
            setSpacing(summaryList);
            for (SummaryObject summaryObject : summaryList) {
                if(SWCBaseDataSummaryHelper.isEmptySummary(summaryObject)){
                    continue;
                }
                String summaryObjectKey = summaryObject.getKey();
                String summaryObjectValue = summaryObject.getValue();
                // There are several kinds of key. Status and enable show a label chosen by value,
                // and countryimg sets an image URL. Ismodify is only shown. All other keys write
                // the value into the model field of the same name; they then show either that
                // control or, for bsed, createtime, createorg and creator, a separately keyed
                // control ending in "ap".
                switch (summaryObjectKey) {
                    case "status":
                        this.getView().setVisible(Boolean.TRUE, summaryObjectKey);
                        showStatusLabel(summaryObjectValue);
                        break;
                    case "enable":
                        this.getView().setVisible(Boolean.TRUE, summaryObjectKey);
                        showEnableLabel(summaryObjectValue);
                        break;
                    // bsed fills its own field but reveals bredap, the data-date key hidden in
                    // setAllVisible.
                    case "bsed":
                        this.getModel().setValue(summaryObjectKey, summaryObjectValue);
                        this.getView().setVisible(Boolean.TRUE, "bredap");
                        break;
                    case "createtime":
                        this.getModel().setValue(summaryObjectKey, summaryObjectValue);
                        this.getView().setVisible(Boolean.TRUE, "createtimeap");
                        break;
                    case "createorg":
                        this.getModel().setValue(summaryObjectKey, summaryObjectValue);
                        this.getView().setVisible(Boolean.TRUE, "createorgap");
                        break;
                    case "creator":
                        this.getModel().setValue(summaryObjectKey, summaryObjectValue);
                        this.getView().setVisible(Boolean.TRUE, "creatorap");
                        break;
                    case "countryimg":
                        this.getView().setVisible(Boolean.TRUE, "countryimg");
                        Image img = (Image) this.getView().getControl("countryimg");
                        img.setUrl(summaryObjectValue);
                        // The image control is refreshed after its URL is replaced so the new
                        // picture appears.
                        this.getView().updateView("countryimg");
                        break;
                    case "ismodify":
                        // 只显示，不赋值
                        this.getView().setVisible(Boolean.TRUE, summaryObjectKey);
                        break;
                    default:
                        // Any other key, for example name, number, currency or country, is used
                        // both as the model field to fill and as the control to show.
                        this.getModel().setValue(summaryObjectKey, summaryObjectValue);
                        this.getView().setVisible(Boolean.TRUE, summaryObjectKey);
                        break;
                }
            }
        }
    }
    // 根据国旗、国家、币种和是否可共享方案设置摘要中的左边距
    private void setSpacing(List<SummaryObject> summaryList) {
        // Only non-empty entries count, and the four string variables serve as presence flags.
        // Example: country and currency present with no countryimg gives country a 24px left
        // margin; with countryimg also present, country gets 6px. Because issharescheme is absent
        // in both cases, it is left untouched.
        String countryImg = null;
        String country = null;
        String currency = null;
        String issharescheme = null;
        int count = 0;
        while (count < summaryList.size()) {
            SummaryObject summaryObj = summaryList.get(count);
            if (SWCBaseDataSummaryHelper.isNotEmptySummary(summaryObj)) {
                String key = summaryObj.getKey();
                switch (key) {
                    case "countryimg":
                        countryImg = "countryimg";
                        break;
                    case "country":
                        country = "country";
                        break;
                    case "currency":
                        currency = "currency";
                        break;
                    case "issharescheme":
                        issharescheme = "issharescheme";
                        break;
                    default:
                        break;
                }
            }
            count++;
        }
        // When country is absent, its margin is not changed whatever the flag state.
        if (SWCStringUtils.isEmpty(countryImg) && SWCStringUtils.isNotEmpty(country)) {
            //国旗为空，国家不为空
            setMargin("24px","country");
        } else if (SWCStringUtils.isNotEmpty(countryImg) && SWCStringUtils.isNotEmpty(country)) {
            //国旗不为空，国家不为空
            setMargin("6px","country");
        }

        // The same rule applies to issharescheme: 12px with no currency, 8px when currency is
        // present, and unchanged when issharescheme itself is absent.
        if (SWCStringUtils.isEmpty(currency) && SWCStringUtils.isNotEmpty(issharescheme)) {
            // 币种为空，是否可共享方案不为空
            setMargin("12px","issharescheme");
        } else if (SWCStringUtils.isNotEmpty(currency) && SWCStringUtils.isNotEmpty(issharescheme)) {
            // 币种不为空，是否可共享方案不为空,左边距
            setMargin("8px","issharescheme");
        }
    }

    /**
     * 更新控件左边距
     * @param leftMargin 左边距
     * @param controlKey 控件标识
     */
    private void setMargin(String leftMargin, String controlKey) {
        // Builds the nested metadata {"s": {"m": {"l": leftMargin}}}, which is a style map holding
        // a margin map that carries the left value given, e.g. "24px". It is then pushed for the
        // one control key.
        Map<String, Object> margin = new HashMap<>(2);
        margin.put("l", leftMargin);
        Map<String, Object> style = new HashMap<>(2);
        style.put("m", margin);
        Map<String, Object> metadata = new HashMap<>(2);
        metadata.put("s", style);
        getView().updateControlMetadata(controlKey,metadata);
    }

    /**
     * 获取页面传来的固定摘要数据信息
     */
    protected SummaryObjectList getFixSummaryObjectList() {
        // Parsed the same way as the floating list, but from the "fixSummaryObjectList" custom
        // param. Returns null when the param is absent or empty.
        String summaryObjectListString = (String) this.getView().getFormShowParameter().getCustomParams().
            get("fixSummaryObjectList");
        SummaryObjectList summaryObjectList = null;

        if (SWCStringUtils.isNotEmpty(summaryObjectListString)) {
            summaryObjectList = (SummaryObjectList) SWCBaseUtils.json2Pojo(SummaryObjectList.class, summaryObjectListString);
        }

        return summaryObjectList;
    }

    /**
     * 设置所有摘要字段显示
     */
    protected void setAllVisible(boolean isVisible) {
        // A control whose key is not listed here is not hidden first. Its visibility before the
        // fixed list is applied therefore comes from the form itself.
        this.getView().setVisible(isVisible, "name");
        this.getView().setVisible(isVisible, "number");
        this.getView().setVisible(isVisible, "currency");
        this.getView().setVisible(isVisible, "started");
        //国旗
        this.getView().setVisible(isVisible, "countryimg");
        //国家
        this.getView().setVisible(isVisible, "country");
        //数据日期
        this.getView().setVisible(isVisible, "bredap");
        //单据状态
        this.getView().setVisible(isVisible, "status");
        //已提交
        this.getView().setVisible(isVisible, KEY_SUBMIT);
        //已审核
        this.getView().setVisible(isVisible, KEY_AUDIT);
        //已失效
        this.getView().setVisible(isVisible, KEY_LOSEEFFECT);
        //已废弃
        this.getView().setVisible(isVisible, KEY_ABANDONED);
        //已启用
        this.getView().setVisible(isVisible, "enable");
        //已禁用
        this.getView().setVisible(isVisible, KEY_DISABLE);
        //未启用
        this.getView().setVisible(isVisible, KEY_UNUSING);
        //是否人工修改
        this.getView().setVisible(isVisible, "ismodify");
        //浮动摘要
        this.getView().setVisible(isVisible, "livemsg");
        this.getView().setVisible(isVisible, "livesumap");
        // sublabel is hidden here, and no method in this class turns it on again.
        this.getView().setVisible(isVisible, "sublabel");
        // 创建时间
        this.getView().setVisible(isVisible, "createtimeap");
        // 组织
        this.getView().setVisible(isVisible, "createorgap");
        // 创建人
        this.getView().setVisible(isVisible, "creatorap");
        //是否可共享方案
        this.getView().setVisible(isVisible, "issharescheme");
    }

    /**
     * 根据当前单据状态显示意义标签
     *
     * @param summaryObjectValue 单据状态值
     */
    private void showStatusLabel(String summaryObjectValue) {
        // Exactly one of five controls ends visible. "A" keeps the plain status control, while B
        // to E each show their own label and hide status and the other three. Any other value
        // leaves status visible, as set by the caller, and the four labels hidden by
        // setAllVisible. Switching on a null value throws NullPointerException.
        switch (summaryObjectValue) {
            case "A":
                this.getView().setVisible(Boolean.TRUE, "status");
                this.getView().setVisible(Boolean.FALSE, KEY_SUBMIT, KEY_AUDIT, KEY_LOSEEFFECT, KEY_ABANDONED);
                break;
            case "B":
                this.getView().setVisible(Boolean.TRUE, KEY_SUBMIT);
                this.getView().setVisible(Boolean.FALSE, "status", KEY_AUDIT, KEY_LOSEEFFECT, KEY_ABANDONED);
                break;
            case "C":
                this.getView().setVisible(Boolean.TRUE, KEY_AUDIT);
                this.getView().setVisible(Boolean.FALSE, "status", KEY_SUBMIT, KEY_LOSEEFFECT, KEY_ABANDONED);
                break;
            case "D":
                this.getView().setVisible(Boolean.TRUE, KEY_LOSEEFFECT);
                this.getView().setVisible(Boolean.FALSE, "status", KEY_SUBMIT, KEY_AUDIT, KEY_ABANDONED);
                break;
            case "E":
                this.getView().setVisible(Boolean.TRUE, KEY_ABANDONED);
                this.getView().setVisible(Boolean.FALSE, "status", KEY_SUBMIT, KEY_AUDIT, KEY_LOSEEFFECT);
                break;
            default:
                break;
        }
    }

    /**
     * 根据当前启用状态显示意义标签
     *
     * @param summaryObjectValue 启用状态值
     */
    private void showEnableLabel(String summaryObjectValue) {
        // "1", "0" and "10" pick the enable, disable or unusing label and hide the other two. For
        // example, "0" hides enable even though the caller has just made it visible. Other values
        // leave only enable showing.
        switch (summaryObjectValue) {
            case "1":
                this.getView().setVisible(Boolean.TRUE, "enable");
                this.getView().setVisible(Boolean.FALSE, KEY_DISABLE, KEY_UNUSING);
                break;
            case "0":
                this.getView().setVisible(Boolean.TRUE, KEY_DISABLE);
                this.getView().setVisible(Boolean.FALSE, "enable", KEY_UNUSING);
                break;
            case "10":
                this.getView().setVisible(Boolean.TRUE, KEY_UNUSING);
                this.getView().setVisible(Boolean.FALSE, "enable", KEY_DISABLE);
                break;
            default:
                break;
        }
    }
}
