/* Stand-in for JIDE's com.jidesoft.tooltip.shadows.DropShadow (commercial, not served by any
 * registry): the offset and scale of a balloon's drop shadow; they are ignored (no shadow is painted). */
package com.jidesoft.tooltip.shadows;

public abstract class DropShadow {

    public void setXOffset(int xOffset) {
    }

    public void setYOffset(int yOffset) {
    }

    public void setScale(double scale) {
    }
}
