/*
 * Event object handing a streaming POI workbook to listeners while a template is downloaded, so
 * they can change it in place or swap it through setWb.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

@SuppressWarnings({"unchecked", "serial"})
public class DownLoadTemplateEvent extends EventObject {

    private static final long serialVersionUID = 7844025187589865960L;

    private SXSSFWorkbook wb;
    
    public DownLoadTemplateEvent(Object source) {
        super(source);
    }

    public DownLoadTemplateEvent(Object source, SXSSFWorkbook wb) {
        super(source);
        this.wb = wb;
    }

    public SXSSFWorkbook getWb() {
        return wb;
    }

    public void setWb(SXSSFWorkbook wb) {
        this.wb = wb;
    }

}
