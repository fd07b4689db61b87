/*
 * Event object raised while the import configuration is obtained: it carries an ImportConfig,
 * which a listener can replace through setImportConfig, together with the EntryImportContext. The
 * config may come from the constructor; the context is null until setImportContext is called.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.formplugin.imports.EntryImportContext;

@SuppressWarnings({"unchecked", "serial"})
public class OnGetImportConfigEvent extends EventObject {

    private EntryImportContext importContext;
    
    private static final long serialVersionUID = 1861166363367000782L;

    private ImportConfig importConfig;

    public OnGetImportConfigEvent(Object source) {
        super(source);
    }

    public OnGetImportConfigEvent(Object source, ImportConfig importConfig) {
        super(source);
        this.importConfig = importConfig;
    }

    public ImportConfig getImportConfig() {
        return importConfig;
    }

    public void setImportConfig(ImportConfig importConfig) {
        this.importConfig = importConfig;
    }

    public EntryImportContext getImportContext() {
        return importContext;
    }

    public void setImportContext(EntryImportContext importContext) {
        this.importContext = importContext;
    }
}
