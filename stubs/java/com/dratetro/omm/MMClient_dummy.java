// Stand-in for the maker's media manager client (a media manager is a server, not rebuilt here).
// A check-in answers 4 (host not found) when the host name does not resolve; otherwise it is
// logged and answers 0.
package com.dratetro.omm;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Logger;

public class MMClient_dummy {

	private static final Logger s_logger = Logger.getLogger(MMClient_dummy.class.getName());
	private final String _host, _user;

	public MMClient_dummy(String host, String user, String password) {
		_host = host;
		_user = user;
	}

	public int checkinOMF(String mobID, String workspace) {
		return checkin("clip " + mobID + " into workspace " + workspace);
	}

	public int checkinOMFToProject(String mobID, String project, String bin) {
		return checkin("clip " + mobID + " into project " + project + ", bin " + bin);
	}

	private int checkin(String what) {
		try {
			InetAddress.getByName(_host);
		} catch (UnknownHostException e) {
			return 4;
		}
		s_logger.info("Checked in " + what + " on " + _host + " as " + _user);
		return 0;
	}
}
