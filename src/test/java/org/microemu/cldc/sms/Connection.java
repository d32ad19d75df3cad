package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * A paid "sms:" connection, for the tests alone: the emulator looks this class up for "sms:"
 * addresses. Until a test sets paid it refuses, as the emulator does without one. Each message sent
 * is kept in sent and answered to every connection that listens.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
	public static boolean paid;

	public static final Vector sent = new Vector();

	public static final Vector listening = new Vector();

	private final Vector inbox = new Vector();

	private MessageListener listener;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!paid) {
			throw new ConnectionNotFoundException(name);
		}
		return new Connection();
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) {
		Text text = (Text) message;
		sent.addElement(text.address + " " + text.payload);
		Connection[] receivers = new Connection[listening.size()];
		listening.copyInto(receivers);
		for (int i = 0; i < receivers.length; i++) {
			Text reply = new Text();
			reply.payload = "OK " + text.payload;
			receivers[i].inbox.addElement(reply);
			receivers[i].listener.notifyIncomingMessage(receivers[i]);
		}
	}

	public Message receive() {
		Message message = (Message) this.inbox.firstElement();
		this.inbox.removeElementAt(0);
		return message;
	}

	public void setMessageListener(MessageListener listener) {
		this.listener = listener;
		listening.addElement(this);
	}

	public void close() {
		listening.removeElement(this);
	}

	static class Text implements TextMessage {
		String address;

		String payload;

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return this.payload;
		}

		public void setPayloadText(String payload) {
			this.payload = payload;
		}
	}
}
