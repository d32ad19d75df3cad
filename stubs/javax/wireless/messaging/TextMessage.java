/*
 * Stand-in for the phone's messaging API (javax.wireless.messaging, JSR 120), which no registry
 * serves and the emulator lacks. Only the members this MIDlet calls. The emulator has no "sms:"
 * connection, so Connector.open fails and no message is ever sent.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	String getPayloadText();

	void setPayloadText(String text);
}
