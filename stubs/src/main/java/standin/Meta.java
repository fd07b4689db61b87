// Stand-in host runtime: reads form metadata (forms/<id>.json on the classpath) into an entity type and form facts.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;

/**
 * Form metadata. Format (keys only where a form needs them):
 * {"id","type":"form|bill|base|list","caption","plugins":[class..],"billFormId"(list),"mainOrg","appId",
 *  "fields":{key: TYPE or {"type":TYPE,"caption","maxLength","scale","mask","features","mustInput","default"}},
 *  "entries":{key: {"caption","itemId","fields":{..},"groups":[{"key","caption","fields":[..]}],"entries"(sub-entries)}},
 *  "controls":{key: ControlClass}, "operations":{key: operationType}, "listoperatecol":[opKey..] (list: operation column)}
 * TYPE: text, localetext, boolean, integer, long, decimal, date, datetime, basedata:ENTITY, mulbasedata:ENTITY.
 */
public final class Meta {

    private static final Map<String, Meta> CACHE = new ConcurrentHashMap<>();

    private final JSONObject json;
    private final MainEntityType entityType;

    private Meta(JSONObject json) {
        this.json = json;
        this.entityType = buildType();
    }

    /** The metadata of a form, or a KDBizException when no form has that id. */
    public static Meta get(String formId) {
        Meta meta = find(formId);
        if (meta == null) {
            throw new KDBizException("form not found: " + formId);
        }
        return meta;
    }

    /** The metadata of a form, or null. */
    public static Meta find(String formId) {
        if (formId == null) {
            return null;
        }
        Meta meta = CACHE.get(formId);
        if (meta == null) {
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("forms/" + formId + ".json")) {
                if (in == null) {
                    return null;
                }
                String text = IOUtils.toString(in, StandardCharsets.UTF_8);
                meta = new Meta(JSON.parseObject(text, Feature.OrderedField));
            } catch (IOException e) {
                throw new KDBizException("form " + formId + " unreadable: " + e.getMessage());
            }
            CACHE.put(formId, meta);
        }
        return meta;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getId() {
        return json.getString("id");
    }

    public String getType() {
        return json.getString("type") == null ? "form" : json.getString("type");
    }

    public String getCaption() {
        return json.getString("caption") == null ? getId() : json.getString("caption");
    }

    public String getBillFormId() {
        return json.getString("billFormId");
    }

    public List<String> getPlugins() {
        List<String> list = new ArrayList<>();
        if (json.getJSONArray("plugins") != null) {
            json.getJSONArray("plugins").forEach(p -> list.add(p.toString()));
        }
        return list;
    }

    /** Control key to control class simple name (Label, Image, EntryGrid, ...). */
    public Map<String, String> getControls() {
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject controls = json.getJSONObject("controls");
        if (controls != null) {
            controls.forEach((k, v) -> map.put(k, String.valueOf(v)));
        }
        return map;
    }

    /** Operation key to operation type (save, delete, donothing, ...). */
    public Map<String, String> getOperations() {
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject ops = json.getJSONObject("operations");
        if (ops != null) {
            ops.forEach((k, v) -> map.put(k, String.valueOf(v)));
        }
        return map;
    }

    /** The entry definitions (caption, itemId, fields, groups) by entry key. */
    public JSONObject getEntries() {
        return json.getJSONObject("entries") == null ? new JSONObject(true) : json.getJSONObject("entries");
    }

    /** The main entity type: of the form itself, or of the bill form a list shows. */
    public MainEntityType getEntityType() {
        if ("list".equals(getType()) && getBillFormId() != null && json.get("fields") == null) {
            return get(getBillFormId()).getEntityType();
        }
        return entityType;
    }

    private MainEntityType buildType() {
        MainEntityType type = new MainEntityType(json.getString("entity") == null ? getId() : json.getString("entity"));
        type.setDisplayName(new LocaleString(getCaption()));
        type.setMainOrg(json.getString("mainOrg"));
        type.setAppId(json.getString("appId"));
        type.addProperty(prop("id", "long"));
        addFields(type, json.getJSONObject("fields"));
        addEntries(type, getEntries());
        return type;
    }

    /** Adds the entries (and their sub-entries, "entries" inside an entry) to a type. */
    private static void addEntries(DynamicObjectType type, JSONObject entries) {
        for (String key : entries.keySet()) {
            JSONObject entry = entries.getJSONObject(key);
            EntryType entryType = new EntryType(key);
            entryType.setDisplayName(new LocaleString(entry.getString("caption") == null ? key : entry.getString("caption")));
            entryType.addProperty(prop("id", "long"));
            entryType.addProperty(prop("seq", "integer"));
            addFields(entryType, entry.containsKey("fields") ? entry.getJSONObject("fields") : entry);
            EntryProp entryProp = new EntryProp(key, entryType);
            entryProp.setDisplayName(entryType.getDisplayName());
            type.addProperty(entryProp);
            if (entry.getJSONObject("entries") != null) {
                addEntries(entryType, entry.getJSONObject("entries"));
            }
        }
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (String key : fields.keySet()) {
            Object spec = fields.get(key);
            if (spec instanceof JSONObject && !((JSONObject) spec).containsKey("type")) {
                continue;
            }
            JSONObject def = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            DynamicProperty prop = prop(key, spec instanceof JSONObject ? def.getString("type") : spec.toString());
            prop.setDisplayName(new LocaleString(def.getString("caption") == null ? key : def.getString("caption")));
            if (prop instanceof FieldProp) {
                ((FieldProp) prop).setMustInput(def.getBooleanValue("mustInput"));
                ((FieldProp) prop).setFeatures(def.getString("features"));
            }
            if (prop instanceof TextProp && def.containsKey("maxLength")) {
                ((TextProp) prop).setMaxLenth(def.getIntValue("maxLength"));
            }
            if (prop instanceof DecimalProp && def.containsKey("scale")) {
                ((DecimalProp) prop).setScale(def.getIntValue("scale"));
            }
            if (def.containsKey("default")) {
                prop.setDefValue(prop.convert(def.get("default")));
            }
            if (prop instanceof DateProp && def.containsKey("mask")) {
                ((DateProp) prop).setMask(def.getString("mask"));
            }
            type.addProperty(prop);
        }
    }

    /** A property of the given type code. */
    public static DynamicProperty prop(String name, String typeCode) {
        String[] parts = typeCode.split(":", 2);
        DynamicProperty prop;
        switch (parts[0]) {
            case "text": prop = new TextProp(); break;
            case "localetext": prop = new MuliLangTextProp(); break;
            case "boolean": prop = new BooleanProp(); break;
            case "integer": prop = new IntegerProp(); break;
            case "long": prop = new LongProp(); break;
            case "decimal": prop = new DecimalProp(); break;
            case "date": prop = new DateProp(); break;
            case "datetime": prop = new DateTimeProp(); break;
            case "basedata":
                prop = new BasedataProp();
                ((BasedataProp) prop).setBaseEntityId(parts[1]);
                break;
            case "mulbasedata": prop = new MulBasedataProp(name, parts[1]); break;
            default: throw new KDBizException("unknown field type " + typeCode + " of " + name);
        }
        prop.setName(name);
        return prop;
    }
}
