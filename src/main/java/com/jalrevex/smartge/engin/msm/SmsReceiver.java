package com.jalrevex.smartge.engin.msm;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

class SmsReceiver implements Runnable, MessageListener{
	
    public SmsReceiver() {

    }
    
    protected String receivedText;
    private String address;
    
    /**
     * The message connection.
     */
    private MessageConnection connection;
    
    /**
     * The error string.
     */
    private String lastError;

	
	/**
	 * 获得接收信息
	 * @return   返回接收到的信息
	 */
	public final String getReceivedText()
	{
		return this.receivedText;
	}
	
	
	/**
	 * 开始监听
	 * @param port     端口号 （0~65535）
	 * @return			是否成功打开连接
	 */
	public final boolean startListening(int port)
	{
	 
	          /* Create an address for our connection. */
	          this.address = "sms://:" + port;
	              	 
	          /* Attempt to open the connection. */
	          try
	          {
	              // Any failure to open or register returns false and leaves connection unset, so
	              // no notification will arrive.
	              connection = (MessageConnection)Connector.open(address);
	              connection.setMessageListener(this);
	              return true;
	          }catch (Exception exc){	        	  
	              return false;
	          }        
	  
	}
	
	

	/**
	 * 接收处理
	 * @param conn   MessageConnection类型
	 */
	  public final void notifyIncomingMessage(MessageConnection conn) { 
          // A null connection records a fixed marker text and starts no thread.
          if(conn==null)
          {
          this.receivedText ="no connection.";
          return;
          }
	                 
	          /* Start a thread to handle the message. */
	          Thread smsThread = new Thread(this);
	          // receive blocks, so it runs on its own thread instead of the listener callback's
	          // thread.
	          smsThread.start(); 
	          
	  }

	  
	  
	  public void run()
	  {
	          Message msg = null;
	                 
	          // The loop repeats until receive yields a message; any exception ends run with the
	          // exception's class name stored as receivedText, and the callback is not called.
	          while(msg == null)
	          try{
	              msg = this.connection.receive();
	          }
	          catch (Exception exc){
	              lastError = exc.getClass().getName();
	              receivedText = lastError;
	              return;
	          }
          
	         if (msg instanceof BinaryMessage) 
	         {
	        	 BinaryMessage binaryMsg = (BinaryMessage)msg;
	        	 byte[] data = binaryMsg.getPayloadData();   
	         }
	         else
	         {
	        	 TextMessage textMsg = (TextMessage)msg;
	        	 // Only text payloads update receivedText; for a binary message it keeps its
	        	 // previous value.
	        	 this.receivedText = textMsg.getPayloadText();
	         }
        
	         
	         // 有监听器则传递返回值
	         if (SmsHub.getCallback() != null)
	         {
	        	 SmsHub.getCallback().onMessageReceived(this);
	        	 
	        	 // After the first delivery, later messages only update receivedText until a new
	        	 // callback is set through SmsHub.setCallback.
	        	 SmsHub.setCallback(null);
	         }
	  }
	  
	  
	  public void closeConnection(){
          try {
                  ((Connection) connection).close();
          } catch (IOException e) {
                  e.printStackTrace();
          }
	  }
}
