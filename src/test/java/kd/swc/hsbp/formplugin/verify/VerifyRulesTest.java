/*
 * Checks the finer rules of the verification bill example_verifybill. It covers which edits the
 * exit guard counts as changes and which bills ask at all, when a card's fields can be edited, and
 * how card values and fields are built from stored rows. Tests start from VerifyTest.granted;
 * extra records are written straight into the store through save before the bill opens.
 */
package kd.swc.hsbp.formplugin.verify;

import static kd.swc.hsbp.formplugin.verify.VerifyTest.SALARY;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.mvc.form.FormView;
import standin.Store;
import standin.TestShell;

class VerifyRulesTest {

    /**
     * Builds a record of the entity's store type from a JSON text and saves it; the texts below
     * use single quotes, which fastjson's parser accepts.
     */
    private static void save(String entity, String json) {
        Store.get().save(Store.fromJson(Store.typeOf(entity), JSON.parseObject(json)));
    }

    @Test
    void anIgnoredFieldIsNoChangeAndOnlyBillsInStatusAOrGAsk() {
        TestShell shell = VerifyTest.granted();
        // An edit to remark alone lets the bill close without a prompt, so remark is not counted
        // as a change.
        shell.run("open example_verifybill pkId=9001", "set remark 备注一");
        FormView bill = shell.view();
        shell.run("close");
        assertTrue(bill.isClosed());

        // With name edited as well, the guard lists only 名称.
        String out = shell.run("open example_verifybill pkId=9001", "set remark 备注二", "set name 新名称", "close", "show");
        assertTrue(out.contains("将丢失这些更改内容。 | 名称 (Yes="), out);

        // Bill 9002 closes without asking even after a name edit.
        shell.run("open example_verifybill pkId=9002", "set name 新名称");
        bill = shell.view();
        shell.run("close");
        assertTrue(bill.isClosed());
    }

    @Test
    void cardsAreEditableOnlyWhenTheBillIsAuditStatusAAndNotViewed() {
        TestShell shell = VerifyTest.granted();
        String locked = "error: field salary is locked";
        // Salary is locked when 9001 opens in VIEW status and when 9002 opens; it is editable only
        // for 9001 opened normally.
        assertTrue(shell.run("open example_verifybill pkId=9001 status=VIEW", "in " + SALARY + " set salary 1").startsWith(locked));
        assertTrue(shell.run("open example_verifybill pkId=9002", "in " + SALARY + " set salary 1").startsWith(locked));
        assertFalse(shell.run("open example_verifybill pkId=9001", "in " + SALARY + " set salary 1").contains("error"));
    }

    @Test
    void valuesFollowGroupIndexUnsupportedExtensionFieldsAreLeftOutAndNoRowsHideTheRoot() {
        TestShell shell = VerifyTest.granted();
        // Trigger 3003 declares only an attachment-type extension field.
        save("hsbs_triggercolla", "{'id':3003,'entityobject':'example_empsalary','exeparamentryentity':"
                + "[{'pfieldkey':'ext_file','pfieldname':'附件','pfieldtype':'attachment'}]}");
        // Two salary values sit in group indexes 1 and 0; the card shows 12000 from group 0, and
        // the attachment extension field is left out of the items.
        save("example_verifybill", "{'id':9003,'billstatus':'A','auditstatus':'A','entryentity':[{'triggercolla':3003,"
                + "'bizapp':2001,'bizobject':'example_empsalary','cardtype':'1','subentryentity':["
                + "{'fieldnumber':'salary','fieldvalue':'15000','groupindex':1},"
                + "{'fieldnumber':'salary','fieldvalue':'12000','groupindex':0},"
                + "{'fieldnumber':'EXAMPLE_EMPSALARY.ext.file','fieldvalue':'a.pdf','groupindex':0}]}]}");
        // A bill with no entry rows hides rootcontainer and opens no card.
        save("example_verifybill", "{'id':9004,'billstatus':'A','auditstatus':'A'}");
        shell.run("open example_verifybill pkId=9003");
        String out = shell.run("in " + SALARY + " show");
        assertTrue(out.contains("control fieldsetpanelap: items=[salary]\n"), out);
        assertTrue(out.contains("salary = 12000"), out);

        out = shell.run("open example_verifybill pkId=9004", "show");
        assertTrue(out.contains("visible: rootcontainer=false"), out);
        assertFalse(out.contains("opened:"), out);
    }
}
