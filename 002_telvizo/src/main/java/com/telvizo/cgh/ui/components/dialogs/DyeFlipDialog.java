package com.telvizo.cgh.ui.components.dialogs;

import java.io.File;

/**
 * Dye-flip helpers.
 */
public class DyeFlipDialog {

	/**
	 * @param fileName an FE file name: scanner_barcode_slide_protocol_..._row_column
	 * @return the barcode held in the name with the array's position: barcode_row_column
	 */
	public static String getBarcode(String fileName) {
		String name = new File(fileName).getName();
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		String[] parts = name.split("_");
		return parts[1] + "_" + parts[parts.length - 2] + "_" + parts[parts.length - 1];
	}
}
