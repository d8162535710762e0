// Stand-in for the maker's settings file: "key=value" lines, CRLF ended, kept in their order.
// Keys such as "@1%tProvider_Name": @N orders the entry in the settings dialog, the character
// after '%' is its kind (t text, y yes/no, ? number), and the rest, underscores as spaces, is
// its label.
package com.dratetro.utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IniFile {

	private static final Pattern kKey = Pattern.compile("@(\\d+)%(.)(.*)");

	private final File _file;
	private final Map<String, String> _values = new LinkedHashMap<>();
	private boolean _createdNew;

	public IniFile(String path, String defaults) {
		this(path, null, defaults, false);
	}

	/**
	 * A missing file is first copied from oldPath, when that exists.
	 */
	public IniFile(String path, String oldPath, String defaults) {
		this(path, oldPath, defaults, false);
	}

	/**
	 * With createNew the defaults are always written anew.
	 */
	public IniFile(String path, String defaults, boolean createNew) {
		this(path, null, defaults, createNew);
	}

	private IniFile(String path, String oldPath, String defaults, boolean createNew) {
		_file = new File(path);
		try {
			if (!_file.exists() && oldPath != null && new File(oldPath).isFile())
				Files.copy(new File(oldPath).toPath(), _file.toPath());
			_createdNew = !_file.exists();
			if (createNew || _createdNew) {
				if (_file.getParentFile() != null)
					_file.getParentFile().mkdirs();
				Files.writeString(_file.toPath(), defaults);
			}
		} catch (IOException e) {
			System.err.println("IniFile: cannot write " + _file + ": " + e);
		}
		Load();
	}

	public boolean CreatedNew() {
		return _createdNew;
	}

	public void Load() {
		_values.clear();
		try {
			for (String line : Files.readAllLines(_file.toPath())) {
				int eq = line.indexOf('=');
				if (eq > 0)
					_values.put(line.substring(0, eq), line.substring(eq + 1));
			}
		} catch (IOException e) {
			System.err.println("IniFile: cannot read " + _file + ": " + e);
		}
	}

	public void Save() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : _values.entrySet())
			text.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
		try {
			Files.writeString(_file.toPath(), text);
		} catch (IOException e) {
			System.err.println("IniFile: cannot save " + _file + ": " + e);
		}
	}

	public String GetValue(String key) {
		return _values.get(key);
	}

	public void SetValue(String key, String value) {
		_values.put(key, value);
	}

	public void RemoveProperty(String key) {
		_values.remove(key);
	}

	public int GetIntValue(String key) {
		try {
			return Integer.parseInt(_values.get(key).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public boolean GetBooleanValue(String key) {
		return "TRUE".equalsIgnoreCase(_values.get(key));
	}

	/**
	 * A modal dialog with a labelled field per entry, in @N order, and OK and Cancel. OK stores
	 * the values; true when one changed. The caller saves. This dialog has no help button, so
	 * helpUrl and helpTopic are not used.
	 */
	public boolean UpdateWithDialog(Component owner, String title, String helpUrl, String helpTopic) {
		List<String> keys = new ArrayList<>(_values.keySet());
		keys.sort(Comparator.comparingInt(k -> kKey.matcher(k).matches() ? Integer.parseInt(k.substring(1, k.indexOf('%'))) : Integer.MAX_VALUE));
		JDialog dialog = new JDialog(owner instanceof Window ? (Window) owner : null, title, Dialog.ModalityType.APPLICATION_MODAL);
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
		List<JComponent> editors = new ArrayList<>();
		for (String key : keys) {
			Matcher m = kKey.matcher(key);
			JLabel label = new JLabel(m.matches() ? m.group(3).replace('_', ' ') : key);
			JComponent editor = m.matches() && m.group(2).equals("y") ? new JCheckBox("", GetBooleanValue(key)) : new JTextField(_values.get(key), 20);
			label.setLabelFor(editor);
			fields.add(label);
			fields.add(editor);
			editors.add(editor);
		}
		boolean[] ok = {false};
		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");
		okButton.addActionListener(e -> {
			ok[0] = true;
			dialog.dispose();
		});
		cancelButton.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		dialog.add(fields, BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(okButton);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);

		boolean changed = false;
		for (int i = 0; ok[0] && i < keys.size(); i++) {
			JComponent editor = editors.get(i);
			String value = editor instanceof JCheckBox ? (((JCheckBox) editor).isSelected() ? "TRUE" : "FALSE") : ((JTextField) editor).getText();
			if (!value.equals(_values.get(keys.get(i)))) {
				SetValue(keys.get(i), value);
				changed = true;
			}
		}
		return changed;
	}
}
