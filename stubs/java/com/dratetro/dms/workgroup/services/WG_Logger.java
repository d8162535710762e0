// Stand-in for the maker's workgroup logger: the one shared logger. A line goes to the console
// when its level is at most the console level, and to the history text area and the log file
// when at most the file level.
package com.dratetro.dms.workgroup.services;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class WG_Logger implements LoggerInterface {

	private static WG_Logger s_logger;

	private JTextArea _area;
	private String _filePath;
	private PrintWriter _file;
	private int _areaLines = 500, _fileLines = 10000, _fileLineCount;
	private int _consoleLevel = 1, _fileLevel = 1;
	private boolean _autoFormat, _formatConsole;
	private int _timeWidth, _fileWidth, _routineWidth;

	public static synchronized LoggerInterface GetLogger() {
		if (s_logger == null)
			s_logger = new WG_Logger();
		return s_logger;
	}

	@Override
	public void Log(String msg) {
		Log(msg, 1, "", "");
	}

	@Override
	public synchronized void Log(String msg, int level, String file, String routine) {
		String line = !_autoFormat ? msg : pad(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()), _timeWidth)
				+ pad(file, _fileWidth) + pad(routine, _routineWidth) + msg;
		if (level <= _consoleLevel)
			System.out.println(_formatConsole ? line : msg);
		if (level <= _fileLevel) {
			ToArea(line);
			ToFile(line);
		}
	}

	@Override
	public void LogMsg(String msg) {
		System.out.println(msg);
	}

	@Override
	public void LogException(Exception e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		Log(trace.toString(), 8, "", "");
	}

	@Override
	public synchronized void SetTextArea(JTextArea area, JScrollPane pane) {
		_area = area;
	}

	@Override
	public synchronized void SetFileLogging(String path) {
		if (_file != null)
			_file.close();
		_file = null;
		_filePath = path;
	}

	@Override
	public synchronized void SetMaxLogLines(int areaLines, int fileLines) {
		_areaLines = areaLines;
		_fileLines = fileLines;
	}

	@Override
	public synchronized void SetLogLevel(int consoleLevel, int fileLevel) {
		_consoleLevel = consoleLevel;
		_fileLevel = fileLevel;
	}

	/**
	 * When on, time, file and routine stand before the message in fields of the given widths.
	 * Messages are never cut, so messageWidth is not used here.
	 */
	@Override
	public synchronized void SetAutoFormat(boolean on, int timeWidth, int fileWidth, int routineWidth, int messageWidth, boolean formatConsole) {
		_autoFormat = on;
		_timeWidth = timeWidth;
		_fileWidth = fileWidth;
		_routineWidth = routineWidth;
		_formatConsole = formatConsole;
	}

	private static String pad(String s, int width) {
		return String.format("%-" + Math.max(width, 1) + "s ", s == null ? "" : s);
	}

	private void ToArea(String line) {
		JTextArea area = _area;
		if (area == null)
			return;
		int maxLines = _areaLines;
		Runnable append = () -> {
			area.append(line + "\n");
			try {
				int excess = area.getLineCount() - 1 - maxLines;
				if (excess > 0)
					area.replaceRange("", 0, area.getLineStartOffset(excess));
			} catch (BadLocationException e) {
				// the text changed meanwhile; the next line trims it
			}
			area.setCaretPosition(area.getDocument().getLength());
		};
		// The window is built off the Swing thread: an append on the Swing thread while that
		// thread lays the window out would deadlock, so lines come straight in until it shows.
		if (area.isShowing())
			SwingUtilities.invokeLater(append);
		else
			append.run();
	}

	/**
	 * The file starts anew once it holds the maximum number of lines. A file that cannot be
	 * written ends file logging, with one message on the console.
	 */
	private void ToFile(String line) {
		if (_filePath == null)
			return;
		try {
			if (_file == null || _fileLineCount >= _fileLines) {
				if (_file != null)
					_file.close();
				File f = new File(_filePath);
				if (f.getParentFile() != null)
					f.getParentFile().mkdirs();
				_file = new PrintWriter(new FileWriter(f, _file == null));
				_fileLineCount = 0;
			}
			_file.println(line);
			_file.flush();
			_fileLineCount++;
		} catch (IOException e) {
			System.err.println("Logging to " + _filePath + " stopped: " + e);
			_filePath = null;
			_file = null;
		}
	}
}
