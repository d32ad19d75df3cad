/*
 * Stand-in for the phone's messaging API (javax.wireless.messaging, JSR 120), which no registry
 * serves and the emulator lacks. Only the members this MIDlet calls. The emulator has no "sms:"
 * connection, so Connector.open fails and no message is ever sent.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	Message newMessage(String type);

	void send(Message msg) throws IOException;

	Message receive() throws IOException;

	void setMessageListener(MessageListener listener) throws IOException;
}
