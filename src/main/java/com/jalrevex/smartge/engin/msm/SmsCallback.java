package com.jalrevex.smartge.engin.msm;

/**
 * Sends one purchase request by SMS and takes the reply. The service number is the system
 * property "mj13.sms.number"; with none set, SmsHub.send refuses.
 */
public class SmsCallback {
	private String reply;

	/**
	 * @return <code>true</code> when the request was sent, otherwise <code>false</code>
	 */
	public boolean sendRequest(int code) {
		SmsHub hub = new SmsHub();
		SmsHub.setCallback(this);
		hub.startReceiving();
		hub.setPhoneNumber(System.getProperty("mj13.sms.number"));
		hub.setMessage("" + code);
		return hub.send();
	}

	public void onMessageReceived(SmsReceiver receiver) {
		this.reply = receiver.getReceivedText();
		receiver.closeConnection();
	}
}
