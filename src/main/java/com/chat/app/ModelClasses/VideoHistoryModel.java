/*
 * A mutable holder for three call-history strings and an int type, exposed through plain getters
 * and setters.
 */
package com.chat.app.ModelClasses;

public class VideoHistoryModel {
    private String dialledCall;
    private String missedCall;
    private String receivedCall;
    /**
     * Not checked or interpreted in this class; it defaults to 0 until setType is called.
     */
    private int type;

    public String getDialledCall() {
        return dialledCall;
    }

    public void setDialledCall(String dialledCall) {
        this.dialledCall = dialledCall;
    }

    public String getMissedCall() {
        return missedCall;
    }

    public void setMissedCall(String missedCall) {
        this.missedCall = missedCall;
    }

    public String getReceivedCall() {
        return receivedCall;
    }

    public void setReceivedCall(String receivedCall) {
        this.receivedCall = receivedCall;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
