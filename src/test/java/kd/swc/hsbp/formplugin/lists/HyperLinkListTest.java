/*
 * Checks the caption, status and parameters of a form opened from a row of the base-data list and
 * of the history list. The base-data test also runs the new operation to check that a new bill
 * gets no caption and no hisPageType parameter. Both tests open the lists through
 * OrgTreeListTest.opened.
 */
package kd.swc.hsbp.formplugin.lists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import standin.TestShell;

/** Opening rows of the base-data list and of the history list. */
class HyperLinkListTest {

    @Test
    void baseDataListOpensAnExistingRowThroughSetShowParameter() {
        // The list is opened with hisPageType=his, which the opened row form must keep.
        TestShell t = OrgTreeListTest.opened("example_hyperlist hisPageType=his");
        String out = t.run("openrow 1", "show");
        // Row 1 opens in EDIT status with a caption made of the entity name and the row's name.
        assertTrue(out.contains("form example_orgbill \"组织数据 - A数据\" status EDIT"), out);
        assertEquals("his", t.view().getFormShowParameter().getCustomParam("hisPageType"));
        // a new bill is left as it is
        t.run("close", "op new");
        // For a new bill, the caption and the hisPageType parameter stay null and the status is
        // ADDNEW.
        FormShowParameter p = t.view().getFormShowParameter();
        assertEquals(OperationStatus.ADDNEW, t.view().getStatus());
        assertNull(p.getCaption());
        assertNull(p.getCustomParam("hisPageType"));
    }

    @Test
    void historyListCaptionNamesEntityAndRowNameOrNumber() {
        TestShell t = OrgTreeListTest.opened("example_hislist");
        // A row with a name gets the entity name and that name as its caption.
        assertTrue(t.run("openrow 2", "show").contains("\"组织数据 - A1数据\" status EDIT"));
        // the row without a name: its number
        assertTrue(t.run("close", "openrow 4", "show").contains("\"组织数据 - D-C\""));
    }
}
