/*
 * Exercises the history-model block: its edit page in history mode, its plain and history lists,
 * and the modify-after-audit flow. The flow runs through the file detail page and ends by querying
 * the store for the saved versions. The page and list tests compare one open with history
 * parameters against a plain open of the same form. The flow test also switches the user to check
 * that saving released the edit lock.
 */
package kd.swc.hsbp.formplugin.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;
import standin.TestShell;

/** The history-model edit page, list and block. */
class HisBlockTest {

    @Test
    void historyPageLocksOrgAndNumberAndInsertCopiesTheDates() {
        TestShell shell = new TestShell();
        // The history parameters ask for the insert page of record 2002, which locks fields and
        // copies that record's dates into the new data.
        String out = shell.run("load example/data/file.json",
                "open example_hisblock hisPageType=his his_action=open_insert_data_page currentDataId=2002", "show",
                "set number H002");
        assertTrue(out.contains("control createorg: enable=false") && out.contains("control number: enable=false"), out);
        // The two date fields must be printed on consecutive lines, with the newline and two-space
        // indent the shell uses between fields.
        assertTrue(out.contains("bsed = 2025-01-01\n  bsled = 2999-12-31"), out);
        // Setting a locked field through the shell is rejected, not ignored.
        assertTrue(out.contains("error: field number is disabled or hidden"), out);
        // A plain open of the same form: no locked field, no copied dates and no error from the
        // same set command.
        out = shell.run("open example_hisblock", "show", "set number H002");
        assertFalse(out.contains("enable=false") || out.contains("bsed") || out.contains("error"), out);
    }

    @Test
    void historyListShowsEveryVersionDropsReviseAndIsmodifyAndDeletesOnlyHistory() {
        TestShell shell = new TestShell();
        // the plain list shows the current version only
        String out = shell.run("load example/data/file.json", "open example_hisblock_list", "show");
        // In the plain list the operate column holds both revise and deletehis, and only one row
        // is listed.
        assertTrue(out.contains("hisversion, ismodify, listoperatecol[revise, deletehis]") && out.contains("list rows: 1"), out);
        out = shell.run("open example_hisblock_list hisPageType=his", "show");
        // The history list drops ismodify and revise, keeps deletehis, and lists both versions.
        assertTrue(out.contains("hisversion, listoperatecol[deletehis]") && out.contains("list rows: 2"), out);
        // The two deletes run in turn: one is refused with the notification, the other removes its
        // row, leaving one row and no selection in the printed state.
        out = shell.run("select billlistap 1", "op deletehis", "select billlistap 0", "op deletehis", "show");
        assertTrue(out.contains("error notification: 只能删除历史版本。"), out);
        assertTrue(out.contains("list rows: 1") && !out.contains("selected:"), out);
    }

    @Test
    void modifyAfterAuditThenSaveAfterAuditReloadsTheNewVersion() {
        TestShell shell = new TestShell();
        // Starting the modify and then cancelling it must bring the toolbar back: save hidden
        // again, modify shown.
        String out = shell.run("load example/data/file.json", "open example_filedetail key_custom_param_fileid=1002",
                "in hisflex op modifyafteraudit", "in hisflex item advtoolbar advbar_cancelafteraudit", "in hisflex show");
        assertTrue(out.contains("visible: advbar_saveafteraudit=false") && out.contains("visible: advbar_modifyafteraudit=true"), out);
        // The second round modifies, changes amount to 7000 and saves, after which the panel must
        // be back in VIEW status.
        out = shell.run("in hisflex op modifyafteraudit", "in hisflex set amount 7000", "in hisflex op saveafteraudit",
                "in hisflex show");
        assertTrue(out.contains("success: 保存成功") && out.contains("amount = 7000") && out.contains("status VIEW"), out);
        // All records whose boid is 2002 are the versions of that block; after one save there are
        // three.
        DynamicObject[] versions = Store.get().query("example_hisblock", new QFilter("boid", "=", 2002L)).toArray(new DynamicObject[0]);
        assertEquals(3, versions.length);
        // Record 2002 itself is kept with datastatus "-2".
        assertEquals("-2", Store.get().load("example_hisblock", 2002L).getString("datastatus"));
        // The panel must now show the id of the last queried version, so the reload went to the
        // new record and not to 2002.
        assertTrue(out.contains("id = " + versions[2].getPkValue()), out);
        // the lock went with the save: another user can change the new version
        assertTrue(shell.run("user 2", "in hisflex op modifyafteraudit", "in hisflex show").contains("status EDIT"));
    }
}
