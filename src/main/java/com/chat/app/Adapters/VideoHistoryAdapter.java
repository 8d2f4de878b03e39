/*
 * Shows one user's video-call history as a RecyclerView whose rows use one of three layouts, for
 * dialled, missed or received calls. getItemViewType turns each entry's type into a view type, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then casts the
 * holder back using that same view type and fills its single text view from the matching getter.
 * New entries are appended at the end of the list it was given.
 */
package com.chat.app.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.app.ModelClasses.VideoHistoryModel;
import com.chat.app.R;

import java.util.List;

public class VideoHistoryAdapter extends RecyclerView.Adapter{

    List<VideoHistoryModel> videoHistory;

    public VideoHistoryAdapter(List<VideoHistoryModel> videoHistory)
    {
        this.videoHistory = videoHistory;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 1 maps to the dialled layout and type 2 to the missed layout. Any other value, for
        // example 0 or 5, falls through to 3, the received layout.
        return (videoHistory.get(position).getType()==1) ? 1 : (videoHistory.get(position).getType()==2) ? 2 : 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        View view;

        switch (viewType)
        {
            case 1 :
                view = inflater.inflate(R.layout.video_dialled_call, parent, false);
                viewHolder = new VideoDialledCall(view);
                break;

            case 2:
                view = inflater.inflate(R.layout.video_missed_call, parent, false);
                viewHolder = new VideoMissedCall(view);
                break;

            case 3:
                view = inflater.inflate(R.layout.video_received_call, parent, false);
                viewHolder = new VideoReceivedCall(view);
                break;
            default:
                view = inflater.inflate(R.layout.video_dialled_call, parent, false);
                viewHolder = new VideoDialledCall(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast relies on onCreateViewHolder having built the holder class that matches the
        // same view type. Each case reads only its own call kind, so a type-2 entry shows
        // getMissedCall() and its other texts are ignored.
        switch (holder.getItemViewType())
        {
            case 1:
                VideoDialledCall videoDialledCall = (VideoDialledCall) holder;
                VideoHistoryModel videoHistoryModel = videoHistory.get(position);
                videoDialledCall.videoDialledCallText.setText(videoHistoryModel.getDialledCall());
                break;

            case 2:
                VideoMissedCall videoMissedCall = (VideoMissedCall) holder;
                VideoHistoryModel videoHistoryModel1 = videoHistory.get(position);
                videoMissedCall.videoMissedCallText.setText(videoHistoryModel1.getMissedCall());
                break;

            case 3:
                VideoReceivedCall videoReceivedCall = (VideoReceivedCall) holder;
                VideoHistoryModel videoHistoryModel2 = videoHistory.get(position);
                videoReceivedCall.videoReceivedCallText.setText(videoHistoryModel2.getReceivedCall());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return videoHistory.size();
    }

    public void addToVideoHistory(VideoHistoryModel videoHistoryModel)
    {
        // The entry goes to the end, so its index is the new size minus one. For example, going
        // from 4 to 5 entries notifies an insert at index 3, which animates just that row instead
        // of redrawing the list.
        videoHistory.add(videoHistoryModel);
        notifyItemInserted(getItemCount()-1);
    }

    /**
     * Holds the one text view of a dialled-call row. The missed and received holders below have
     * the same shape, each reading its own layout's view id.
     */
    public class VideoDialledCall extends RecyclerView.ViewHolder
    {
        private TextView videoDialledCallText;
        public VideoDialledCall(View itemView) {
            super(itemView);
            this.videoDialledCallText = itemView.findViewById(R.id.videoDialledCall);
        }
    }

    public class VideoMissedCall extends RecyclerView.ViewHolder
    {
        private TextView videoMissedCallText;
        public VideoMissedCall(View itemView) {
            super(itemView);
            this.videoMissedCallText = itemView.findViewById(R.id.videoMissedCall);
        }
    }

    public class VideoReceivedCall extends RecyclerView.ViewHolder
    {
        private TextView videoReceivedCallText;
        public VideoReceivedCall(View itemView) {
            super(itemView);
            this.videoReceivedCallText = itemView.findViewById(R.id.videoReceivedCall);
        }
    }
}
