package com.CyneLor.www;

/**
 * One message of a conversation, drawn on the right when it is the member's own.
 */
public class ChatBubble {
	private String _content;
	private boolean _myMessage;

	public ChatBubble(String content, boolean myMessage) {
		_content = content;
		_myMessage = myMessage;
	}

	public String getContent() {
		return _content;
	}

	public boolean myMessage() {
		return _myMessage;
	}
}
