package com.telvizo.cgh.cytogenetic;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Makes images of components.
 */
public class CytoAberrationImageFactory {

	public BufferedImage getImageFromComponent(JComponent component, Dimension size, boolean flag) {
		// GAP: issue 4
		return null;
	}
}
