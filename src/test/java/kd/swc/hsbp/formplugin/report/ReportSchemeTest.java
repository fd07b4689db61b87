/*
 * Exercises the scheme form example_rptscheme end to end through TestShell command lines. It
 * covers the empty start, add, edit, copy, delete, import of a shared scheme, the unsaved-change
 * guard, column add, remove and search, freeze and move, the sort dialog, the single-default rule
 * and read-only viewing. The static helpers are shared with ReportSchemeRulesTest. opened and
 * withScheme build a new shell with saved schemes. names and id read the store directly, so
 * assertions check what was persisted rather than what the view holds. Every new TestShell clears
 * the store first, so tests never see each other's data.
 */
package kd.swc.hsbp.formplugin.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;
import standin.TestShell;

/** Report display schemes through the host shell, on the caller's scheme form example_rptscheme. */
class ReportSchemeTest {

    /**
     * Used both to open the form and as the entity that names and id query in the store.
     */
    static final String FORM = "example_rptscheme";

    /** Opens the scheme form on the example data (one shared scheme of another user) and adds 方案一, saved. */
    static TestShell opened() {
        // The new shell starts on an empty store, so the example data must be loaded before the
        // form opens.
        TestShell t = new TestShell();
        // reportformid ties the schemes to example_rpt; btnadd and btnok create 方案一, and op save
        // stores it.
        t.run("load example/data/report.json", "open " + FORM + " reportformid=example_rpt", "click btnadd",
                "set name 方案一", "click btnok", "op save");
        return t;
    }

    /**
     * Adds a second saved own scheme through flexadd after the first one from opened.
     */
    static TestShell withScheme(String name) {
        TestShell t = opened();
        t.run("click flexadd", "set name " + name, "click btnok", "op save");
        return t;
    }

    /**
     * Collects the names of stored schemes whose sharescheme flag is false, so shared schemes such
     * as the one in the example data never appear.
     */
    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : Store.get().query(FORM)) {
            if (!row.getBoolean("sharescheme")) {
                names.add(row.getString("name"));
            }
        }
        return names;
    }

    /**
     * Returns the id of the first non-shared stored scheme with this name, or 0 when none matches.
     */
    static long id(String name) {
        for (DynamicObject row : Store.get().query(FORM)) {
            if (name.equals(row.getString("name")) && !row.getBoolean("sharescheme")) {
                return row.getLong("id");
            }
        }
        return 0L;
    }

    /**
     * Reads the rows from the current view's model, so the result includes edits that are not yet
     * saved.
     */
    static DynamicObjectCollection rows(TestShell t) {
        return t.view().getModel().getEntryEntity("entryentity");
    }

    @Test
    void noSchemeAsksAddOrImportElseListsAndLoadsTheFirstWithItsDefaultColumn() {
        TestShell t = new TestShell();
        // With an empty store, opening shows the hsbp_rptconfirm prompt asking the user to add or
        // import a scheme.
        String out = t.run("open " + FORM + " reportformid=example_rpt", "show");
        assertTrue(out.contains("form hsbp_rptconfirm") && out.contains("请新建方案或者导入方案"), out);
        // The close is answered Yes, and the reopened form lists both schemes in the tree, loads
        // the first, and marks the empname column with isdefault "1".
        t.run("click btnadd", "set name 方案一", "click btnok", "op save", "click flexadd", "set name 方案二", "click btnok",
                "op save", "close", "answer Yes");
        out = t.run("open " + FORM + " reportformid=example_rpt", "show");
        assertTrue(out.contains("nodes=[" + id("方案一") + " 方案一, " + id("方案二") + " 方案二]"), out);
        assertEquals(id("方案一"), t.view().getModel().getDataEntity().getLong("id"));
        assertEquals("empname", rows(t).get(0).getString("fieldvalue"));
        assertEquals("1", rows(t).get(0).getString("isdefault"));
    }

    @Test
    void addRefusesAnEmptyAndADuplicateName() {
        TestShell t = opened();
        // The empty-name error may appear either in the output or as a recorded notification; the
        // duplicate name then gets its own tip.
        String out = t.run("click flexadd", "click btnok", "set name 方案一", "click btnok");
        assertTrue(out.contains("方案名称不能为空") || t.view().getRecords().contains("error notification: 方案名称不能为空。"));
        assertTrue(t.view().getRecords().contains("tip: 已存在相同名称的方案，请修改方案名称。"));
        t.run("set name 方案二", "click btnok");
        assertEquals("[方案一, 方案二]", names().toString());
        // After the add, the tree focuses the new scheme.
        assertTrue(t.run("show").contains("focus=" + id("方案二")));
    }

    @Test
    void editRenamesAndCopyProposesTheCopyName() {
        TestShell t = opened();
        // btnedit renames the saved scheme in the store, and the later save keeps a single record
        // named 方案甲.
        t.run("check treeviewap salary", "op do_addcolumn", "op save", "click btnedit", "set name 方案甲", "click btnok");
        assertEquals("[方案甲]", names().toString());
        t.run("set displayname 工资 1", "op save");
        assertEquals("[方案甲]", names().toString());
        assertTrue(t.run("show").contains(" 方案甲]"));
        // Copy proposes the current name with the (复制) suffix; confirming stores a copy with both
        // entry rows and switches the view to it.
        t.run("click btncopy");
        assertEquals("方案甲(复制)", t.view().getModel().getValue("name"));
        t.run("click btnok");
        DynamicObject copy = Store.get().load(FORM, id("方案甲(复制)"));
        assertEquals(2, copy.getDynamicObjectCollection("entryentity").size());
        assertEquals(copy.getPkValue(), t.view().getModel().getDataEntity().getPkValue());
    }

    @Test
    void deleteRefusesADefaultSchemeAndDeletesAPlainOne() {
        TestShell t = withScheme("方案二");
        // A scheme saved as default cannot be deleted, and the refusal is recorded as a tip.
        String out = t.run("set defaultscheme true", "op save", "click btndelete");
        assertTrue(t.view().getRecords().contains("tip: 该显示方案为默认方案或共享方案，不允许删除。"), out);
        // Selecting 方案一 in the tree and confirming the delete removes it and loads the remaining
        // 方案二.
        t.run("node schmtreeview " + id("方案一"), "click btndelete", "answer Yes");
        assertEquals("[方案二]", names().toString());
        assertEquals(id("方案二"), t.view().getModel().getDataEntity().getLong("id"));
        // A shared scheme is refused too, without asking for confirmation, so the refusal tip
        // appears twice in total.
        t.run("click flexadd", "set name 共享", "click btnok", "set sharescheme true", "op save", "click btndelete");
        assertNull(t.view().getPendingConfirm());
        assertEquals(2, t.view().getRecords().stream().filter(r -> r.contains("不允许删除")).count());
    }

    @Test
    void importCopiesTheSharedSchemeAndAsksForANewNameOnAClash() {
        TestShell t = opened();
        // The import list holds only the one shared scheme from the example data.
        String out = t.run("click btnimportscheme", "show");
        assertTrue(out.contains("list rows: 1") && out.contains("共享工资方案"), out);
        t.run("select billlistap 0", "click btnok");
        DynamicObject imported = Store.get().load(FORM, id("共享工资方案"));
        // The imported copy belongs to user 1, the user TestShell sets, and keeps the shared
        // scheme's two entry rows.
        assertEquals(1L, imported.getLong("creator"));
        assertEquals(2, imported.getDynamicObjectCollection("entryentity").size());
        // The second import clashes on the name; after Yes, the copy is named 共享二.
        out = t.run("click btnimportscheme", "select billlistap 0", "click btnok", "answer Yes", "set name 共享二", "click btnok");
        assertTrue(t.view().getRecords().stream().anyMatch(r -> r.contains("已存在名称为“共享工资方案”的方案")), out);
        assertEquals("[方案一, 共享工资方案, 共享二]", names().toString());
        // the guard's Yes before an import drops an unsaved new scheme, so a later close keeps the imported one
        opened().run("click flexadd", "set name 临时", "click btnok", "click btnimportscheme", "answer Yes",
                "select billlistap 0", "click btnok", "close", "answer Yes");
        // opened() built a new shell that cleared the store, so only its 方案一 and the imported
        // scheme remain.
        assertEquals("[方案一, 共享工资方案]", names().toString());
    }

    @Test
    void theGuardAsksNoKeepsEditingYesDropsOnlyANewScheme() {
        TestShell t = withScheme("方案二");
        long one = id("方案一");
        // With an edit pending, switching schemes asks first; No keeps the edit and stays on the
        // current scheme.
        t.run("set displayname 名称 0", "node schmtreeview " + one, "answer No");
        assertEquals("名称", rows(t).get(0).getString("displayname"));
        // Yes drops the edit and loads 方案一.
        t.run("node schmtreeview " + one, "answer Yes");
        assertEquals(one, t.view().getModel().getDataEntity().getLong("id"));
        // a new scheme deleted by the user leaves no "new" mark behind: switching never deletes a saved scheme
        t.run("click flexadd", "set name 临时", "click btnok", "click btndelete", "answer Yes",
                "node schmtreeview " + id("方案二"), "answer Yes");
        assertEquals("[方案一, 方案二]", names().toString());
        // closing with a new unsaved scheme: Cancel keeps it, Yes drops it
        t.run("click flexadd", "set name 临时", "click btnok", "close", "answer Cancel");
        // 临时 is already in the store after btnok, so Cancel leaves it listed and the later Yes
        // removes it.
        assertEquals("[方案一, 方案二, 临时]", names().toString());
        t.run("close", "answer Yes");
        assertEquals("[方案一, 方案二]", names().toString());
    }

    @Test
    void addRemoveAndSearchColumns() {
        TestShell t = opened();
        // Checking the group node grp_basic adds no row of its own: the default row plus two
        // fields makes three.
        t.run("check treeviewap grp_basic,empnumber,salary", "op do_addcolumn");
        assertEquals(3, rows(t).size());
        // The column search selects row 2, the salary column.
        t.run("search columnsearchap 工资");
        assertTrue(t.run("show").contains("control entryentity: selected=[2]"));
        // Only the focus after the second tree search is asserted.
        t.run("search treesearchap 工", "search treesearchap 工");
        assertTrue(t.run("show").contains("focus=salary"));
        // Only empnumber is removed; the default empname row stays and a tip is recorded.
        t.run("select entryentity 0,1", "op do_removecolumn");
        assertEquals(2, rows(t).size());
        assertTrue(t.view().getRecords().contains("tip: 默认显示字段不允许移除。"));
    }

    @Test
    void freezeMoveAndSortDialog() {
        TestShell t = opened();
        // Rows 0 and 1 are frozen, and moving salary to row 1 puts it at index 0 inside the frozen
        // block, while the row pushed to index 3 stays unfrozen.
        t.run("check treeviewap empnumber,dept,salary", "op do_addcolumn", "set freeze true 1",
                "select entryentity 3", "item advcontoolbarap lblmoveto", "set rownumber 1", "click btnok");
        assertEquals("salary", rows(t).get(0).getString("fieldvalue"));
        assertTrue(rows(t).get(0).getBoolean("freeze") && !rows(t).get(3).getBoolean("freeze"));
        // After the move, the rows are salary, empname, empnumber, dept; in the dialog, moving
        // salary above dept and confirming writes sort 1 to salary, 2 to dept and 0 to rows left
        // out of the sort.
        t.run("item advcontoolbarap lblsort", "check treeviewap dept,salary", "click btn_add", "select entryentity 1",
                "op moveentryup", "click btn_confirm");
        assertEquals(FORM, t.view().getFormShowParameter().getFormId());
        assertEquals(1, rows(t).get(0).getInt("sort"));
        assertEquals(2, rows(t).get(3).getInt("sort"));
        assertEquals(0, rows(t).get(1).getInt("sort"));
    }

    @Test
    void saveWithASecondDefaultAsksNoKeepsAndYesLeavesOneDefaultOfTheReportAndUser() {
        TestShell t = withScheme("方案二");
        // Saving a second default scheme for the same report and user asks before going on.
        t.run("set defaultscheme true", "op save", "node schmtreeview " + id("方案一"), "set defaultscheme true", "op save");
        assertNotNull(t.view().getPendingConfirm());
        // No cancels the save, so 方案一 is not default in the store.
        t.run("answer No");
        assertFalse(Store.get().load(FORM, id("方案一")).getBoolean("defaultscheme"));
        // Yes saves 方案一 as default and clears the flag on 方案二.
        t.run("op save", "answer Yes");
        assertTrue(Store.get().load(FORM, id("方案一")).getBoolean("defaultscheme"));
        assertFalse(Store.get().load(FORM, id("方案二")).getBoolean("defaultscheme"));
        // another report's default is left alone
        t.run("close", "open " + FORM + " reportformid=other_rpt", "click btnadd", "set name 方案三", "click btnok",
                "set defaultscheme true", "op save");
        // The default for other_rpt coexists with 方案一's default for example_rpt.
        assertTrue(Store.get().load(FORM, id("方案三")).getBoolean("defaultscheme"));
        assertTrue(Store.get().load(FORM, id("方案一")).getBoolean("defaultscheme"));
    }

    @Test
    void viewDetailOpensTheSchemeReadOnly() {
        TestShell t = opened();
        // viewdetail on list row 1 opens the scheme form in VIEW status.
        t.run("open example_rptschemelist", "select billlistap 1", "op viewdetail");
        assertEquals(FORM, t.view().getFormShowParameter().getFormId());
        assertEquals(OperationStatus.VIEW, t.view().getFormShowParameter().getStatus());
        assertEquals(id("方案一"), t.view().getModel().getDataEntity().getLong("id"));
        // An edit is refused in VIEW status, and no guard confirmation is left pending.
        assertTrue(t.run("set name x").startsWith("error:"));
        assertNull(t.view().getPendingConfirm());
    }
}
