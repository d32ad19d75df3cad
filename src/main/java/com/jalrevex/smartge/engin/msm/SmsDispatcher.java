package com.jalrevex.smartge.engin.msm;

/**
 * Sends the hub's message to its phone number through SmsSender.
 */
class SmsDispatcher {
	private String phoneNumber;

	private String message;

	void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return <code>false</code> when the connection cannot be opened or the message not sent
	 */
	boolean send() {
		SmsSender sender = SmsSender.getInstance();
		return sender.open(this.phoneNumber) && sender.sendText(this.message);
	}
}
