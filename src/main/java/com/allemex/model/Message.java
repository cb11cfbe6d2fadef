package com.allemex.model;

/**
 * A conversation row: a message, or a status row shown while one is being sent.
 */
public class Message {
public String message;
public boolean isMine;
public boolean isStatusMessage;
public String time;

/**
 * A normal message; isStatusMessage stays false.
 */
public Message(String message, boolean isMine, String time) {
	this.message = message;
	this.isMine = isMine;
	this.time = time;
}

/**
 * The argument order tells the two constructors apart. isMine stays false, so a status row sits on
 * the left.
 */
public Message(boolean isStatusMessage, String message, String time) {
	this.isStatusMessage = isStatusMessage;
	this.message = message;
	this.time = time;
}

public void setMessage(String message) {
	this.message = message;
}
}
