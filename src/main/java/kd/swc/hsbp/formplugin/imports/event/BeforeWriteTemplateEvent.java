/*
 * Event object carrying a DynamicObjectCollection to listeners before a template is written; no
 * constructor takes the collection, so it stays null until the setter is called.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

@SuppressWarnings({"unchecked", "serial"})
public class BeforeWriteTemplateEvent extends EventObject {

    private static final long serialVersionUID = -8281150382360249798L;
    
    private DynamicObjectCollection dynamicObjectCollection;
    
    public BeforeWriteTemplateEvent(Object source) {
        super(source);
    }

    public DynamicObjectCollection getDynamicObjectCollection() {
        return dynamicObjectCollection;
    }

    public void setDynamicObjectCollection(DynamicObjectCollection dynamicObjectCollection) {
        this.dynamicObjectCollection = dynamicObjectCollection;
    }
    
    
}
