/* Stand-in for JIDE's com.jidesoft.tooltip.BalloonShape (commercial, not served by any registry):
 * the type of outline a BalloonTip is given. */
package com.jidesoft.tooltip;

public interface BalloonShape {
}
