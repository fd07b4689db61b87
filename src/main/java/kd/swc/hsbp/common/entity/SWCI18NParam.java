package kd.swc.hsbp.common.entity;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * A multi-language text given by its default text, resource id and resource project, with the
 * format arguments of the text.
 */
public class SWCI18NParam implements Serializable {

    private static final long serialVersionUID = 4211950466785541264L;

    private final String description;

    private final String resourceID;

    private final String systemType;

    private final Object[] args;

    public SWCI18NParam(String description, String resourceID, String systemType, Object... args) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
        // The args array is kept as given, not copied.
        this.args = args;
    }

    public String loadKDString() {
        // Passing null args is turned into no arguments. The text is loaded on each call, in the
        // current language.
        Object[] params = args == null ? new Object[0] : args;
        return ResManager.loadKDString(description, resourceID, systemType, params);
    }
}
