/*
 * Lists call history entries in a RecyclerView, with one layout each for dialled, missed and
 * received calls. getItemViewType maps the model's type to 1, 2 or 3, and onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder casts the holder back and sets its
 * single text field from the getter for that kind of call. The history list is the caller's own,
 * kept by reference, and addToHistory appends to it.
 */
package com.chat.app.Adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.app.ModelClasses.HistoryModel;
import com.chat.app.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    List<HistoryModel> history;

    public HistoryAdapter(List<HistoryModel> history)
    {
        this.history = history;
    }

    @Override
    public int getItemViewType(int position) {

        // Type 1 is dialled and type 2 is missed; any other value, such as 0 or 5, becomes 3, a
        // received call, so this method never sends a type to the default branch below.
        return history.get(position).getType() == 1 ? 1 : history.get(position).getType() == 2 ? 2 : 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolderHistory;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // The case numbers must match those in onBindViewHolder, which casts to the holder class
        // created here.
        switch (viewType)
        {
            case 1:
                View v1 = layoutInflater.inflate(R.layout.dialled_call,parent,false);
                viewHolderHistory = new DialledCall(v1);
                break;

            case 2:
                View v2 = layoutInflater.inflate(R.layout.missed_call,parent,false);
                viewHolderHistory = new MissedCall(v2);
                break;

            case 3:
                View v3 = layoutInflater.inflate(R.layout.received_call,parent,false);
                viewHolderHistory = new ReceivedCall(v3);
                break;

                default:
                    View v = layoutInflater.inflate(R.layout.dialled_call,parent,false);
                    viewHolderHistory = new DialledCall(v);
                    break;
        }

        return viewHolderHistory;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType())
        {
            case 1:
                DialledCall dialledCall = (DialledCall) holder;
                final HistoryModel historyModel = history.get(position);
                // Each kind reads a different getter: getDialledCall for type 1, getMissedCall for
                // type 2 and getReceivedCall for type 3.
                dialledCall.dialledCallText.setText(historyModel.getDialledCall());
                break;

            case 2:
                MissedCall missedCall = (MissedCall) holder;
                final HistoryModel historyModel1 = history.get(position);
                missedCall.missedCallText.setText(historyModel1.getMissedCall());
                break;

            case 3:
                ReceivedCall receivedCall = (ReceivedCall) holder;
                final HistoryModel historyModel2 = history.get(position);
                receivedCall.receivedCallText.setText(historyModel2.getReceivedCall());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    /**
     * Appends and notifies only the last index; with 2 entries, the new one is at index 2.
     */
    public void addToHistory(HistoryModel historyModel)
    {
        history.add(historyModel);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * The history holders only keep their text view and have no click handling.
     */
    public class DialledCall extends RecyclerView.ViewHolder {

        private TextView dialledCallText;

        public DialledCall(View itemView) {
            super(itemView);

            dialledCallText = itemView.findViewById(R.id.dialledCall);

        }



    }

    public class MissedCall extends RecyclerView.ViewHolder  {

        private TextView missedCallText;

        public MissedCall(View itemView) {
            super(itemView);

            missedCallText = itemView.findViewById(R.id.missedCall);

        }
    }

    public class ReceivedCall extends RecyclerView.ViewHolder {

        private TextView receivedCallText;

        public ReceivedCall(View itemView) {
            super(itemView);

            receivedCallText = itemView.findViewById(R.id.receivedCall);

        }
    }

}
