package com.chat.app.ModelClasses;

/**
 * One entry of a Conversation thread: a text message or an image, audio or video URI, with its
 * sender, recipient and time. who picks the row: 1 sent text, 2 received text, 3 sent image,
 * 4 received image, 5 sent audio, 6 received audio, 7 sent video, 8 received video. keys is the
 * entry's push key.
 */
public class ConversationModel {
    private String message,image,audio,video;
    private String sender,recipient,time;
    private String keys;
    private int who;

    public ConversationModel(){

    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public String getAudio() {
        return audio;
    }

    public String getVideo() {
        return video;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getTime() {
        return time;
    }

    public String getKeys() {
        return keys;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public int getWho() {
        return who;
    }

    public void setWho(int who) {
        this.who = who;
    }
}
