/*
 * The chats tab: one row per conversation partner from Message/<me>, newest on top, with the last
 * message, its time and the "new" badge of the summary.
 */
package com.chat.app.Fragments;

import android.support.v7.widget.RecyclerView;

import com.chat.app.Adapters.MessageAdapter;
import com.chat.app.ModelClasses.MessageModel;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

/**
 * Gives the shared summary page its Message rows: the summaries are read from Message/<me> and
 * sorted by messageTime.
 */
public class Chats extends SummaryPage {

    MessageAdapter messageAdapter;

    @Override
    String summaries() {
        return "Message";
    }

    @Override
    String timeKey() {
        // Conversation writes a push key into messageTime, and push keys sort by creation time, so
        // this order follows sending order; the visible time text comes from "time" instead.
        return "messageTime";
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        messageAdapter = new MessageAdapter(getActivity(), new ArrayList<MessageModel>());
        return messageAdapter;
    }

    @Override
    void addRow(DataSnapshot userData, DataSnapshot summary, String myUid) {
        // The row begins as the partner's UserData, and the summary fields are copied onto it; a
        // summary without lastMessage, newMessage or time fails at getValue().toString().
        MessageModel messageModel = userData.getValue(MessageModel.class);
        messageModel.setLastMessage(summary.child("lastMessage").getValue().toString());
        messageModel.setNewMessage(summary.child("newMessage").getValue().toString());
        messageModel.setMessageTime(summary.child("time").getValue().toString());
        messageModel.setMyUid(myUid);
        messageAdapter.addToMessageFirst(messageModel);
    }

    @Override
    void moveRow(String userUID, DataSnapshot summary) {
        // Only lastMessage and newMessage are handed on, so the moved row keeps the time text it
        // was added with.
        messageAdapter.changeRowPosition(userUID, summary.child("lastMessage").getValue().toString(),
                summary.child("newMessage").getValue().toString());
    }
}
