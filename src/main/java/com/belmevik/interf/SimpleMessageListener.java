package com.belmevik.interf;

/**
 * Listener that is called once for each received message string.
 */
public interface SimpleMessageListener {

    /**
     * 收到一条消息。
     *
     * @param message 消息对象。
     */
    public void onMessageRecv(String message);

}
