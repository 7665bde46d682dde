package com.telvizo.cgh.ui.components.dialogs;

/**
 * Dye-flip helpers.
 */
public class DyeFlipDialog {

	/** @return the barcode held in an image or FE file name */
	public static String getBarcode(String fileName) {
		// GAP: issue 4
		return null;
	}
}
