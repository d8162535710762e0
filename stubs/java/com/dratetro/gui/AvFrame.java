// Stand-in for the maker's frame class: a JFrame with layout helpers. Closing does nothing by
// itself; the window's own listener decides.
package com.dratetro.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class AvFrame extends JFrame {

	public AvFrame() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * A button with narrow margins, so that a row of them keeps its place when a text grows.
	 */
	public JButton NewButton(String text, String iconPath) {
		JButton b = new JButton(text);
		b.setMargin(new Insets(2, 6, 2, 6));
		if (iconPath != null && new File(iconPath).exists())
			b.setIcon(new ImageIcon(iconPath));
		return b;
	}

	public GridBagConstraints SetUpGBC(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
			int fill, int anchor, int top, int left, int bottom, int right) {
		return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill,
				new Insets(top, left, bottom, right), 0, 0);
	}

	public void PositionWindow(Component relativeTo) {
		pack();
		setLocationRelativeTo(relativeTo);
	}

	public void SetWindowIcon(String path) {
		if (path != null && new File(path).exists())
			setIconImage(Toolkit.getDefaultToolkit().getImage(path));
	}

	/**
	 * Tab moves through the components in the given order; first has the focus at the start.
	 */
	public void SetUpFocus(JComponent[] components, JComponent first) {
		List<JComponent> order = Arrays.asList(components);
		setFocusTraversalPolicy(new FocusTraversalPolicy() {
			public Component getComponentAfter(Container root, Component c) {
				return order.get((order.indexOf(c) + 1) % order.size());
			}

			public Component getComponentBefore(Container root, Component c) {
				return order.get((order.indexOf(c) + order.size() - 1) % order.size());
			}

			public Component getFirstComponent(Container root) {
				return order.get(0);
			}

			public Component getLastComponent(Container root) {
				return order.get(order.size() - 1);
			}

			public Component getDefaultComponent(Container root) {
				return first;
			}
		});
	}

	/**
	 * Enter presses ok, Escape cancel and F1 help.
	 */
	public void SetOKCancelHelp(JButton ok, JButton cancel, JButton help) {
		getRootPane().setDefaultButton(ok);
		BindKey(KeyEvent.VK_ESCAPE, cancel);
		BindKey(KeyEvent.VK_F1, help);
	}

	private void BindKey(int key, JButton button) {
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key, 0), button);
		getRootPane().getActionMap().put(button, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				button.doClick();
			}
		});
	}
}
