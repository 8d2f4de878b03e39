package com.chat.app.ModelClasses;

/**
 * One row of the chats list: the other user's name, picture and uid from UserData, with the last
 * message, its time text and its "new"/"old" mark from the Message summary, and the signed-in
 * user's uid.
 */
public class MessageModel {
    private String name,profile,userUID;
    private String lastMessage,messageTime,newMessage;
    private String myUid;

    public MessageModel(){

    }

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
    }

    public String getUserUID() {
        return userUID;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(String newMessage) {
        this.newMessage = newMessage;
    }

    public String getMyUid() {
        return myUid;
    }

    public void setMyUid(String myUid) {
        this.myUid = myUid;
    }
}
