/*
 * A plain mutable holder for three call-record strings and an int type, each with a getter and
 * setter and no other logic.
 */
package com.chat.app.ModelClasses;

public class HistoryModel {
   private String dialledCall;
   private String missedCall;
   private String receivedCall;
   /**
    * Nothing here checks this value; an instance that never had setType called reports 0.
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
