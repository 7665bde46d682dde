/* Stand-in for JIDE's com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape (commercial, not
 * served by any registry): a rounded balloon outline; its ratios and sizes are only stored. */
package com.jidesoft.tooltip.shapes;

import javax.swing.SwingConstants;

import com.jidesoft.tooltip.BalloonShape;

public class RoundedRectangularBalloonShape implements BalloonShape {

    private double arrowLeftRatio;
    private double arrowRightRatio;
    private double vertexPosition;
    private double balloonSizeRatio;
    private int cornerSize;
    private int position = SwingConstants.NORTH;

    public void setArrowLeftRatio(double arrowLeftRatio) {
        this.arrowLeftRatio = arrowLeftRatio;
    }

    public void setArrowRightRatio(double arrowRightRatio) {
        this.arrowRightRatio = arrowRightRatio;
    }

    public void setVertexPosition(double vertexPosition) {
        this.vertexPosition = vertexPosition;
    }

    public void setBalloonSizeRatio(double balloonSizeRatio) {
        this.balloonSizeRatio = balloonSizeRatio;
    }

    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
