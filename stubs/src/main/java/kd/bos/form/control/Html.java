// Stand-in for the host platform API: an html control; records its content.
package kd.bos.form.control;

public class Html extends Control {

    public void setConent(String content) {
        state.put("content", content);
    }
}
