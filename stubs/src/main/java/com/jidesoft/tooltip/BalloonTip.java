/* Stand-in for JIDE's com.jidesoft.tooltip.BalloonTip (commercial, not served by any registry):
 * shows its content in a JidePopup (jide-oss) at a point of an owner component. The balloon
 * shape and shadow settings are only stored; the popup is a plain JidePopup. */
package com.jidesoft.tooltip;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.jidesoft.popup.JidePopup;

public class BalloonTip {

    private final JComponent content;
    private final ShadowSettings shadowSettings = new ShadowSettings();
    private BalloonShape balloonShape;
    private JidePopup popup;

    public BalloonTip(JComponent content) {
        this.content = content;
    }

    public ShadowSettings getShadowSettings() {
        return shadowSettings;
    }

    public void setBalloonShape(BalloonShape balloonShape) {
        this.balloonShape = balloonShape;
    }

    /** Hook called on the popup before it is shown; subclasses may adjust it. */
    protected void customizePopup(JidePopup popup) {
        popup.setMovable(false);
        popup.setResizable(false);
    }

    /** Shows the balloon with its top left corner at (x, y) of the owner. */
    public void show(Component owner, int x, int y) {
        hide();
        popup = new JidePopup();
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(content, BorderLayout.CENTER);
        popup.setOwner(owner);
        customizePopup(popup);
        Point point = new Point(x, y);
        SwingUtilities.convertPointToScreen(point, owner);
        popup.showPopup(point.x, point.y, owner);
    }

    public void hide() {
        if (popup != null) {
            popup.hidePopupImmediately();
            popup = null;
        }
    }
}
