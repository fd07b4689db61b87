// The caller's part for the dialogs: opens each dialog with its custom parameters and shows what it returns.
package example.dialogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.interaction.InteractionCallBackHandler;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.vo.ConditionExpressInfo;
import kd.swc.hsbp.common.vo.ConditionInfo;
import kd.swc.hsbp.common.vo.RuleConditionInfo;

/**
 * Each registered button opens a modal dialog. The button key doubles as the close callback action
 * id, so closedCallBack can tell which dialog returned.
 */
public class DialogCallerPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        // btnconfirmdlg has no case of its own in click and reaches the default branch.
        addClickListeners("btnexpress", "btnopconfirm", "btnopresult", "btnf7", "btnbrled", "btnconfirmdlg");
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        // Only btnf7 gets a ListShowParameter, because its branch casts p to set lookup mode;
        // every other key uses a plain FormShowParameter.
        FormShowParameter p = "btnf7".equals(key) ? new ListShowParameter() : new FormShowParameter();
        p.getOpenStyle().setShowType(ShowType.Modal);
        // Set before the switch so every branch inherits it; the operation branches may replace it
        // when interaction is ticked.
        p.setCloseCallBack(new CloseCallBack(this, key));
        switch (key) {
            case "btnexpress":
                p.setFormId("example_expressview");
                // The model field logical picks the connector between the two sample conditions. A
                // null value becomes and inside rule, and the rule is sent as JSON under data.
                p.setCustomParam("data", SWCBaseUtils.pojo2Json(rule((String) getModel().getValue("logical"))));
                break;
            case "btnopconfirm":
            case "btnopresult":
                // Both operation dialogs get identical parameters and differ only in form id.
                p.setFormId("btnopconfirm".equals(key) ? "example_operationconfirm" : "example_operationresult");
                p.setCustomParam("title", "审核完成：成功1条，失败2条");
                p.setCustomParam("errorMsg", "2条数据审核失败，可查看详情。");
                p.setCustomParam("hasMore", Boolean.TRUE);
                p.setCustomParam("operateName", "审核");
                p.setCustomParam("failList", new ArrayList<>(Arrays.asList("SI002：数据不是已提交状态", "SI003：没有审核权限")));
                // Boolean.TRUE.equals treats an unset checkbox value (null) as false. When true,
                // the callback set above is replaced by one naming InteractionCallBackHandler by
                // class, still carrying the button key as action id.
                if (Boolean.TRUE.equals(getModel().getValue("interaction"))) {
                    p.setCloseCallBack(new CloseCallBack(InteractionCallBackHandler.class.getName(), key));
                }
                break;
            case "btnf7":
                p.setFormId("example_allownullf7");
                ((ListShowParameter) p).setLookUp(true);
                break;
            case "btnbrled":
                p.setFormId("example_brledconfirm");
                p.setCustomParam("title", "确认失效");
                p.setCustomParam("content", "失效后该数据不能再被引用。");
                p.setCustomParam("dateCaption", "失效日期");
                // minDate is sent as a yyyy-MM-dd string, not as a Date.
                p.setCustomParam("minDate", "2026-01-01");
                p.setCustomParam("mustInput", Boolean.TRUE);
                p.setCustomParam("tipsContent", "失效日期不能早于生效日期");
                p.setCustomParam("tipsTitle", "说明");
                break;
            default:
                // Reached by btnconfirmdlg. confirmType forwards the raw model value, which may be
                // null.
                p.setFormId("example_confirmdlg");
                p.setCustomParam("head", "数据已存在");
                p.setCustomParam("message", "是否覆盖已有数据？");
                p.setCustomParam("confirmType", getModel().getValue("confirmtype"));
                break;
        }
        getView().showForm(p);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Runs for dialogs whose callback targets this plugin. The message joins the action id
        // with the return data as rendered by text.
        getView().showMessage(e.getActionId() + " returned " + text(e.getReturnData()));
    }

    /**
     * Renders return data by kind. A Date becomes yyyy-MM-dd with the time dropped. A Collection
     * becomes its class name plus its elements, with ListSelectedRow elements reduced to their
     * primary key. Anything else uses toString. For example, an ArrayList holding selected rows
     * with keys 1001 and 1002 gives ArrayList [1001, 1002], and null gives null.
     */
    private static String text(Object data) {
        if (data instanceof Date) {
            return "Date " + new SimpleDateFormat("yyyy-MM-dd").format((Date) data);
        }
        if (data instanceof Collection) {
            List<Object> pks = new ArrayList<>();
            for (Object row : (Collection<?>) data) {
                pks.add(row instanceof ListSelectedRow ? ((ListSelectedRow) row).getPrimaryKeyValue() : row);
            }
            return data.getClass().getSimpleName() + " " + pks;
        }
        return data == null ? "null" : data.getClass().getSimpleName() + " " + data;
    }

    /** (【职级】>= 5 LOGICAL 【部门】in 研发部,测试部) */
    private static RuleConditionInfo rule(String logical) {
        // Builds (c1 logical c2). c1 opens the bracket and carries the connector to the next
        // condition; c2 closes it and carries none. With logical set to or, this reads (职级 >= 5 or
        // 部门 in 研发部,测试部).
        RuleConditionInfo rule = new RuleConditionInfo();
        rule.getConditionList().add(condition("c1", "职级", ">=", "5"));
        rule.getConditionList().add(condition("c2", "部门", "in", "研发部,测试部"));
        rule.getConditionExpressList().add(express("c1", "(", null, logical == null ? "and" : logical));
        rule.getConditionExpressList().add(express("c2", null, ")", null));
        return rule;
    }

    private static ConditionInfo condition(String name, String param, String operator, String value) {
        ConditionInfo info = new ConditionInfo();
        info.setName(name);
        info.setDisplayParam(param);
        info.setOperators(operator);
        info.setDisplayValue(value);
        return info;
    }

    private static ConditionExpressInfo express(String name, String left, String right, String logical) {
        ConditionExpressInfo info = new ConditionExpressInfo();
        info.setName(name);
        info.setLeftBracket(left);
        info.setRightBracket(right);
        info.setLogical(logical);
        return info;
    }
}
