package com.telvizo.labs.lsibeans;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Opens files and URLs in the system's browser.
 */
public class BrowserLauncher {

	/**
	 * Opens the file or URL: through java.awt.Desktop where it is supported, else xdg-open.
	 */
	public static void openURL(String url) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(url.contains("://") ? URI.create(url) : new File(url).toURI());
		} else {
			new ProcessBuilder("xdg-open", url).start();
		}
	}
}
