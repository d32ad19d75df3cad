package com.jalrevex.smartge.engin.msm;

final class SmsHub {
	/**
     * The phone number.
     */
    private String phoneNumber;

    /**
     * The message.
     */
    private String message;

    /**
     * The dispatcher.
     */
    private SmsDispatcher dispatcher;

    /**
     * The receiver.
     */
    private SmsReceiver receiver;

    
    
    /**
     * The application port number.
     */
    private int port;
    
    /**
     * 发送顺序
     */
    private int sequence;
    
    /**
     * 全局事件监听
     */
    private static SmsCallback callback;
    
    /**
     * Sets the phone number.
     * @param phoneNumber The phone number.
     */
    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets the message and resets the sequence number.
     * @param message Message
     */
    public final void setMessage(String message) {
    	// Setting a new message resets the sequence to 0, and with sequence 0 send() adds no
    	// prefix.
    	sequence = 0;
    	this.message = message;
    }

    /**
     * Send a message.
     * <BR>Call send() after set phoneNumber and message.
     * @return <code>true</code> if send successfully, otherwise (sending or connection failed) <code>false</code>
     */    
    public final boolean send() {
    	
    	// Example: sequence 3 and port 16001 give "PLJ8" + "011" + "03" + message. 16001 % 1000 is
    	// 1, and its length 1 becomes "01".
    	if(sequence > 0 && port > 0){
    		// 序号补足两位
    		String lastSequence = sequence + "";
    		// Only single digits are padded; 100 or more stays three digits long.
    		if (lastSequence.length() < 2){
    			lastSequence = "0" + lastSequence;
    		}
    		
    		// 加上前缀标识、端口和序号，方便判断
    		message = "PLJ8" + withLengthPrefix(port % 1000 + "") + lastSequence + message;
    	}    	
    	
	    /* Create the phone message dispatcher. */
    	if (dispatcher == null)
    	{
    		dispatcher = new SmsDispatcher();
    	}
    	
    	dispatcher.setPhoneNumber(this.phoneNumber);
    	dispatcher.setMessage(this.message);
	    // The dispatcher receives the values before this check. A null number or message returns
	    // false without sending.
	    if((this.phoneNumber == null)||(this.message == null)){
	        return false;
	    }
	
	    /* Dispatch the message. */
	    long st = System.currentTimeMillis();
	    boolean ret = dispatcher.send();
	    // Records how long the dispatch took, truncated to int milliseconds.
	    this.lastSendMs = (int)(System.currentTimeMillis() - st);
	    return ret;
    }
    
    /**
     * 开始接受消息
     */
    public final void startReceiving()
    {
	    receiver = new SmsReceiver();
	    // If listening fails, receiver stays assigned but has no open connection.
	    if (!receiver.startListening(this.port)) {
     	   return;
        }
    }
    
    /**
     * 上次发送耗时（毫秒）
     */
    private int lastSendMs;
    
    
    /**
     * 在字符串前加上两位十六进制的长度
     */
    private static String withLengthPrefix(String str) {
        // Example: "16" gives "0216". Lengths above 255 give three hex digits.
        String res = Integer.toHexString(str.length());
        if (res.length() < 2) res = "0" + res;
        return res + str;
	}

	/**
	 * The callback is static, so it is shared by every hub and receiver.
	 */
	public static void setCallback(SmsCallback callback) {
		SmsHub.callback = callback;
	}

	public static SmsCallback getCallback() {
		return callback;
	}
    
}
