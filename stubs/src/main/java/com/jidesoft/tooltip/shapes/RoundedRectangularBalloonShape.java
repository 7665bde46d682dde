/* Stand-in for JIDE's com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape (commercial, not
 * served by any registry): a rounded balloon outline; its ratios and sizes are ignored (the balloon
 * is a plain popup). */
package com.jidesoft.tooltip.shapes;

import com.jidesoft.tooltip.BalloonShape;

public class RoundedRectangularBalloonShape implements BalloonShape {

    public void setArrowLeftRatio(double arrowLeftRatio) {
    }

    public void setArrowRightRatio(double arrowRightRatio) {
    }

    public void setVertexPosition(double vertexPosition) {
    }

    public void setBalloonSizeRatio(double balloonSizeRatio) {
    }

    public void setCornerSize(int cornerSize) {
    }

    public void setPosition(int position) {
    }
}
