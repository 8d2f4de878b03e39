/*
 * The voice calls tab: one row per call partner from VoiceCall/<me>, newest on top, with the
 * summary's last call.
 */
package com.chat.app.Fragments;

import android.support.v7.widget.RecyclerView;

import com.chat.app.Adapters.VoiceCallAdapter;
import com.chat.app.ModelClasses.VoiceCallModel;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

/**
 * Gives the shared summary page its voice call rows, read from VoiceCall/<me> and sorted by
 * callTime.
 */
public class VoiceCalls extends SummaryPage {

    VoiceCallAdapter voiceCallAdapter;

    @Override
    String summaries() {
        return "VoiceCall";
    }

    @Override
    String timeKey() {
        return "callTime";
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        voiceCallAdapter = new VoiceCallAdapter(getActivity(), new ArrayList<VoiceCallModel>());
        return voiceCallAdapter;
    }

    @Override
    void addRow(DataSnapshot userData, DataSnapshot summary, String myUid) {
        VoiceCallModel voiceCallModel = userData.getValue(VoiceCallModel.class);
        // Only lastCall comes from the summary; the rest of the row is the partner's UserData.
        voiceCallModel.setLastCall(summary.child("lastCall").getValue().toString());
        voiceCallAdapter.addToFirst(voiceCallModel);
    }

    @Override
    void moveRow(String userUID, DataSnapshot summary) {
        // The partner's uid lets the adapter find the existing row, show the new last call and
        // move it up.
        voiceCallAdapter.changeRowPosition(userUID, summary.child("lastCall").getValue().toString());
    }
}
