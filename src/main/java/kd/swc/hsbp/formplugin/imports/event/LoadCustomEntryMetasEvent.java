/*
 * Event object for loading custom entry metadata: it carries an EntryColumnWrapper and the
 * EntryImportContext from its source to listeners. The wrapper can be given to the constructor or
 * set later. The context is set only through setImportContext, so it stays null until then.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.formplugin.imports.EntryImportContext;

/**
 * 加载自定义分录事件
 */
@SuppressWarnings({"unchecked"})
public class LoadCustomEntryMetasEvent extends EventObject {
    
    private EntryImportContext importContext;

    private static final long serialVersionUID = 9150769608932541359L;

    private EntryColumnWrapper entryColumnWrapper;

    public LoadCustomEntryMetasEvent(Object source) {
        super(source);
    }

    public LoadCustomEntryMetasEvent(Object source, EntryColumnWrapper entryColumnWrapper) {
        super(source);
        this.entryColumnWrapper = entryColumnWrapper;
    }

    public EntryColumnWrapper getEntryColumnWrapper() {
        return entryColumnWrapper;
    }

    public void setEntryColumnWrapper(EntryColumnWrapper entryColumnWrapper) {
        this.entryColumnWrapper = entryColumnWrapper;
    }

    public EntryImportContext getImportContext() {
        return importContext;
    }

    public void setImportContext(EntryImportContext importContext) {
        this.importContext = importContext;
    }

}
