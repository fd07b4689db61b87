// Stand-in for the HR base platform: a flex panel design built in code through a chained Builder.
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp extends FlexPanelAp {

    /** Settings every control design has (name, colours, margins, flex share). */
    public abstract static class AbstractBuilder {

        protected final HRFlexPanelAp ap = new HRFlexPanelAp();

        protected AbstractBuilder(String key) {
            ap.setKey(key);
            ap.setId(key);
        }

        public AbstractBuilder setName(String name) {
            ap.setName(new LocaleString(name));
            return this;
        }

        public AbstractBuilder setBackColor(String backColor) {
            ap.setBackColor(backColor);
            return this;
        }

        public AbstractBuilder setMarginTop(String margin) {
            ap.setMarginTop(margin);
            return this;
        }

        public AbstractBuilder setMarginRight(String margin) {
            ap.setMarginRight(margin);
            return this;
        }

        public AbstractBuilder setMarginBottom(String margin) {
            ap.setMarginBottom(margin);
            return this;
        }

        public AbstractBuilder setMarginLeft(String margin) {
            ap.setMarginLeft(margin);
            return this;
        }

        public AbstractBuilder setGrow(int grow) {
            ap.setGrow(grow);
            return this;
        }

        public AbstractBuilder setShrink(int shrink) {
            ap.setShrink(shrink);
            return this;
        }

        public FlexPanelAp build() {
            return ap;
        }
    }

    public static class Builder extends AbstractBuilder {

        public Builder(String key) {
            super(key);
        }

        @Override
        public Builder setName(String name) {
            super.setName(name);
            return this;
        }

        @Override
        public Builder setBackColor(String backColor) {
            super.setBackColor(backColor);
            return this;
        }

        @Override
        public Builder setGrow(int grow) {
            super.setGrow(grow);
            return this;
        }

        @Override
        public Builder setShrink(int shrink) {
            super.setShrink(shrink);
            return this;
        }

        public Builder setWrap(boolean wrap) {
            ap.setWrap(wrap);
            return this;
        }

        public Builder setDirection(String direction) {
            ap.setDirection(direction);
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            ap.setJustifyContent(justifyContent);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            ap.setAlignItems(alignItems);
            return this;
        }
    }
}
