/*
 * Exercises the verification bill example_verifybill through TestShell. It covers the view-right
 * check on opening, one application panel holding a card per business object, the exit guard, card
 * field values, the right panel and header area, tab naming from a portal, and control tips.
 * granted loads the bill data and then the grant data; VerifyRulesTest reuses it together with
 * SALARY.
 */
package kd.swc.hsbp.formplugin.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.container.Tab;
import kd.bos.mvc.form.FormView;
import standin.TestShell;

class VerifyTest {

    static final String DATA = "load example/data/verify.json";
    static final String GRANT = "load example/data/verify-grant.json";
    /**
     * Key of the salary object's card container, used with the shell's "in" command to act inside
     * that card.
     */
    static final String SALARY = "container-example_empsalary";

    /**
     * Loads the bills first and then the grants, so the view right exists before any bill is
     * opened.
     */
    static TestShell granted() {
        TestShell shell = new TestShell();
        shell.run(DATA, GRANT);
        return shell;
    }

    @Test
    void withoutTheViewRightTheBillDoesNotOpenWithItItDoes() {
        TestShell shell = new TestShell();
        // Without the grant, opening fails with the no-view-right error and leaves no current
        // view.
        String out = shell.run(DATA, "open example_verifybill pkId=9001");
        assertTrue(out.startsWith("error: 无“调薪核定单”的查看权限"), out);
        assertEquals(null, shell.view());
        out = shell.run(GRANT, "open example_verifybill pkId=9001", "show");
        assertTrue(out.startsWith("form example_verifybill"), out);
    }

    @Test
    void oneAppPanelWithACardPerObjectAndTheExitGuard() {
        TestShell shell = granted();
        String out = shell.run("open example_verifybill pkId=9001", "show");
        assertTrue(out.contains("name=人事变动核定"), out);
        // The panel alternates a label and a card container for each business object.
        assertTrue(out.contains("control container-hspm: items=[flex_label_example_empsalary, " + SALARY
                + ", flex_label_example_empposition, container-example_empposition, flex_label_example_empcontract, "
                + "container-example_empcontract]"), out);
        // the row without a trigger gets a panel but no card
        assertEquals(2, out.split("opened: hsbp_defverifycard").length - 1, out);
        // The contract object has a panel entry but no card opened in it.
        assertFalse(out.contains("in container-example_empcontract"), out);

        // Editing salary and then closing prompts with the changed field and its group label.
        out = shell.run("in " + SALARY + " set salary 13000", "close", "show");
        assertTrue(out.contains("confirm [YesNo]: 检测到有更改内容，是否不保存直接退出？"), out);
        assertTrue(out.contains("| [定调薪信息] 调整后薪资 (Yes=直接退出, No=返回编辑)"), out);
        FormView bill = shell.view();
        // No keeps the bill open; the next close answered Yes closes it.
        shell.run("answer No");
        assertFalse(bill.isClosed());
        shell.run("close", "answer Yes");
        assertTrue(bill.isClosed());
    }

    @Test
    void theCardShowsTheFieldsWithTheirFirstValueOrAsEntryColumns() {
        TestShell shell = granted();
        shell.run("open example_verifybill pkId=9001");
        String out = shell.run("in " + SALARY + " show");
        assertTrue(out.contains("control fieldsetpanelap: items=[salary, effectdate, adminorg, ext_level]"), out);
        // Each field shows a single value on the salary card.
        assertTrue(out.contains("salary = 12000\n  effectdate = 2027-01-01\n  adminorg = 研发部\n  ext_level = 5"), out);
        out = shell.run("in container-example_empposition show");
        // The position card hides the field panel and shows its fields as columns of an entry grid
        // instead.
        assertTrue(out.contains("visible: fieldsetpanelap=false\n  visible: advconap=true"), out);
        assertTrue(out.contains("control entryentity: items=[position, startdate]"), out);
    }

    @Test
    void theRightPanelIsHiddenForStatusAOrFromTheWorkflow() {
        TestShell shell = granted();
        // The right panel is hidden for 9001, shown for 9002, and hidden again when 9002 is opened
        // with SOURCE=WF.
        assertTrue(shell.run("open example_verifybill pkId=9001", "show").contains("splitcontainerap: hide.right=true"));
        assertTrue(shell.run("open example_verifybill pkId=9002", "show").contains("splitcontainerap: hide.right=false"));
        assertTrue(shell.run("open example_verifybill pkId=9002 SOURCE=WF", "show").contains("splitcontainerap: hide.right=true"));
    }

    @Test
    void headerFieldsQrCodeAndTheOneStatusLabel() {
        String out = granted().run("open example_verifybill pkId=9002", "show");
        // The QR code carries the bill number.
        assertTrue(out.contains("qrcodeap: url=HD-0002"), out);
        assertTrue(out.contains("summaryorg = 研发部\n  summarycreator = 管理员\n  summarycreatetime = 2026-12-02 10:00:00\n"
                + "  summarybillno = HD-0002\n  summaryname = 李四调薪核定"), out);
        // Exactly one status label is visible, and it is labelapproving.
        assertEquals(1, out.split("visible: label\\w+=true").length - 1, out);
        assertTrue(out.contains("visible: labelapproving=true"), out);
    }

    @Test
    void theAppTabOfTheBillIsRenamed() {
        TestShell shell = granted();
        // The portal opens bill 9001 in the parent's _submaintab_ tab, which is then named as the
        // bill form name and the bill title joined by " - ".
        shell.run("open example_verifyportal appId=hspm billId=9001", "click btnopen");
        FormView bill = shell.view();
        Tab tab = bill.getParentView().getControl("_submaintab_");
        assertEquals("调薪核定单 - 张三调薪核定", tab.getTabName(bill.getPageId()));
    }

    @Test
    void eachListedControlGetsItsTextTip() {
        // This form needs no data load, and every listed control must get its text tip without any
        // error line.
        String out = new TestShell().run("open example_verifytips", "show");
        assertTrue(out.contains("control salary: tips=[text: 调整后的月薪；上限50000元]"), out);
        assertTrue(out.contains("control labeltip: tips=[text: 变动核定后生效]"), out);
        assertTrue(out.contains("control btnok: tips=[text: 确认并关闭]"), out);
        assertFalse(out.contains("error"), out);
    }
}
