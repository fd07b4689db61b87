// Stand-in for the host platform API: how a form is shown (show type, target container, floating options).
package kd.bos.form;

public class OpenStyle implements java.io.Serializable {

    private ShowType showType = ShowType.MainNewTabPage;
    private String targetKey;
    private FloatingDirection floatingDirection;
    private StyleCss inlineStyleCss;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public void setFloatingDirection(FloatingDirection floatingDirection) {
        this.floatingDirection = floatingDirection;
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
