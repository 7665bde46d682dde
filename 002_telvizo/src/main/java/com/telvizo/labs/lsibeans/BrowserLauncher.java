package com.telvizo.labs.lsibeans;

import java.io.IOException;

/**
 * Opens files and URLs in the system's browser.
 */
public class BrowserLauncher {

	public static void openURL(String url) throws IOException {
		// GAP: issue 4/6
	}
}
