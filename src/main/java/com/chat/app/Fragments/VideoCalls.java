/*
 * The video calls tab: one row per call partner from VideoCall/<me>, newest on top, with the
 * summary's last call.
 */
package com.chat.app.Fragments;

import android.support.v7.widget.RecyclerView;

import com.chat.app.Adapters.VideoCallAdapter;
import com.chat.app.ModelClasses.VideoCallModel;
import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

/**
 * Gives the shared summary page its video call rows, read from VideoCall/<me> and sorted by
 * callTime.
 */
public class VideoCalls extends SummaryPage {

    VideoCallAdapter videoCallAdapter;

    @Override
    String summaries() {
        return "VideoCall";
    }

    @Override
    String timeKey() {
        return "callTime";
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        videoCallAdapter = new VideoCallAdapter(getActivity(), new ArrayList<VideoCallModel>());
        return videoCallAdapter;
    }

    @Override
    void addRow(DataSnapshot userData, DataSnapshot summary, String myUid) {
        VideoCallModel videoCallModel = userData.getValue(VideoCallModel.class);
        // Only lastCall comes from the summary; the name and picture come from the partner's
        // UserData.
        videoCallModel.setLastCall(summary.child("lastCall").getValue().toString());
        videoCallAdapter.addToFirst(videoCallModel);
    }

    @Override
    void moveRow(String userUID, DataSnapshot summary) {
        // The partner's uid lets the adapter find the existing row, show the new last call and
        // move it up.
        videoCallAdapter.changeRowPosition(userUID, summary.child("lastCall").getValue().toString());
    }
}
