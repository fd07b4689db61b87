/*
 * Turns an entry grid's form layout into a tree of EntryColumnContainer nodes, with groups holding
 * children and columns as leaves, and offers operations on that tree. The tree can be pruned by
 * the ignore-import or ignore-export flags in field features. Groups left empty by pruning are
 * removed along with it. Its depth gives the number of header rows ListExporter writes, and its
 * leaves in order give a key-to-caption map.
 */
package kd.swc.hsbp.business.export;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.IFormView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 分录导入导出的列信息处理
 */
public class SWCExportEntryHelper {

    /**
     * 字段特性（FieldProp.getFeatures()，逗号分隔）中的标记：
     * ignoreimport 表示该字段不出现在导入模板中，ignoreexport 表示该字段不导出
     */
    public static final String FEATURE_IGNORE_IMPORT = "ignoreimport";

    public static final String FEATURE_IGNORE_EXPORT = "ignoreexport";

    private SWCExportEntryHelper() {
    }

    /**
     * 读取页面上分录表格的列树（含列分组），顺序与表格一致；设计时隐藏的列不在其中
     *
     * @param view 分录所在页面
     * @param entryKey 分录标识
     */
    public static EntryColumnWrapper readEntryColumnInfo(IFormView view, String entryKey) {
        // Loads the runtime form metadata by the page's form number, then finds the EntryAp whose
        // key is entryKey. When the metadata or the entry is not found, the wrapper comes back
        // without containers being set. The entry's entity type, which may be null, is used only
        // to fill in missing captions.
        EntryColumnWrapper wrapper = new EntryColumnWrapper(entryKey);
        String formId = view.getFormShowParameter().getFormId();
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(
                MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        EntryAp entryAp = formMetadata == null ? null : findEntryAp(formMetadata, entryKey);
        if (entryAp == null) {
            return wrapper;
        }
        EntityType entryType = view.getModel().getDataEntityType().getAllEntities().get(entryKey);
        wrapper.setContainers(readContainers(entryAp.getItems(), entryType));
        return wrapper;
    }

    /**
     * 表头行数，即列分组的层数；没有分组时为1
     */
    public static int calcSheetHeadHeight(List<EntryColumnContainer> containers) {
        // Each level adds one row. [A, G{B, H{C}}] gives A = 1, H = 1 + 1 = 2 and G = 1 + 2 = 3,
        // so the result is 3. A null or empty list gives 0, and a group with no children counts as
        // 1.
        int height = 0;
        if (containers == null) {
            return height;
        }
        for (EntryColumnContainer container : containers) {
            int current = 1;
            if (container.getType() == EntryColumnContainer.TYPE_GROUP) {
                current += calcSheetHeadHeight(container.getChild());
            }
            height = Math.max(height, current);
        }
        return height;
    }

    /**
     * 按字段特性找出导入模板（forImport 为 true）或导出时要去掉的字段
     */
    public static Set<String> getIgnoreColumnByFeatures(DataEntityPropertyCollection properties, boolean forImport) {
        // Features are split on commas, trimmed and compared ignoring case, so "other,
        // IgnoreExport" matches the export flag. Only FieldProp properties are checked, and the
        // returned set holds property names.
        Set<String> ignoreSet = new HashSet<>(16);
        String flag = forImport ? FEATURE_IGNORE_IMPORT : FEATURE_IGNORE_EXPORT;
        for (IDataEntityProperty property : properties) {
            if (!(property instanceof FieldProp)) {
                continue;
            }
            String features = ((FieldProp) property).getFeatures();
            if (SWCStringUtils.isEmpty(features)) {
                continue;
            }
            for (String feature : features.split(",")) {
                if (flag.equalsIgnoreCase(feature.trim())) {
                    ignoreSet.add(property.getName());
                    break;
                }
            }
        }
        return ignoreSet;
    }

    /**
     * 去掉要忽略的列，去掉后没有列的分组也一并去掉
     */
    public static void removeIgnoreColumn(List<EntryColumnContainer> containers, Set<String> ignoreSet) {
        // Edits the given lists in place through their iterators, so the lists must be modifiable.
        // Children are pruned first, then any group left with no children is removed, including
        // groups that had none to begin with. A null or empty ignore set returns at once, so empty
        // groups stay in that case.
        if (containers == null || ignoreSet == null || ignoreSet.isEmpty()) {
            return;
        }
        Iterator<EntryColumnContainer> iterator = containers.iterator();
        while (iterator.hasNext()) {
            EntryColumnContainer container = iterator.next();
            if (container.getType() == EntryColumnContainer.TYPE_GROUP) {
                removeIgnoreColumn(container.getChild(), ignoreSet);
                if (container.getChild() == null || container.getChild().isEmpty()) {
                    iterator.remove();
                }
            } else if (ignoreSet.contains(container.getKey())) {
                iterator.remove();
            }
        }
    }

    /**
     * 列标识 -> 列标题，按列顺序
     */
    public static Map<String, KeyValue> getEntryFieldCaptions(List<EntryColumnContainer> containers) {
        // The LinkedHashMap keeps column order. If a key repeats, the later caption replaces the
        // earlier one but the key keeps its first position. Groups contribute no entries.
        Map<String, KeyValue> captions = new LinkedHashMap<>(16);
        collectCaptions(containers, captions);
        return captions;
    }

    private static void collectCaptions(List<EntryColumnContainer> containers, Map<String, KeyValue> captions) {
        if (containers == null) {
            return;
        }
        for (EntryColumnContainer container : containers) {
            if (container.getType() == EntryColumnContainer.TYPE_GROUP) {
                collectCaptions(container.getChild(), captions);
            } else {
                captions.put(container.getKey(), new KeyValue(container.getKey(), container.getCaption()));
            }
        }
    }

    /**
     * Matches on both the EntryAp type and the key, so another control with the same key is
     * skipped.
     */
    private static EntryAp findEntryAp(FormMetadata formMetadata, String entryKey) {
        for (ControlAp<?> item : formMetadata.getItems()) {
            if (item instanceof EntryAp && entryKey.equals(item.getKey())) {
                return (EntryAp) item;
            }
        }
        return null;
    }

    /**
     * Walks the layout recursively. A hidden group is skipped together with all its columns, and
     * items that are neither groups nor fields are ignored. A column caption comes from the layout
     * name, then from the entity property's display name, then from the key.
     */
    private static List<EntryColumnContainer> readContainers(List<ControlAp<?>> items, EntityType entryType) {
        List<EntryColumnContainer> containers = new ArrayList<>(items.size());
        for (ControlAp<?> item : items) {
            // 设计时隐藏的列不导入导出
            if (Boolean.TRUE.equals(item.getSetting("hidden"))) {
                continue;
            }
            if (item instanceof EntryFieldGroupAp) {
                EntryColumnContainer group = new EntryColumnContainer(item.getKey(),
                        getCaption(item.getName(), item.getKey()), EntryColumnContainer.TYPE_GROUP);
                group.setChild(readContainers(((EntryFieldGroupAp) item).getItems(), entryType));
                containers.add(group);
            } else if (item instanceof EntryFieldAp) {
                String key = item.getKey();
                LocaleString name = item.getName();
                if ((name == null || SWCStringUtils.isEmpty(name.toString())) && entryType != null
                        && entryType.getProperty(key) != null) {
                    name = entryType.getProperty(key).getDisplayName();
                }
                containers.add(new EntryColumnContainer(key, getCaption(name, key), EntryColumnContainer.TYPE_COLUMN));
            }
        }
        return containers;
    }

    /**
     * A null name, or one whose text is empty, falls back to the key.
     */
    private static String getCaption(LocaleString name, String key) {
        return name == null || SWCStringUtils.isEmpty(name.toString()) ? key : name.toString();
    }
}
