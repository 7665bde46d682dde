package com.telvizo.cgh.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * The application's message catalog (messages.properties beside this class), by id.
 */
public final class CGHMessages {

	private static final Properties catalog = new Properties();

	static {
		try (InputStream in = CGHMessages.class.getResourceAsStream("messages.properties")) {
			catalog.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private CGHMessages() {
	}

	public static String getMessage(int id) {
		return getMessage(String.valueOf(id));
	}

	/**
	 * @return the message under the key, or the key itself when it is a text of its own
	 */
	public static String getMessage(String key) {
		return catalog.getProperty(key, key);
	}

	public static String getPattern(int id, Object[] args) {
		return getPattern(getMessage(id), args);
	}

	public static String getPattern(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}
}
