/* Stand-in for Centigrade's Agilent look-and-feel AgilentLafControl (proprietary, not served by
 * any registry): records the style name given to a component as its client property; the look
 * and feel that would read it is not part of this build. */
package de.centigrade.agilentlaf.support;

import javax.swing.JComponent;

public final class AgilentLafControl {

    private static final AgilentLafControl INSTANCE = new AgilentLafControl();

    private static final String STYLE_PROPERTY = "AgilentLafControl.style";

    private AgilentLafControl() {
    }

    public static AgilentLafControl get() {
        return INSTANCE;
    }

    public void setStyle(JComponent component, String style) {
        component.putClientProperty(STYLE_PROPERTY, style);
    }
}
