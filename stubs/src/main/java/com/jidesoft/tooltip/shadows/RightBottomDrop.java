/* Stand-in for JIDE's com.jidesoft.tooltip.shadows.RightBottomDrop (commercial, not served by any
 * registry): a drop shadow falling to the right and below. */
package com.jidesoft.tooltip.shadows;

public class RightBottomDrop extends DropShadow {
}
