package com.telvizo.test;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Test support: an empty test database (telvizo.test.db, default telvizo_test) and a driver
 * for the modal dialogs that the program opens.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Points the program at the test database and empties it; the schema is applied again
	 * on the next connection.
	 */
	public static Connection emptyDatabase() throws SQLException {
		String url = CGHUtil.getProperty("DB_URL");
		String server = url.substring(0, url.lastIndexOf('/') + 1);
		String name = System.getProperty("telvizo.test.db", "telvizo_test");
		// The test database may not exist yet, so it is checked and created through the server's
		// postgres database.
		try (Connection admin = DriverManager.getConnection(server + "postgres", CGHUtil.getProperty("DB_USER"),
				CGHUtil.getProperty("DB_PASSWORD")); Statement st = admin.createStatement()) {
			if (!st.executeQuery("SELECT 1 FROM pg_database WHERE datname = '" + name + "'").next()) {
				st.execute("CREATE DATABASE " + name);
			}
		}
		// Every later connection of the program goes to the test database.
		CGHUtil.setProperty("DB_URL", server + name);
		Connection con = CGHDBUtil.getConnection();
		try (Statement st = con.createStatement()) {
			// Dropping the schema removes every table and its rows; the program applies the schema
			// again on the next connection.
			st.execute("DROP SCHEMA public CASCADE");
			st.execute("CREATE SCHEMA public");
		}
		// This connection is closed and a new one is opened, so that the schema gets applied; the
		// caller owns the returned connection.
		con.close();
		return CGHDBUtil.getConnection();
	}

	/**
	 * Starts the program as its main class does, once in the test run; after that reloads the
	 * designs and microarrays and the navigator.
	 */
	public static void startProgram() throws Exception {
		// A null frame means the program has not run yet in this JVM; main is called only once.
		if (CGHUIManager.frame == null) {
			CGHUIManager.main(new String[0]);
		} else {
			// Rows inserted since the start become visible in the WorkSpace and the navigator.
			AbstractPersistenceType.getInstance().updateMyMicroArraysAndDesignsInWSForWorkflow();
			onEdt(() -> CGHUIManager.getInstance().updateNavigator());
		}
	}

	/** runs SQL statements on the program's database */
	public static void sql(String... statements) throws SQLException {
		try (Statement st = CGHDBUtil.getConnection().createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	/** @return the showing dialog whose title starts with the text, waiting up to 20 s */
	public static JDialog waitForDialog(String title) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				// A null title compares as "null"; matching is by prefix, and the first showing
				// match wins.
				if (window instanceof JDialog && window.isShowing()
						&& String.valueOf(((JDialog) window).getTitle()).startsWith(title)) {
					return (JDialog) window;
				}
			}
			pause(100);
		}
		throw new AssertionError("No dialog " + title);
	}

	/** @return the message of the showing option pane dialog, which is closed with the button */
	public static String answer(String title, String button) {
		JDialog dialog = waitForDialog(title);
		String message = String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
		click(dialog, button);
		return message;
	}

	/** @return the first component of the type that the test accepts, in the container's tree */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		// Components are collected on the event thread, but the predicate runs on the calling
		// thread; no match throws AssertionError.
		List<T> found = findAll(container, type);
		for (T component : found) {
			if (test.test(component)) {
				return component;
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " found");
	}

	public static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		onEdt(() -> collect(container, type, found));
		return found;
	}

	private static <T extends Component> void collect(Container container, Class<T> type, List<T> found) {
		// Depth first, each component ahead of its children.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				collect((Container) component, type, found);
			}
		}
	}

	/** presses the button with the text, later on the event thread */
	public static void click(Container container, String text) {
		AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText()));
		// Queued, not waited for: a modal dialog opened by the button would otherwise block the
		// test thread, so the click has not run when this returns.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** runs the action on the event thread and waits for it */
	public static <T> T onEdt(java.util.function.Supplier<T> action) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			// Must not be called on the event thread, where invokeAndWait refuses to run; an
			// exception thrown by the action comes back as an AssertionError.
			SwingUtilities.invokeAndWait(() -> result.set(action.get()));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return result.get();
	}

	public static void onEdt(Runnable action) {
		onEdt(() -> {
			action.run();
			return null;
		});
	}

	public static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored, so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Selects the navigator nodes with the labels and right-clicks the last one.
	 *
	 * @return the popup menu shown, null when none
	 */
	public static JPopupMenu navigatorPopup(String... labels) {
		JTree tree = find(CGHUIManager.frame, JTree.class, t -> true);
		onEdt(() -> {
			// Popups from earlier calls are hidden, so only the new one is found.
			showingPopups().forEach(popup -> popup.setVisible(false));
			tree.clearSelection();
			Rectangle bounds = null;
			for (int row = 0; row < tree.getRowCount(); row++) {
				if (Arrays.asList(labels).contains(tree.getPathForRow(row).getLastPathComponent().toString())) {
					tree.addSelectionRow(row);
				}
				if (labels[labels.length - 1].equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
					bounds = tree.getRowBounds(row);
				}
			}
			// A button-3 press flagged as popup trigger, which the navigator's listener requires;
			// it is dispatched synchronously, so the popup is already showing afterwards.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					bounds.x + 2, bounds.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		List<JPopupMenu> popups = onEdt(() -> showingPopups());
		// The navigator shows no popup when no item applies, hence null.
		return popups.isEmpty() ? null : popups.get(0);
	}

	private static List<JPopupMenu> showingPopups() {
		List<JPopupMenu> popups = new ArrayList<JPopupMenu>();
		for (Window window : Window.getWindows()) {
			collect(window, JPopupMenu.class, popups);
		}
		popups.removeIf(popup -> !popup.isShowing());
		return popups;
	}

	/**
	 * Writes a 16-bit grey TIFF image as a scanner does: its resolution (pixels per cm), Make and
	 * Model tags, and "key=value" lines (e.g. "Barcode=...") in the ImageDescription.
	 */
	public static File tiff(File file, int width, int height, int pixelsPerCm, String make, String model,
			String... description) throws IOException {
		// 16-bit grey pixels.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		TIFFDirectory tags = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(
				ImageTypeSpecifier.createFromRenderedImage(image), writer.getDefaultWriteParam()));
		BaselineTIFFTagSet baseline = BaselineTIFFTagSet.getInstance();
		// Description lines are joined with "\n", one "key=value" per line.
		tags.addTIFFField(new TIFFField(baseline.getTag(BaselineTIFFTagSet.TAG_IMAGE_DESCRIPTION),
				TIFFTag.TIFF_ASCII, 1, new String[] { String.join("\n", description) }));
		tags.addTIFFField(new TIFFField(baseline.getTag(BaselineTIFFTagSet.TAG_MAKE), TIFFTag.TIFF_ASCII, 1,
				new String[] { make }));
		tags.addTIFFField(new TIFFField(baseline.getTag(BaselineTIFFTagSet.TAG_MODEL), TIFFTag.TIFF_ASCII, 1,
				new String[] { model }));
		// A rational of pixelsPerCm/1 in centimetre units, e.g. 100 gives 100 pixels per cm.
		tags.addTIFFField(new TIFFField(baseline.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION),
				TIFFTag.TIFF_RATIONAL, 1, new long[][] { { pixelsPerCm, 1 } }));
		tags.addTIFFField(new TIFFField(baseline.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
				BaselineTIFFTagSet.RESOLUTION_UNIT_CENTIMETER));
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(new IIOImage(image, null, tags.getAsMetadata()));
		}
		return file;
	}

	/** chooses the item of the main window's menu, as the user does (its command runs on a new thread) */
	public static void menu(String menu, String item) {
		// A JMenu's items are in its popup menu, not among its components, so the search starts
		// there.
		click(find(CGHUIManager.frame.getJMenuBar(), JMenu.class, m -> menu.equals(m.getText())).getPopupMenu(), item);
	}

	/** chooses the files in the file chooser of the dialog with the title */
	public static void chooseFile(String title, File... files) {
		JFileChooser chooser = find(waitForDialog(title), JFileChooser.class, c -> true);
		onEdt(() -> {
			chooser.setSelectedFiles(files);
			// Approving closes the chooser as if its approve button had been pressed.
			chooser.approveSelection();
		});
	}

	/** waits up to 20 s for the condition */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is evaluated on the calling thread and checked every 100 ms.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out");
			}
			pause(100);
		}
	}

	/**
	 * Starts the program on an empty database, with the SAF rows kept in the source (RDBMS or
	 * SERIALIZED) and the application's data in a new temporary folder.
	 *
	 * @return the utility folder (SAFObjects.txt, SAFColumns.txt)
	 */
	public static File startProgramWithSAF(String source) throws Exception {
		// The cache directory and SAF source are set before the database is emptied and the
		// program is started.
		CGHUtil.setProperty("CachedDataDirectory", Files.createTempDirectory("telvizo").toString());
		PersistenceManager.entityPersistenceSourceProps.setProperty("SAF", source);
		emptyDatabase();
		startProgram();
		return new File(UtilityUtil.getUtilityDataPath());
	}

	/** @return the message of the option pane shown next, whatever its title, answered with the button */
	public static String answerPane(String button) {
		// Tries up to 200 times at 100 ms, about 20 s.
		for (int i = 0; i < 200; i++, pause(100)) {
			for (Window window : Window.getWindows()) {
				List<JOptionPane> panes = findAll(window, JOptionPane.class);
				// Disposed windows still hold their panes, so only showing ones are answered.
				if (window.isShowing() && !panes.isEmpty()) {
					click(window, button);
					return String.valueOf(panes.get(0).getMessage());
				}
			}
		}
		throw new AssertionError("No option pane");
	}

	/*
	 * MouseEvent is set up before a window shows: set up first by navigatorPopup on the event thread
	 * while the X toolkit's thread handles the pointer entering a window, the two wait for each other.
	 */
	static {
		MouseEvent.getMouseModifiersText(0);
	}
}
