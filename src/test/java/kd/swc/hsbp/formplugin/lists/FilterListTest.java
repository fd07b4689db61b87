/*
 * Tests list filters against org permissions, the hidden filter panel of a related list, and a
 * dynamic list that takes its entity from a parameter. Each test opens a list through
 * OrgTreeListTest.opened, so user 1 and the lists sample data are in place. The F7 dialogs are
 * checked through the ids of the rows they list.
 */
package kd.swc.hsbp.formplugin.lists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;
import kd.bos.mvc.list.ListView;
import kd.swc.hsbp.formplugin.web.dynamiclist.SWCEntityTypeBillList;
import standin.Store;
import standin.TestShell;

/** Filter permissions, the hidden filter panel, the dynamic list. */
class FilterListTest {

    /**
     * Returns the id of each row in the current list view, in list order, so the F7 dialog's rows
     * can be compared as a string.
     */
    static List<Long> rows(TestShell t) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : ((ListView) t.view()).getListRows()) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    @Test
    void filtersOfferTheAppsGroupsAndThePermittedOrgs() {
        // Starts as user 1 with the lists sample data loaded.
        TestShell t = OrgTreeListTest.opened("example_permlist");
        String out = t.run("filter empgroup", "show");
        assertTrue(out.contains("filter empgroup choices: [201 华东员工组, 202 华南员工组]"), out);
        // The F7 of the group filter lists the same two groups the filter offered as choices.
        t.run("filter empgroup f7");
        assertEquals("[201, 202]", rows(t).toString());
        t.run("close", "filter org f7");
        // The org F7 lists only one org.
        assertEquals("[100001]", rows(t).toString());
        // a referenced entity with a main org: its rows of the permitted orgs
        t.run("close", "filter payitem f7");
        assertEquals("[301]", rows(t).toString());
    }

    @Test
    void filterRulesWithoutGrantsAndWithAllOrgs() {
        TestShell t = OrgTreeListTest.opened("example_permlist");
        // User 2 holds no grant in the sample data, so the org F7 lists nothing and the group
        // filter offers no choice.
        t.run("user 2", "filter org f7");
        assertEquals("[]", rows(t).toString());
        assertTrue(t.run("close", "filter empgroup", "show").contains("filter empgroup choices: []"));
        // a grant on all orgs adds no filter
        Store.get().save(Store.fromJson(Store.typeOf("standin_permgrant"),
                JSON.parseObject("{\"user\":2,\"entity\":\"example_orgbill\"}")));
        // Once the grant without an org is saved, the same F7 lists all three orgs.
        t.run("filter org f7");
        assertEquals("[100000, 100001, 100002]", rows(t).toString());
        // Switches the shell back to user 1 after the test.
        t.run("user 1");
    }

    @Test
    void relatedListHidesItsFilterPanel() {
        TestShell t = OrgTreeListTest.opened("example_relatelist");
        // show prints the panel's visibility; the filter command then fails because the panel is
        // hidden.
        String out = t.run("show", "filter org");
        assertTrue(out.contains("visible: filtercontainerap=false") && out.contains("visible: fastsearchgridview=false"), out);
        assertTrue(out.contains("error: the filter panel is hidden"), out);
    }

    @Test
    void dynamicListShowsTheRowsOfItsBillForm() {
        // billFormId chooses the entity whose rows the dynamic list shows, here the two pay items.
        TestShell t = OrgTreeListTest.opened("example_dynlist billFormId=example_payitem");
        assertEquals("[301, 302]", rows(t).toString());
        ListView view = (ListView) t.view();
        Object control = view.getControl("billlistap");
        // The list control is the dynamic list type, and both the list entity and the model's
        // entity are the bill form's.
        assertTrue(control instanceof SWCEntityTypeBillList);
        assertEquals("example_payitem", view.getListEntityType().getName());
        assertEquals("example_payitem", view.getModel().getDataEntityType().getName());
        // The same control object is the first item of the root container, so it was placed in the
        // form rather than only registered.
        assertSame(control, ((Container) view.getRootControl()).getItems().get(0));
    }
}
