package renmenix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/**
 * Drives the running program as a user does: the window that Main opens, the real pointer
 * (java.awt.Robot) and screen captures of what the canvases show.
 */
public final class GuiDriver {
	static final Robot robot = newRobot();
	static GUI gui;
	/** What the program's handlers threw on the event thread (or any other) and nothing caught. */
	static final List<Throwable> thrown = new CopyOnWriteArrayList<>();

	public static GUI start() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { thrown.add(e); e.printStackTrace(); });
		Main.main(new String[0]);
		for (Frame frame : Frame.getFrames())
			if (frame instanceof GUI)
				gui = (GUI) frame;
		settle();
		return gui;
	}

	/** A volume of width x height x depth voxels, sample = value.of(x, y, z), in the file format of Raster3D. */
	public static File volume(int width, int height, int depth, Voxel value) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] header = { width, height, depth };
		for (int size : header) { out.write(size); out.write(size >> 8); }
		for (int z = 0; z < depth; z++)
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					int sample = value.of(x, y, z);
					out.write(sample);
					out.write(sample >> 8);
				}
		File file = File.createTempFile("volume", ".raw");
		file.deleteOnExit();
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	public interface Voxel { int of(int x, int y, int z); }

	/** A ball whose density falls from the centre on a floor of 1000, and a bright block in one corner. */
	static File ball(int width, int height, int depth) throws IOException {
		return volume(width, height, depth, (x, y, z) -> {
			if (x < width / 4 && y < height / 4 && z < depth / 4)
				return 4000;
			double r = Math.sqrt(Math.pow(x - width / 2.0, 2) + Math.pow(y - height / 2.0, 2) + Math.pow(z - depth / 2.0, 2));
			return 1000 + (int) Math.max(0, 3000 * (1 - r / (depth * 0.4)));
		});
	}

	/** Presses Open Dataset and picks the file in the file chooser that it opens. */
	static void open(File file) throws Exception {
		AbstractButton button = find(gui, AbstractButton.class, b -> "Open Dataset".equals(b.getText())).get(0);
		SwingUtilities.invokeLater(button::doClick);
		JFileChooser chooser = waitFor(() -> {
			Window dialog = dialog();
			return dialog == null ? null : find(dialog, JFileChooser.class, c -> true).get(0);
		});
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		settle();
	}

	/** The window other than the main one that is showing, if any (a dialog). */
	static Window dialog() {
		for (Window window : Window.getWindows())
			if (window.isShowing() && window != gui)
				return window;
		return null;
	}

	static <T extends Component> List<T> find(Component root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root) && test.test(type.cast(root)))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(find(child, type, test));
		return found;
	}

	/** The slider of the row labelled "X Axis", "Y Axis" or "Z Axis". */
	static JSlider slider(String axis) {
		return find(row(axis), JSlider.class, s -> true).get(0);
	}

	/** The counter "(v/size)" of that row. */
	static String counter(String axis) {
		return find(row(axis), JLabel.class, l -> l.getText().startsWith("(")).get(0).getText();
	}

	private static Container row(String axis) {
		return find(gui, JLabel.class, l -> axis.equals(l.getText())).get(0).getParent();
	}

	static BufferedImage capture(Component component) throws Exception {
		settle();
		return robot.createScreenCapture(new Rectangle(component.getLocationOnScreen(), component.getSize()));
	}

	/** Lets the event queue and Java 3D's renderer finish what the last input started. */
	static void settle() throws Exception {
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> { });
		Thread.sleep(300);
	}

	static int differingPixels(BufferedImage a, BufferedImage b) {
		int count = 0;
		for (int y = 0; y < Math.min(a.getHeight(), b.getHeight()); y++)
			for (int x = 0; x < Math.min(a.getWidth(), b.getWidth()); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					count++;
		return count;
	}

	static int pixels(BufferedImage image, Predicate<java.awt.Color> test) {
		int count = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (test.test(new java.awt.Color(image.getRGB(x, y))))
					count++;
		return count;
	}

	/** Clicks the slider's track near its right end (or its left end for a negative count): one step a click. */
	static void step(JSlider slider, int clicks) throws Exception {
		click(slider, clicks > 0 ? slider.getWidth() - 4 : 4, slider.getHeight() / 2, Math.abs(clicks));
	}

	static void moveTo(Component component, int x, int y) {
		Point origin = component.getLocationOnScreen();
		robot.mouseMove(origin.x + x, origin.y + y);
	}

	static void click(Component component, int x, int y, int times) throws Exception {
		moveTo(component, x, y);
		for (int i = 0; i < times; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(40);
		}
		settle();
	}

	/**
	 * Presses at (x, y), moves to (toX, toY) in steps and releases. Each step waits for its handler,
	 * since the program's handlers read where the pointer is now.
	 */
	static void drag(Component component, int x, int y, int toX, int toY) throws Exception {
		moveTo(component, x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 8; i++) {
			robot.delay(150);
			moveTo(component, x + (toX - x) * i / 8, y + (toY - y) * i / 8);
		}
		robot.delay(150);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		settle();
	}

	static <T> T waitFor(Callable<T> found) throws Exception {
		for (int i = 0; i < 100; i++) {
			T result = found.call();
			if (result != null)
				return result;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** A private field of the program's own objects, such as the GUI's transfer function. */
	static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static Robot newRobot() {
		try {
			return new Robot();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
