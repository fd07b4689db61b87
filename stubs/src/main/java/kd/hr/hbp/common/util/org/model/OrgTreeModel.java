// Stand-in for the HR base platform: what an org tree shows: its structure entity, its org entity and three display flags.
package kd.hr.hbp.common.util.org.model;

import java.io.Serializable;

public class OrgTreeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String structEntity;
    private final String mainEntity;
    private final boolean includeChild;
    private final boolean filterStructProject;
    private final boolean showDisabled;

    /**
     * @param includeChild        whether clicking a node takes its sub-orgs too (the default of "chkincludechild")
     * @param filterStructProject whether the tree holds only the rows of the current structure project
     * @param showDisabled        whether disabled orgs are shown (custom param "chkshowdisable" overrides)
     */
    public OrgTreeModel(String structEntity, String mainEntity, Boolean includeChild, Boolean filterStructProject,
            Boolean showDisabled) {
        this.structEntity = structEntity;
        this.mainEntity = mainEntity;
        this.includeChild = Boolean.TRUE.equals(includeChild);
        this.filterStructProject = Boolean.TRUE.equals(filterStructProject);
        this.showDisabled = Boolean.TRUE.equals(showDisabled);
    }

    public String getStructEntity() {
        return structEntity;
    }

    public boolean isIncludeChild() {
        return includeChild;
    }

    public boolean isFilterStructProject() {
        return filterStructProject;
    }

    public boolean isShowDisabled() {
        return showDisabled;
    }
}
