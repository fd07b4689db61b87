/*
 * Builds a LabelAp for labels created or restyled at runtime. A Builder takes the key in its
 * constructor, and each setter writes one style or text property onto the same label and returns
 * the builder for chaining. build then hands that label back.
 */
package kd.swc.hsbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

/**
 * Builds the design of a label created or restyled at runtime.
 */
public class SWCLabelAp {

    private SWCLabelAp() {
    }

    public static class Builder {

        /**
         * The builder owns a single label and changes it in place, so a label returned by build
         * still changes if setters are called afterwards.
         */
        private final LabelAp labelAp = new LabelAp();

        /**
         * The key is required up front, so every built label has one.
         */
        public Builder(String key) {
            labelAp.setKey(key);
        }

        public Builder setId(String id) {
            labelAp.setId(id);
            return this;
        }

        public Builder setName(String name) {
            // The name is wrapped in a LocaleString because the label stores its text as a
            // multi-language value.
            labelAp.setName(new LocaleString(name));
            return this;
        }

        public Builder setFontSize(int fontSize) {
            labelAp.setFontSize(fontSize);
            return this;
        }

        public Builder setFontWeight(String fontWeight) {
            labelAp.setFontWeight(fontWeight);
            return this;
        }

        public Builder setBackColor(String backColor) {
            labelAp.setBackColor(backColor);
            return this;
        }

        public Builder setGrow(int grow) {
            labelAp.setGrow(grow);
            return this;
        }

        public Builder setShrink(int shrink) {
            labelAp.setShrink(shrink);
            return this;
        }

        public Builder setPaddingTop(String paddingTop) {
            labelAp.setPaddingTop(paddingTop);
            return this;
        }

        public Builder setPaddingBottom(String paddingBottom) {
            labelAp.setPaddingBottom(paddingBottom);
            return this;
        }

        /**
         * Returns the same label on every call, so calling build twice yields one object.
         */
        public LabelAp build() {
            return labelAp;
        }
    }
}
