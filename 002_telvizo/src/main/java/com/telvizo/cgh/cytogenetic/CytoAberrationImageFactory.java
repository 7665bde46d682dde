package com.telvizo.cgh.cytogenetic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Makes images of components.
 */
public class CytoAberrationImageFactory {

	/**
	 * @return an image of the component laid out at the size, on white
	 */
	public BufferedImage getImageFromComponent(JComponent component, Dimension size, boolean flag) {
		component.setSize(size);
		layOut(component);
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, size.width, size.height);
		component.printAll(graphics);
		graphics.dispose();
		return image;
	}

	/** lays out the container and everything in it (it need not be showing) */
	private void layOut(Container container) {
		container.doLayout();
		for (Component child : container.getComponents()) {
			if (child instanceof Container) {
				layOut((Container) child);
			}
		}
	}
}
