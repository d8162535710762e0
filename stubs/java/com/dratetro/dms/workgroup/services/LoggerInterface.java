// Stand-in for the maker's logger interface. Levels: 1 for what a user should see, higher for
// more detail (3 debug, 8 errors); a line is written where the level is at most the level set.
package com.dratetro.dms.workgroup.services;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public interface LoggerInterface {

	void Log(String msg);

	void Log(String msg, int level, String file, String routine);

	void LogMsg(String msg);

	void LogException(Exception e);

	void SetTextArea(JTextArea area, JScrollPane pane);

	void SetFileLogging(String path);

	void SetMaxLogLines(int areaLines, int fileLines);

	void SetLogLevel(int consoleLevel, int fileLevel);

	void SetAutoFormat(boolean on, int timeWidth, int fileWidth, int routineWidth, int messageWidth, boolean formatConsole);
}
