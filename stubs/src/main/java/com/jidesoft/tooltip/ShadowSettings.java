/* Stand-in for JIDE's com.jidesoft.tooltip.ShadowSettings (commercial, not served by any registry):
 * the shadow options of a BalloonTip; they are only stored. */
package com.jidesoft.tooltip;

import java.awt.Color;

public class ShadowSettings {

    private Color color = Color.BLACK;
    private float opacity = 0.5f;

    public void setColor(Color color) {
        this.color = color;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}
