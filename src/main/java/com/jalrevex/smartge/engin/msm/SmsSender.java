package com.jalrevex.smartge.engin.msm;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender {
	
	/**
     * The instance.
     */
    private static SmsSender instance = null;

    /**
     * The address.
     */
    private String address;

    /**
     * The message connection.
     */
    private MessageConnection connection;

    /**
     * The text message to send.
     */
    private TextMessage pendingMessage;
    
    /**
     * Constructs.
     */
    private SmsSender() {
    	
    }
    
    /**
     * Lazily creates the single instance on first call.
     */
    public static SmsSender getInstance() {
	
	    if (instance == null){
	        instance = new SmsSender();
	    }
	    return instance;
	}
    
    /**
     * Sets the target phone number.
     * @param value The phone number
     */
    private synchronized void setAddress(String value) {
        // A null value throws NullPointerException here. This happens outside open()'s try, so it
        // reaches the caller.
        this.address = "sms://" + value.trim();
	}

    /**
     * Open connection.
     * @param phoneNum The phone number
     * @return <code>true</code> if opens connection successfully, otherwise <code>false</code>
     */
    public final boolean open(String phoneNum) {
        setAddress(phoneNum);
        try {
                // Any failure to open returns false.
                this.connection = (MessageConnection) Connector.open(address);
                return true;
        } catch (Exception exc) {
                return false;
        }
    }
    
    /**
     * Send a text message.
     * @param source The source message content
     * @return True on success
     */
    public final boolean sendText(String source) {
        if (this.connection != null)
        {
                // Addressed to the number last passed to open().
                this.pendingMessage = (TextMessage) this.connection.newMessage("text");
                this.pendingMessage.setAddress(address);
                this.pendingMessage.setPayloadText(source);
                try {
                        this.connection.send(this.pendingMessage);
                } catch (InterruptedIOException iiex) {
                        // On a send failure, the connection is left open and pendingMessage is
                        // kept.
                        return false;
                } catch (IOException ex) {
                        return false;
                }
        }
        this.pendingMessage = null;
        if (this.connection != null) {
                // The connection is closed after one send, so open() must be called again before
                // the next sendText.
                try {
                        ((Connection) this.connection).close();
                } catch (IOException exc) {
                        exc.printStackTrace();
                }
        }
        return true;
    }
}
