// Stand-in for the host platform API: asked before the F7 selection of a base-data field opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
