/*
 * Event object that carries an EntryColumnWrapper from its source to listeners after column
 * preparation; listeners read it and may replace it through the setter. The one-argument
 * constructor leaves the wrapper null until it is set.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import kd.swc.hsbp.common.entity.EntryColumnWrapper;

@SuppressWarnings({"unchecked", "serial"})
public class AfterPrepareColumnEvent extends EventObject {

    private static final long serialVersionUID = -6155900994016663335L;
    
    private EntryColumnWrapper entryColumnWrapper;
    
    public AfterPrepareColumnEvent(Object source) {
        super(source);
    }
    
    public AfterPrepareColumnEvent(Object source, EntryColumnWrapper entryColumnWrapper) {
        super(source);
        this.entryColumnWrapper = entryColumnWrapper;
    }
    
    public EntryColumnWrapper getEntryColumnWrapper() {
        return entryColumnWrapper;
    }

    public void setEntryColumnWrapper(EntryColumnWrapper entryColumnWrapper) {
        this.entryColumnWrapper = entryColumnWrapper;
    }
    
}
