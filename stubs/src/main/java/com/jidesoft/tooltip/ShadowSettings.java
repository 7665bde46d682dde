/* Stand-in for JIDE's com.jidesoft.tooltip.ShadowSettings (commercial, not served by any registry):
 * the shadow options of a BalloonTip; the plain popup has no shadow, so they are ignored. */
package com.jidesoft.tooltip;

import java.awt.Color;

public class ShadowSettings {

    public void setColor(Color color) {
    }

    public void setOpacity(float opacity) {
    }
}
