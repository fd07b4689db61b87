/*
 * Builds a FlexPanelAp for panels created at runtime. A Builder takes the key in its constructor,
 * and each setter writes one property onto the same panel and returns the builder for chaining.
 * build then hands that panel back.
 */
package kd.swc.hsbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * Builds the design of a flex panel created at runtime.
 */
public class SWCFlexPanelAp {

    private SWCFlexPanelAp() {
    }

    public static class Builder {

        /**
         * The builder owns a single panel and changes it in place, so a panel returned by build
         * still changes if setters are called afterwards.
         */
        private final FlexPanelAp flexPanelAp = new FlexPanelAp();

        /**
         * The key is required up front, so every built panel has one, while the id stays unset
         * unless setId is called.
         */
        public Builder(String key) {
            flexPanelAp.setKey(key);
        }

        public Builder setId(String id) {
            flexPanelAp.setId(id);
            return this;
        }

        public Builder setName(String name) {
            // The name is wrapped in a LocaleString because the panel stores it as a
            // multi-language value.
            flexPanelAp.setName(new LocaleString(name));
            return this;
        }

        public Builder setAlignContent(String alignContent) {
            flexPanelAp.setAlignContent(alignContent);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            flexPanelAp.setAlignItems(alignItems);
            return this;
        }

        public Builder setDirection(String direction) {
            flexPanelAp.setDirection(direction);
            return this;
        }

        public Builder setGrow(int grow) {
            flexPanelAp.setGrow(grow);
            return this;
        }

        public Builder setShrink(int shrink) {
            flexPanelAp.setShrink(shrink);
            return this;
        }

        public Builder setCollapsible(boolean collapsible) {
            flexPanelAp.setCollapsible(collapsible);
            return this;
        }

        public Builder setMarginTop(String marginTop) {
            flexPanelAp.setMarginTop(marginTop);
            return this;
        }

        public Builder setWidth(String width) {
            // Width is also a multi-language value on the panel, so the size text, e.g. "100%", is
            // wrapped the same way.
            flexPanelAp.setWidth(new LocaleString(width));
            return this;
        }

        public Builder setBackColor(String backColor) {
            flexPanelAp.setBackColor(backColor);
            return this;
        }

        /**
         * Returns the same panel on every call, so calling build twice yields one object.
         */
        public FlexPanelAp build() {
            return flexPanelAp;
        }
    }
}
