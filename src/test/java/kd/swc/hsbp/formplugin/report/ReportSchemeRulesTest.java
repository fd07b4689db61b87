/*
 * Checks the rules that a display scheme's column rows must keep. It covers the save checks on
 * secondary headers and display names, how freezing and row moves keep the frozen rows as one
 * leading block, the 1 to 500 bounds of the move-to dialog, and renumbering in the sort dialog.
 * Each test builds four columns with fourColumns on top of ReportSchemeTest.opened. It reads the
 * unsaved rows through rows and the persisted scheme through Store and id, so the assertions can
 * tell a refused save from an accepted one.
 */
package kd.swc.hsbp.formplugin.report;

import static kd.swc.hsbp.formplugin.report.ReportSchemeTest.FORM;
import static kd.swc.hsbp.formplugin.report.ReportSchemeTest.id;
import static kd.swc.hsbp.formplugin.report.ReportSchemeTest.opened;
import static kd.swc.hsbp.formplugin.report.ReportSchemeTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;
import standin.TestShell;

/** The rules of the report display schemes: save checks, freeze and move rules, a single default scheme. */
class ReportSchemeRulesTest {

    /** 方案一 with the columns 姓名, 工号, 部门, 应发工资. */
    private static TestShell fourColumns() {
        TestShell t = opened();
        // The default empname row saved by opened is already present, so these three fields make
        // four rows at indexes 0 to 3 in the order empname, empnumber, dept, salary.
        t.run("check treeviewap empnumber,dept,salary", "op do_addcolumn");
        return t;
    }

    /**
     * Renders each row's freeze flag in entry order, so "FFF-" means rows 0 to 2 are frozen and
     * row 3 is not.
     */
    private static String frozen(TestShell t) {
        StringBuilder sb = new StringBuilder();
        for (kd.bos.dataentity.entity.DynamicObject row : rows(t)) {
            sb.append(row.getBoolean("freeze") ? 'F' : '-');
        }
        return sb.toString();
    }

    @Test
    void saveRefusesSplitSecondaryHeadersAndDuplicateDisplayNames() {
        TestShell t = fourColumns();
        // Headers A, B, A on rows 1 to 3 split A into two runs, so the save is refused with the
        // non-contiguous header tip.
        t.run("set secondaryheader A 1", "set secondaryheader B 2", "set secondaryheader A 3", "op save");
        assertTrue(t.view().getRecords().contains("tip: 相同二级表头数据排列不连续。"));
        // The stored scheme still holds only the single default row from opened, so size minus one
        // is zero and the refused save stored nothing.
        assertEquals(0, Store.get().load(FORM, id("方案一")).getDynamicObjectCollection("entryentity").size() - 1);
        // Setting row 3 to B makes the headers A, B, B contiguous, so this save is refused only
        // because row 2 now repeats row 0's display name.
        t.run("set secondaryheader B 3", "set displayname 姓名 2", "op save");
        assertTrue(t.view().getRecords().contains("tip: 显示名称[姓名]重复。"));
        // frozen columns are left out of the header check: A frozen between two B is fine
        t.run("set displayname 部门 2", "set secondaryheader A 1", "set secondaryheader B 2", "set secondaryheader B 3",
                "set freeze true 1", "op save");
        // All four rows reach the store only once this save passes.
        assertEquals(4, Store.get().load(FORM, id("方案一")).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void freezeKeepsTheFrozenBlockFirstAndClearsItsHeaders() {
        TestShell t = fourColumns();
        // Freezing row 2 also freezes rows 0 and 1 before it, and the header just set on row 1 is
        // cleared.
        t.run("set secondaryheader A 1", "set freeze true 2");
        assertEquals("FFF-", frozen(t));
        assertNull(rows(t).get(1).get("secondaryheader"));
        // A header on a frozen row is rejected, and the shell answers with an error line.
        assertTrue(t.run("set secondaryheader B 0").startsWith("error:"));
        // Unfreezing row 1 also unfreezes row 2 behind it, so only row 0 stays frozen.
        t.run("set freeze false 1");
        assertEquals("F---", frozen(t));
        // moving an unfrozen row up into the block freezes it; moving the last frozen row down unfreezes it
        t.run("set freeze true 1", "select entryentity 3", "item advcontoolbarap lblmoveup", "item advcontoolbarap lblmoveup");
        assertEquals("FFF-", frozen(t));
        assertEquals("salary", rows(t).get(1).getString("fieldvalue"));
        // Row 2 is the last frozen row, so moving it down to index 3 unfreezes it and leaves
        // "FF--".
        t.run("select entryentity 2", "item advcontoolbarap lblmovedown");
        assertEquals("FF--", frozen(t));
        t.run("select entryentity 0", "item advcontoolbarap lblmoveup");
        assertTrue(t.view().getRecords().contains("tip: 已到达顶部。"));
    }

    @Test
    void moveToAcceptsRowsOneToFiveHundredAndClampsToTheLastRow() {
        TestShell t = fourColumns();
        // With no row selected, move-to only records the tip asking for one row.
        t.run("item advcontoolbarap lblmoveto");
        assertTrue(t.view().getRecords().contains("tip: 请选择一条数据。"));
        // Both 0 and 501 fall outside 1 to 500, so the dialog hsbp_rptdisplaymove stays open and
        // the range tip is recorded twice.
        t.run("select entryentity 0", "item advcontoolbarap lblmoveto", "set rownumber 0", "click btnok",
                "set rownumber 501", "click btnok");
        assertEquals("hsbp_rptdisplaymove", t.view().getFormShowParameter().getFormId());
        assertEquals(2, t.view().getRecords().stream().filter(r -> r.contains("数值范围为1至500")).count());
        // 500 is past the four rows, so row 0 (empname, the default column) lands at the last
        // index 3 with seq 4.
        t.run("set rownumber 500", "click btnok");
        DynamicObjectCollection rows = rows(t);
        assertEquals("empname", rows.get(3).getString("fieldvalue"));
        assertEquals("1", rows.get(3).getString("isdefault"));
        assertEquals(4, rows.get(3).getInt("seq"));
    }

    @Test
    void sortDialogRenumbersAfterRemoveAndReopensWithTheChosenColumns() {
        TestShell t = fourColumns();
        // The tree root is checked along with four fields, yet only four sort rows are added.
        t.run("item advcontoolbarap lblsort", "check treeviewap root,empname,empnumber,dept,salary", "click btn_add");
        assertEquals(4, rows(t).size());
        // Removing rows 0 and 2 (empname and dept) leaves empnumber and salary, renumbered to sort
        // 1 and 2 without gaps.
        t.run("select entryentity 0,2", "click btn_remove");
        assertEquals("empnumber:1 salary:2", rows(t).get(0).getString("fieldvalue") + ":" + rows(t).get(0).getInt("sort") + " "
                + rows(t).get(1).getString("fieldvalue") + ":" + rows(t).get(1).getInt("sort"));
        // After confirming, reopening the dialog shows the two kept columns, and adding empname
        // appends a third.
        t.run("click btn_confirm", "item advcontoolbarap lblsort");
        assertEquals(2, rows(t).size());
        t.run("check treeviewap empname", "click btn_add");
        assertEquals(3, rows(t).size());
    }
}
