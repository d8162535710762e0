// Stand-in for the maker's help launcher: opens http://host:port/path in the browser where
// java.awt.Desktop can browse, and otherwise shows that address in a message dialog.
package com.dratetro.workgroup.common.util;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

public class HTMLHelpSpawner {

	public static void openWebsite(Component owner, String host, String path, String port) {
		String address = "http://" + host + ":" + port + "/" + path;
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(address));
				return;
			}
		} catch (Exception e) {
			System.err.println("Cannot open " + address + ": " + e);
		}
		JOptionPane.showMessageDialog(owner, "Help is at " + address, "Help", JOptionPane.INFORMATION_MESSAGE);
	}
}
