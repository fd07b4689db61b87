/*
 * Renders a rule's condition expression as a read-only HTML preview when the form binds its data.
 * The caller passes a JSON string in the custom parameter "data", which is turned into a rule
 * condition object holding condition definitions and an ordered list of expression entries.
 * Definitions are indexed by name. Each expression entry then looks up its definition and is
 * written as bracket, parameter, operator, value and bracket spans, followed by an optional
 * localized "and"/"or" connector. The span CSS classes let styling target each part separately.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.enums.RuleOperatorEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.ConditionExpressInfo;
import kd.swc.hsbp.common.vo.ConditionInfo;
import kd.swc.hsbp.common.vo.RuleConditionInfo;

/**
 * @Description: 规则设置--规则表达式预览
 */
public class ExpressViewPlugin extends AbstractFormPlugin {


    @Override
    public void afterBindData(EventObject e) {
        // The "htmlap" control must exist on the form as an Html control, and each bind replaces
        // its whole content.
        Html htmlap = (Html) this.getView().getControl("htmlap");
        htmlap.setConent(getParamValues());
    }


    private String getParamValues() {

        String customParams = (String) this.getView().getFormShowParameter().getCustomParam("data");
        RuleConditionInfo ruleConditionInfo = SerializationUtils.fromJsonString(customParams, RuleConditionInfo.class);
        //把ConditionInfo集合转成Map,方便后取
        List<ConditionInfo> conditionInfoList = ruleConditionInfo.getConditionList();
        // The merge function keeps the first definition, so a repeated name is ignored instead of
        // making toMap throw IllegalStateException.
        Map<String, ConditionInfo> conditionInfoMap = conditionInfoList.stream().collect(
                Collectors.toMap(ConditionInfo::getName, conditionInfo -> conditionInfo, (k1, k2) -> k1));
        //规则公式params集合
        List<ConditionExpressInfo> conditionExpressInfoList = ruleConditionInfo.getConditionExpressList();

        StringBuilder paramValues = new StringBuilder("<div>");
        // Rows are emitted in the list's order, and that order is the reading order of the
        // expression.
        for (ConditionExpressInfo conditionExpressInfo : conditionExpressInfoList) {

            appendConditionHtml(conditionInfoMap, paramValues, conditionExpressInfo);
            String logic = null;
            // The connector is written only when logical is non-empty. The check is case-sensitive
            // after trimming, so "and" gives the "and" text, while "or", "AND" or any other value
            // gives the "or" text.
            if (!SWCStringUtils.isEmpty(conditionExpressInfo.getLogical())) {
                if ("and".equals(conditionExpressInfo.getLogical().trim())) {
                    logic = ResManager.loadKDString("并且", "ExpressViewPlugin_0", "swc-hsbp-formplugin", new Object[0]);
                } else {
                    logic = ResManager.loadKDString("或者", "ExpressViewPlugin_1", "swc-hsbp-formplugin", new Object[0]);
                }
            }
            // The logic span is written even when logic is null, as an empty span, so every row
            // has the same structure.
            paramValues.append("<span class='logic'>").append(tranNullToEmpty(logic)).append("</span>");
            paramValues.append("</br>");
        }
        paramValues.append("</div>");
        return paramValues.toString();
    }


    /**
     * Resolves the entry's condition by name, then writes its parts in order. The parameter's
     * display text goes inside 【】, and the operator label comes from RuleOperatorEnum looked up by
     * the condition's operator code.
     */
    private void appendConditionHtml(Map<String, ConditionInfo> conditionInfoMap, StringBuilder paramValues,
                                     ConditionExpressInfo conditionExpressInfo) {

        String name = conditionExpressInfo.getName();
        ConditionInfo conditionInfo = conditionInfoMap.get(name);
        //如果有左括号 ( 先加进去
        paramValues.append("<span class='leftBracket'>").append(tranNullToEmpty(conditionExpressInfo.getLeftBracket())).append("</span>");
        //加参数名称
        paramValues.append("<span>【<span class='param'>").append(tranNullToEmpty(conditionInfo.getDisplayParam())).append("</span>】</span>");
        //加比较符
        paramValues.append("<span class='comparisonOpt'>").append(tranNullToEmpty(RuleOperatorEnum.getEnum(conditionInfo.getOperators()).getName())).append("</span>");
        //加比较值
        paramValues.append("<span>");
        // An empty display value leaves the value span empty. Otherwise the value is wrapped in
        // quotes with a space on each side, so 100 shows as "100".
        if (SWCStringUtils.isNotEmpty(conditionInfo.getDisplayValue())) {
            paramValues.append(" \"<span class='value'>");
            paramValues.append(conditionInfo.getDisplayValue());
            paramValues.append("</span>\" ");
        }
        paramValues.append("</span>");
        //如果有右括号 ) 再加进去
        paramValues.append("<span class='rightBracket'>").append(tranNullToEmpty(conditionExpressInfo.getRightBracket())).append("</span>");
        // This break ends the condition line, so the connector added by the caller lands on its
        // own line below it.
        paramValues.append("</br>");
    }


    /**
     * Both null and empty become "". Without this, StringBuilder.append would write the literal
     * text "null" for a missing bracket or label.
     */
    private String tranNullToEmpty(String str) {
        if (SWCStringUtils.isEmpty(str)) {
            str = "";
        }
        return str;
    }

}
