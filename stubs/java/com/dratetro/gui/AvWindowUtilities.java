// Stand-in for the maker's window utilities.
package com.dratetro.gui;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class AvWindowUtilities {

	/**
	 * Turns the look-and-feel's own window decorations on or off for new frames and dialogs.
	 */
	public static void DoAvidLookAndFeel(boolean on) {
		JFrame.setDefaultLookAndFeelDecorated(on);
		JDialog.setDefaultLookAndFeelDecorated(on);
	}
}
