/*
 * Starts the program and checks the main window: its title, exactly one showing Open Dataset
 * button, and four showing Java 3D canvases.
 */
package renmenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.media.j3d.Canvas3D;
import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void mainOpensTheWindowWithItsButtonAndFourCanvases() throws Exception {
		GUI gui = GuiDriver.start();
		assertTrue(gui.isShowing());
		assertEquals("VelreLor Volume Renderer - Prototype", gui.getTitle());
		assertEquals(1, GuiDriver.find(gui, AbstractButton.class, b -> "Open Dataset".equals(b.getText()) && b.isShowing()).size());
		assertEquals(4, GuiDriver.find(gui, Canvas3D.class, Canvas3D::isShowing).size());
	}
}
