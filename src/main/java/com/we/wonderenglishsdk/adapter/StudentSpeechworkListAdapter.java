/*
 * Shows a student's speech homework submissions as cards, one per SpeechContentObject in the list
 * passed to the constructor. Binding writes the start time, the text and speech scores when each
 * is graded, and two comment blocks built from the content and performance bodies. The detail
 * button reports its row position through a DetailClickListener that the host registers with
 * setmListener. Until one is set, clicks do nothing.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.SpeechContentObject;

import java.util.List;

public class StudentSpeechworkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference; the caller owns the list and must notify the adapter after changing it.
     */
    private List<SpeechContentObject> speeches;
    private DetailClickListener listener;


    public StudentSpeechworkListAdapter(Context context, List<SpeechContentObject> speeches) {
        this.context = context;
        this.speeches = speeches;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        return new NormalViewHolder(inflater.inflate(R.layout.item_studentspeechwork_cardview, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        NormalViewHolder normalViewHolder = (NormalViewHolder) holder;

        SpeechContentObject speech = speeches.get(position);
        normalViewHolder.timeText.setText(speech.start_time);
        // Only status 1 shows the total score. Any other status blanks the field, so a recycled
        // card does not show another submission's score.
        if (speech.comment_text_status == 1) {
            normalViewHolder.contentScore.setText(speech.comment_text_totalScores + "");
        } else {
            normalViewHolder.contentScore.setText("");
        }
        if (speech.comment_speech_status == 1) {
            normalViewHolder.speechScore.setText(speech.comment_speech_totalScores + "");
        } else {
            normalViewHolder.speechScore.setText("");
        }

        // Each comment joins a content body and a performance body with a newline. All four info
        // objects must be non-null, or binding throws.
        normalViewHolder.speechComment.setText(speech.speechContentInfo.body + "\n" + speech.speechPerformanceInfo.body);
        normalViewHolder.textComment.setText(speech.textContentInfo.body + "\n" + speech.textPerformanceInfo.body);

        // The listener is read at click time, so one set after binding still receives clicks. The
        // position passed is the one captured when the row was bound.
        normalViewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDetailClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 cards when no list was supplied.
        return speeches == null ? 0 : speeches.size();
    }

    public void setmListener(DetailClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the detail button; pos indexes the speeches list.
     */
    public interface DetailClickListener {
        void onDetailClick(int pos);
    }


    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView speechComment;
        TextView textComment;
        TextView contentScore;
        TextView speechScore;
        TextView timeText;
        Button detailButton;

        public NormalViewHolder(View view) {
            super(view);
            speechComment = (TextView) view.findViewById(R.id.speech_comment_tv);
            textComment = (TextView) view.findViewById(R.id.text_comment_tv);
            contentScore = (TextView) view.findViewById(R.id.content_score_tv);
            speechScore = (TextView) view.findViewById(R.id.speech_score_tv);
            timeText = (TextView) view.findViewById(R.id.time_tv);
            detailButton = (Button) view.findViewById(R.id.detail_btn);
        }
    }
}
