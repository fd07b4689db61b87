/*
 * Tests the org-tree lists: clicking a tree node filters the rows by that org, with or without its
 * sub-orgs, within the orgs the user may view. Other tests cover the tree rebuilt with disabled
 * orgs, and an org F7 used as a lookup that fills the caller's field. Lists are opened through
 * opened(), which other list tests reuse. Rows are read back as their number field, and the tree
 * as the root's id and its direct children's ids.
 */
package kd.swc.hsbp.formplugin.lists;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.list.ListView;
import standin.TestShell;

/** Org tree lists over 集团(100000) > A(101) > A1(102), B(103), C(104, disabled); user 1 may view 集团, A, A1 on example_orgbill. */
class OrgTreeListTest {

    /**
     * Switches to user 1, loads the lists data and opens the given list command, which may carry
     * parameters after the form id.
     */
    static TestShell opened(String list) {
        TestShell t = new TestShell();
        t.run("user 1", "load example/data/lists.json", "open " + list);
        return t;
    }

    /**
     * Runs the given commands, then returns the number of each row in the current list view, in
     * list order.
     */
    static List<String> rows(TestShell t, String... lines) {
        t.run(lines);
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : ((ListView) t.view()).getListRows()) {
            numbers.add(row.getString("number"));
        }
        return numbers;
    }

    @Test
    void clickedOrgListsItsRowsAndItsSubOrgs() {
        TestShell t = opened("example_orgtreelist");
        // Node 101 lists its own row and its sub-org A1's row; node 103 only B's row.
        assertEquals("[D-A, D-A1]", rows(t, "node treeview 101").toString());
        assertEquals("[D-B]", rows(t, "node treeview 103").toString());
        // The root node lists rows of all its sub-orgs, five in total.
        assertEquals(5, rows(t, "node treeview 100000").size());
    }

    @Test
    void nodeFilterWithAndWithoutSubOrgsWithinPermittedOrgs(@TempDir Path dir) throws IOException {
        // B1 under B holds A's number 0101 in its own (01020101); it is no sub-org of A
        Path b1 = Files.write(dir.resolve("b1.json"), ("{\"hbp_adminorg\": [{\"id\": 105, \"number\": \"01020101\"}],"
                + " \"hbp_orgteamstruct\": [{\"orgteam\": 105, \"orgteamhisid\": 105, \"structlongnumber\": \"01!0102!01020101\","
                + " \"structproject\": 1, \"datastatus\": \"1\"}], \"example_orgbill\": [{\"id\": 1006, \"number\": \"D-B1\","
                + " \"adminorg\": 105}], \"standin_permgrant\": [{\"user\": 1, \"entity\": \"example_orgbill\","
                + " \"permitem\": \"47150e89000000ac\", \"dimtype\": \"hbp_adminorg\", \"org\": 105}]}").getBytes(StandardCharsets.UTF_8));
        // A new shell without opened(), so both data files load before the list opens.
        TestShell t = new TestShell();
        t.run("load example/data/lists.json", "load " + b1);
        assertEquals("[D-A, D-A1]", rows(t, "open example_orgtreenewlist", "node treeview 101").toString());
        // Turning off chkincludechild leaves only the clicked org's own row.
        assertEquals("[D-A]", rows(t, "set chkincludechild false").toString());
        // no grant on B: its rows stay hidden
        assertEquals("[]", rows(t, "node treeview 103").toString());
        // Without sub-orgs, the root node lists only its own row.
        assertEquals("[D-G]", rows(t, "node treeview 100000").toString());
        // the whole group with sub-orgs: the code leaves the rows to the list's permission on the granted orgs
        assertEquals("[D-G, D-A, D-A1, D-B1]", rows(t, "set chkincludechild true").toString());
    }

    @Test
    void showDisabledRebuildsTheTree() {
        // listPermProKey=id is passed with the F7 open.
        TestShell t = opened("example_orgtreef7 listPermProKey=id");
        // The tree lists the root and only its enabled children; the disabled org 104 is missing,
        // and clicking it lists nothing.
        assertEquals("[100000, 101, 103]", children(t));
        assertEquals("[]", rows(t, "node treeview 104").toString());
        t.run("set isshowdisabled true");
        assertEquals("[100000, 101, 103, 104]", children(t));
        // With disabled orgs shown, 104 appears in the tree and its node lists its row.
        assertEquals("[0103]", rows(t, "node treeview 104").toString());
        assertEquals(Boolean.TRUE, t.view().getVisible("isshowdisabled"));
    }

    @Test
    void theOrgF7AsALookupListsTheOrgsPermittedOnTheCallerAndFillsItsField() {
        // The caller is the org bill 1004, opened as the current form.
        TestShell t = opened("example_orgbill pkId=1004");
        // The F7 is opened as a lookup on the adminorg field, with the current form as its parent.
        String f7 = "open example_orgtreef7 lookUp=true listPermProKey=id f7PropKey=adminorg parent=current";
        // Only orgs permitted for user 1 are listed; org B lists nothing.
        assertEquals("[01, 0101, 010101]", rows(t, f7).toString());
        assertEquals("[]", rows(t, "node treeview 103").toString());
        t.run("node treeview 101", "select billlistap 1", "click btnok");
        // Choosing row 1 under node 101 and confirming closes the F7 and writes org 102 into the
        // caller's adminorg field.
        assertEquals(102L, ((DynamicObject) t.view().getModel().getValue("adminorg")).getPkValue());
    }

    /** The ids of the shown tree's root and of its children. */
    static String children(TestShell t) {
        // The first node is the tree's root; only its direct children are collected.
        TreeNode root = ((TreeView) t.view().getControl("treeview")).getNodes().get(0);
        List<String> ids = new ArrayList<>();
        ids.add(root.getId());
        for (TreeNode child : root.getChildren()) {
            ids.add(child.getId());
        }
        return ids.toString();
    }
}
