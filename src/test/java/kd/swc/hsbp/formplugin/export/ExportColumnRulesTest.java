package kd.swc.hsbp.formplugin.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.FieldProp;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import standin.Meta;

class ExportColumnRulesTest {

    @Test
    void eachDirectionIgnoresTheFieldsCarryingItsOwnFeature() {
        DataEntityPropertyCollection props = new DataEntityPropertyCollection();
        props.add(field("a", " IgnoreExport ,x"));
        props.add(field("b", "ignoreimport"));
        props.add(field("c", "ignoreexports"));
        props.add(field("d", null));
        props.add(Meta.prop("e", "long"));
        assertEquals(Collections.singleton("a"), SWCExportEntryHelper.getIgnoreColumnByFeatures(props, false));
        assertEquals(Collections.singleton("b"), SWCExportEntryHelper.getIgnoreColumnByFeatures(props, true));
    }

    @Test
    void headHeightFollowsTheGroupDepthAndShrinksWhenIgnoredColumnsEmptyAGroup() {
        List<EntryColumnContainer> columns = new ArrayList<>(Arrays.asList(
                group("g1", group("g2", column("x")), column("y")), column("z")));
        assertEquals(3, SWCExportEntryHelper.calcSheetHeadHeight(columns));
        assertEquals(0, SWCExportEntryHelper.calcSheetHeadHeight(new ArrayList<>()));

        SWCExportEntryHelper.removeIgnoreColumn(columns, new HashSet<>(Arrays.asList("x")));
        assertEquals(2, SWCExportEntryHelper.calcSheetHeadHeight(columns));
        assertEquals(1, columns.get(0).getChild().size());

        SWCExportEntryHelper.removeIgnoreColumn(columns, new HashSet<>(Arrays.asList("y")));
        assertEquals(1, columns.size());
        assertEquals("z", columns.get(0).getKey());
        assertEquals(1, SWCExportEntryHelper.calcSheetHeadHeight(columns));
    }

    private static FieldProp field(String name, String features) {
        FieldProp prop = (FieldProp) Meta.prop(name, "text");
        prop.setFeatures(features);
        return prop;
    }

    private static EntryColumnContainer column(String key) {
        return new EntryColumnContainer(key, key, EntryColumnContainer.TYPE_COLUMN);
    }

    private static EntryColumnContainer group(String key, EntryColumnContainer... child) {
        EntryColumnContainer group = new EntryColumnContainer(key, key, EntryColumnContainer.TYPE_GROUP);
        group.setChild(new ArrayList<>(Arrays.asList(child)));
        return group;
    }
}
