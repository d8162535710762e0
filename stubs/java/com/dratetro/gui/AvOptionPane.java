// Stand-in for the maker's option pane: JOptionPane, plus a message dialog without a title.
package com.dratetro.gui;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AvOptionPane extends JOptionPane {

	public static void showMessageDialog(Component parent, Object message, int messageType) {
		showMessageDialog(parent, message, messageType == ERROR_MESSAGE ? "Error" : "Message", messageType);
	}
}
