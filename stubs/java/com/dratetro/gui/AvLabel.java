// Stand-in for the maker's label class.
package com.dratetro.gui;

import javax.swing.JLabel;

public class AvLabel extends JLabel {

	public AvLabel() {
	}

	public AvLabel(String text) {
		super(text);
	}
}
