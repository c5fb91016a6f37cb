/*
 * Read-only set of display options for a tooltip: gravity, circular shape and overlay offset.
 * Instances can be made only through ToolTipConfigurationBuilder, whose setters return the builder
 * so calls can be chained.
 */
package com.cynevia.darioandroid.usage_reminders;

import android.view.Gravity;

public class VisualToolTipConfiguration {
    private int gravity;
    private boolean isCircular;
    private float overlayOffset;

    public int getGravity() {
        return gravity;
    }

    public boolean isCircular() {
        return isCircular;
    }

    public float getOverlayOffset() {
        return overlayOffset;
    }

    private VisualToolTipConfiguration(int gravity, boolean isCircular, float overlayOffset) {
        this.gravity = gravity;
        this.isCircular = isCircular;
        this.overlayOffset = overlayOffset;
    }

    /**
     * The defaults apply to any setter that is not called; for example, calling only
     * setGravity(Gravity.TOP) yields top gravity, a circular shape and a zero offset.
     */
    public static class ToolTipConfigurationBuilder {
        private int gravity = Gravity.BOTTOM;
        private boolean isCircular = true;
        private float overlayoffset = 0;

        public ToolTipConfigurationBuilder() {
        }

        public ToolTipConfigurationBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToolTipConfigurationBuilder setIsCircular(boolean isCircular) {
            this.isCircular = isCircular;
            return this;
        }

        public ToolTipConfigurationBuilder setOverlayOffset(float overlayoffset) {
            this.overlayoffset = overlayoffset;
            return this;
        }

        /**
         * Each call builds a new configuration from the builder's current values, so one builder
         * can produce several configurations.
         */
        public VisualToolTipConfiguration createToolTipConfiguration() {
            return new VisualToolTipConfiguration(gravity, isCircular, overlayoffset);
        }
    }
}
