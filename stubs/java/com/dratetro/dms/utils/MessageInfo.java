// Stand-in for the maker's MessageInfo: one message from the broker to a provider.
package com.dratetro.dms.utils;

public class MessageInfo {

	private final MessageType _type;
	private final String _id, _from, _to, _body;

	public MessageInfo(MessageType type, String id, String from, String to, String body) {
		_type = type;
		_id = id;
		_from = from;
		_to = to;
		_body = body;
	}

	public MessageType getType() {
		return _type;
	}

	public String getBody() {
		return _body;
	}

	public String getID() {
		return _id;
	}

	public String getFrom() {
		return _from;
	}

	public String getTo() {
		return _to;
	}
}
