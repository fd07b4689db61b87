// Stand-in for the host platform API: reads form and entity metadata, built from the form metadata files (standin.Meta); a metadata id is the form number.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import standin.Meta;

public final class MetadataDao {

    private static final Set<String> ENTRY_KEYS_NOT_FIELDS = new HashSet<>();

    static {
        ENTRY_KEYS_NOT_FIELDS.add("caption");
        ENTRY_KEYS_NOT_FIELDS.add("itemId");
        ENTRY_KEYS_NOT_FIELDS.add("groups");
        ENTRY_KEYS_NOT_FIELDS.add("fields");
    }

    private MetadataDao() {
    }

    /** The metadata id of a form or entity number, or null when no such form exists. */
    public static String getIdByNumber(String number, MetaCategory category) {
        // The category argument is ignored in this stub, which looks the number up among forms
        // only, whereas the platform resolves the number within the given metadata category.
        Meta meta = Meta.find(number);
        return meta == null ? null : meta.getId();
    }

    /** A fresh copy of the metadata, or null when no such form exists. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        Meta meta = Meta.find(id);
        if (meta == null) {
            return null;
        }
        return category == MetaCategory.Entity ? entityMetadata(meta) : formMetadata(meta);
    }

    /**
     * This stub returns the same runtime copy as readRuntimeMeta, whereas on the platform readMeta
     * reads the design-time metadata and readRuntimeMeta the runtime one.
     */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        return readRuntimeMeta(id, category);
    }

    private static Meta entityMeta(Meta meta) {
        if ("list".equals(meta.getType()) && meta.getBillFormId() != null && meta.getJson().get("fields") == null) {
            Meta bill = Meta.find(meta.getBillFormId());
            if (bill != null) {
                return bill;
            }
        }
        return meta;
    }

    private static EntityMetadata entityMetadata(Meta form) {
        Meta meta = entityMeta(form);
        EntityMetadata md = new EntityMetadata();
        md.setId(entityId(meta));
        md.setKey(entityId(meta));
        md.setName(new LocaleString(meta.getCaption()));
        for (Field field : fields(meta.getJson().getJSONObject("fields"), null)) {
            md.getItems().add(field);
        }
        JSONObject entries = meta.getEntries();
        for (String entryKey : entries.keySet()) {
            md.getItems().addAll(fields(entryFields(entries.getJSONObject(entryKey)), entryKey));
        }
        return md;
    }

    private static String entityId(Meta meta) {
        return meta.getEntityType().getName();
    }

    private static FormMetadata formMetadata(Meta meta) {
        FormMetadata md = new FormMetadata();
        md.setId(meta.getId());
        md.setKey(meta.getId());
        md.setName(new LocaleString(meta.getCaption()));
        md.setEntityId(entityId(entityMeta(meta)));
        Set<String> done = new HashSet<>();
        for (Field field : fields(meta.getJson().getJSONObject("fields"), null)) {
            FieldAp ap = new FieldAp();
            ap.setKey(field.getKey());
            ap.setName(field.getName());
            ap.setField(field);
            md.getItems().add(ap);
            done.add(field.getKey());
        }
        JSONObject entries = meta.getEntries();
        for (String entryKey : entries.keySet()) {
            md.getItems().add(entryAp(entryKey, entries.getJSONObject(entryKey)));
            done.add(entryKey);
        }
        for (Map.Entry<String, String> control : meta.getControls().entrySet()) {
            if (done.contains(control.getKey())) {
                continue;
            }
            ControlAp<?> ap = controlAp(control.getValue());
            ap.setKey(control.getKey());
            md.getItems().add(ap);
        }
        return md;
    }

    private static ControlAp<?> controlAp(String controlClass) {
        switch (controlClass) {
            case "Label":
                return new LabelAp();
            case "Container":
            case "FormRoot":
                return new FlexPanelAp();
            case "EntryGrid":
                return new EntryAp();
            case "FieldEdit":
            case "TextEdit":
            case "DateEdit":
            case "BasedataEdit":
            case "MainOrgEdit":
                return new FieldAp();
            default:
                return new ControlAp<>();
        }
    }

    private static JSONObject entryFields(JSONObject entry) {
        if (entry == null) {
            return new JSONObject();
        }
        return entry.containsKey("fields") ? entry.getJSONObject("fields") : entry;
    }

    /** The fields of a "fields" object, in order; entry-level keys (caption, itemId, groups) are skipped. */
    private static List<Field> fields(JSONObject defs, String entryKey) {
        List<Field> list = new ArrayList<>();
        if (defs == null) {
            return list;
        }
        for (String key : defs.keySet()) {
            Object spec = defs.get(key);
            if (ENTRY_KEYS_NOT_FIELDS.contains(key) && !(spec instanceof JSONObject && ((JSONObject) spec).containsKey("type"))) {
                continue;
            }
            if (spec instanceof JSONObject && !((JSONObject) spec).containsKey("type")) {
                continue;
            }
            JSONObject def = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String type = spec instanceof JSONObject ? def.getString("type") : String.valueOf(spec);
            String caption = def.getString("caption") == null ? key : def.getString("caption");
            Field field = new Field(key, new LocaleString(caption), type);
            field.setEntryKey(entryKey);
            field.setMustInput(def.getBooleanValue("mustInput"));
            list.add(field);
        }
        return list;
    }

    /** The entry grid design: its columns in field order, the columns of a group gathered under it where the group's first column stands. */
    private static EntryAp entryAp(String entryKey, JSONObject entry) {
        EntryAp ap = new EntryAp();
        ap.setKey(entryKey);
        ap.setId(entry.getString("itemId") == null ? entryKey : entry.getString("itemId"));
        ap.setName(new LocaleString(entry.getString("caption") == null ? entryKey : entry.getString("caption")));
        Map<String, Field> fields = new HashMap<>();
        List<String> order = new ArrayList<>();
        for (Field field : fields(entryFields(entry), entryKey)) {
            fields.put(field.getKey(), field);
            order.add(field.getKey());
        }
        Map<String, JSONObject> groups = new HashMap<>();
        Map<String, String> parent = new HashMap<>();
        JSONArray groupDefs = entry.getJSONArray("groups");
        if (groupDefs != null) {
            for (int i = 0; i < groupDefs.size(); i++) {
                JSONObject group = groupDefs.getJSONObject(i);
                groups.put(group.getString("key"), group);
                JSONArray members = group.getJSONArray("fields");
                if (members != null) {
                    for (int j = 0; j < members.size(); j++) {
                        parent.put(members.getString(j), group.getString("key"));
                    }
                }
            }
        }
        Set<String> emitted = new HashSet<>();
        for (String key : order) {
            String top = key;
            Set<String> seen = new HashSet<>();
            while (parent.containsKey(top) && seen.add(top)) {
                top = parent.get(top);
            }
            if (top.equals(key)) {
                ap.getItems().add(column(key, fields));
            } else if (emitted.add(top)) {
                ap.getItems().add(group(top, groups, fields, new HashSet<String>()));
            }
        }
        return ap;
    }

    private static EntryFieldGroupAp group(String key, Map<String, JSONObject> groups, Map<String, Field> fields, Set<String> path) {
        JSONObject def = groups.get(key);
        EntryFieldGroupAp ap = new EntryFieldGroupAp();
        ap.setKey(key);
        ap.setName(new LocaleString(def.getString("caption") == null ? key : def.getString("caption")));
        path.add(key);
        JSONArray members = def.getJSONArray("fields");
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                String member = members.getString(i);
                if (groups.containsKey(member) && !path.contains(member)) {
                    ap.getItems().add(group(member, groups, fields, path));
                } else if (!groups.containsKey(member)) {
                    ap.getItems().add(column(member, fields));
                }
            }
        }
        path.remove(key);
        return ap;
    }

    private static EntryFieldAp column(String key, Map<String, Field> fields) {
        EntryFieldAp ap = new EntryFieldAp();
        ap.setKey(key);
        Field field = fields.get(key);
        ap.setName(field == null ? new LocaleString(key) : field.getName());
        ap.setField(field);
        return ap;
    }
}
