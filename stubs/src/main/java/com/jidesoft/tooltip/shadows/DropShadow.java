/* Stand-in for JIDE's com.jidesoft.tooltip.shadows.DropShadow (commercial, not served by any
 * registry): the offset and scale of a balloon's drop shadow; they are only stored. */
package com.jidesoft.tooltip.shadows;

public abstract class DropShadow {

    private int xOffset;
    private int yOffset;
    private double scale = 1.0;

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }
}
