package BrivoLor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/** Drives the program as a user does: its start, its windows, the stand-in device behind it. */
public abstract class Gui {
	/**
	 * Static because the default handler set in the static block adds to it. It is cleared before
	 * each test.
	 */
	protected static final List<Throwable> errors = new ArrayList<Throwable>();
	protected PrankConfigMain m;
	protected File dir;

	static {
		// initialized here, before any window: its initializer on the event thread can deadlock with the X toolkit's
		new MouseEvent(new java.awt.Label(), MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
		// Every uncaught exception, on the event thread too, is printed and kept, so that stop
		// fails the test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			e.printStackTrace();
			errors.add(e);
		});
	}

	@Before
	public void startDevice() throws Exception {
		dir = java.nio.file.Files.createTempDirectory("prank").toFile();
		// The device memory file is in a new temporary directory for each test, so device.bin
		// never exists at start.
		System.setProperty("pkbd.memory", new File(dir, "device.bin").getPath());
		// Type 1 unless a test chooses otherwise.
		device(1);
		errors.clear();
	}

	@After
	public void stop() throws Exception {
		// Windows are disposed only after any device operation has left BUSY.
		waitFor(() -> status() != PrankProgressDialog.BUSY);
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		// Checked after dispose, so errors raised while disposing count too.
		assertTrue("exceptions: " + errors, errors.isEmpty());
	}

	static void device(int type) {
		// Read again at each device access, so a test can switch it after start().
		System.setProperty("pkbd.type", String.valueOf(type));
	}

	/** The program's start, as the user starts it */
	PrankConfigMain start() throws Exception {
		// Frame.getFrames also lists the frames of earlier tests after they are disposed, so only
		// a showing main frame is taken.
		PrankSystem.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (f instanceof PrankConfigMain && f.isShowing())
				m = (PrankConfigMain) f;
		return m;
	}

	static int status() {
		return progress("status");
	}

	/** a static field of the progress dialog */
	static int progress(String name) {
		try {
			// Read by reflection so the field's access does not matter.
			Field f = PrankProgressDialog.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T get(Callable<T> c) throws Exception {
		// An array holds the result, since the lambda may only write through an effectively final
		// variable. Checked exceptions are wrapped because a Runnable cannot throw them.
		Object[] out = new Object[1];
		edt(() -> {
			try {
				out[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) out[0];
		return t;
	}

	/** for what opens a modal dialog */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Gives up after 30 s, first printing every thread's stack to show where the program
		// hangs.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				Thread.getAllStackTraces().forEach((t, st) -> System.err.println(t + "\n\t" + java.util.Arrays.toString(st).replace(", ", "\n\t")));
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test((T) child))
				return (T) child;
			if (child instanceof Container) {
				T t = find((Container) child, type, p);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** The showing dialog that holds a component of the type */
	static <T> Dialog dialogWith(Class<T> type, Predicate<T> p) throws Exception {
		Dialog[] d = new Dialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && find((Container) w, type, p) != null)
					d[0] = (Dialog) w;
			return d[0] != null;
		});
		return d[0];
	}

	/** Answers the showing message or question with the button; returns its message */
	static String answer(String buttonText) throws Exception {
		Dialog d = dialogWith(AbstractButton.class, b -> buttonText.equals(b.getText()));
		JOptionPane pane = find(d, JOptionPane.class, x -> true);
		String msg = pane == null ? "" : String.valueOf(pane.getMessage());
		// the option pane resets its value when the dialog's shown event comes: click after it
		Thread.sleep(200);
		// Lets the events queued before this point run first.
		edt(() -> {});
		later(() -> button(d, buttonText).doClick());
		waitFor(() -> !d.isShowing());
		edt(() -> {});
		return msg;
	}

	/** Chooses the file in the showing file chooser */
	static void choose(File file) throws Exception {
		Dialog d = dialogWith(JFileChooser.class, x -> true);
		JFileChooser chooser = find(d, JFileChooser.class, x -> true);
		// Approving closes the modal chooser, so it runs later on the event thread.
		later(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> !d.isShowing());
	}

	javax.swing.JMenuItem menuItem(String text) {
		// A menu separator gives a null item, hence the null check.
		for (int i = 0; i < m.getJMenuBar().getMenuCount(); i++)
			for (int j = 0; j < m.getJMenuBar().getMenu(i).getItemCount(); j++)
				if (m.getJMenuBar().getMenu(i).getItem(j) != null && text.equals(m.getJMenuBar().getMenu(i).getItem(j).getText()))
					return m.getJMenuBar().getMenu(i).getItem(j);
		return null;
	}

	static void mouse(Component c, int id, int button) {
		int mask = button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		// A release carries no button mask because no button is down after it. Button 3 events are
		// popup triggers, at (2, 2) with a click count of 1.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED ? 0 : mask,
				2, 2, 1, button == 3, button));
	}

	/** A left click: press, release, click */
	static void click(Component c) throws Exception {
		edt(() -> {
			mouse(c, MouseEvent.MOUSE_PRESSED, 1);
			mouse(c, MouseEvent.MOUSE_RELEASED, 1);
			mouse(c, MouseEvent.MOUSE_CLICKED, 1);
		});
	}

	static void key(Component c, int id, int vk, int location) throws Exception {
		edt(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, vk, KeyEvent.CHAR_UNDEFINED, location)));
	}

	String statusText() throws Exception {
		return get(() -> m.g_statusline.getText());
	}

	/** Queries the device from the Query button; returns the closing message */
	String query() throws Exception {
		edt(() -> m.btnQueryKbd.doClick());
		// The query first asks to start and does nothing until that message is answered.
		assertTrue(answer("Ok").startsWith("Start Device Communications"));
		return finish();
	}

	/** Answers the progress dialog's closing message and waits for it to end */
	static String finish() throws Exception {
		String msg = answer("OK");
		// The closing message comes before the dialog's thread leaves BUSY.
		waitFor(() -> status() != PrankProgressDialog.BUSY);
		return msg;
	}

	static short[] seq(int... codes) {
		// Always 32 entries, zero-padded, so whole buffers compare. That is 16 keys of one make
		// and one break each.
		short[] s = new short[32];
		for (int i = 0; i < codes.length; i++)
			s[i] = (short) codes[i];
		return s;
	}
}
