// Stand-in for the host platform API: a field of an entity's metadata (key, caption, type code as in the form metadata).
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;

public class Field extends AbstractMetadata {

    /** text, localetext, boolean, integer, long, decimal, date, datetime, basedata:ENTITY, mulbasedata:ENTITY. */
    private String type;
    private String entryKey;
    private boolean mustInput;

    public Field() {
    }

    public Field(String key, LocaleString name, String type) {
        this.key = key;
        this.name = name;
        this.type = type;
    }

    @Override
    public String getId() {
        return id == null ? key : id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The entry the field belongs to, or null for a header field. */
    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
