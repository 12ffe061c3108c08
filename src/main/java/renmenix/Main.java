/*
 * Starts the program by creating the GUI window, whose constructor lays it out, registers its
 * listeners and shows it.
 */
package renmenix;

public class Main {
	
/* **************************************************************************** */

	/**
	 * Startet die GUI
	 */
	public static void main(String[] args) {
		new GUI();
	}
	
/* **************************************************************************** */
}
