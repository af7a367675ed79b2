/*
 * Lists speech homework submissions for a teacher to grade, one card per SpeechContentObject in
 * the constructor's list. For each of the text and speech parts, a status of 1 shows the score
 * panel and hides that part's grading button; any other status shows the button and removes the
 * panel. A badge image shows whether both parts are graded. The three buttons forward the row
 * position to a HomeworkClickListener registered with setmListener.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.SpeechContentObject;

import java.util.List;

public class TeacherHomeworkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference from the constructor; the caller must notify the adapter after changing
     * it.
     */
    private List<SpeechContentObject> homeworks;

    private HomeworkClickListener listener;

    public TeacherHomeworkListAdapter(Context context, List<SpeechContentObject> homeworks) {
        this.context = context;
        this.homeworks = homeworks;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        return new NormalViewHolder(inflater.inflate(R.layout.item_teacherhomework_cardview, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        NormalViewHolder normalViewHolder = (NormalViewHolder) holder;

        SpeechContentObject homework = homeworks.get(position);
        // Labels and brackets are concatenated here, so the model fields hold bare values.
        normalViewHolder.nameText.setText("姓名: " + homework.name);
        normalViewHolder.gradeText.setText("(" + homework.gradeName + ")");
        normalViewHolder.unitText.setText(homework.unitName);
        normalViewHolder.timeText.setText(homework.start_time);

        if (homework.comment_text_status == 1) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the card keeps
            // its shape once the part is graded.
            normalViewHolder.contentButton.setVisibility(View.INVISIBLE);
            normalViewHolder.contentView.setVisibility(View.VISIBLE);
            normalViewHolder.contentScoreText.setText(homework.comment_text_totalScores + "");
        } else {
            normalViewHolder.contentButton.setVisibility(View.VISIBLE);
            // GONE removes the score panel from the layout; its text is not rewritten because it
            // is hidden.
            normalViewHolder.contentView.setVisibility(View.GONE);
        }

        if (homework.comment_speech_status == 1) {
            normalViewHolder.speechButton.setVisibility(View.INVISIBLE);
            normalViewHolder.speechView.setVisibility(View.VISIBLE);
            normalViewHolder.speechScoreText.setText(homework.comment_speech_totalScores + "");
        } else {
            normalViewHolder.speechButton.setVisibility(View.VISIBLE);
            normalViewHolder.speechView.setVisibility(View.GONE);
        }

        // Either part with status 0 gives the unmarked badge. Both parts must be nonzero for the
        // marked badge, which is a looser test than the status of exactly 1 the score panels
        // require.
        if (homework.comment_text_status == 0 || homework.comment_speech_status == 0) {
            Uri uri = Uri.parse("res://com.we.wonderenglishsdk/"+R.drawable.homework_unmark);
            normalViewHolder.markedImage.setImageURI(uri);
        } else {
            Uri uri = Uri.parse("res://com.we.wonderenglishsdk/"+R.drawable.homework_marked);
            normalViewHolder.markedImage.setImageURI(uri);
        }

        // The listener is checked at click time, so clicks before setmListener is called are
        // dropped. Each button passes the position captured at bind time.
        normalViewHolder.contentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onContentClick(position);
                }
            }
        });

        normalViewHolder.speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSpeechClick(position);
                }
            }
        });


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
        return homeworks == null ? 0 : homeworks.size();
    }

    public void setmListener(HomeworkClickListener listener) {
        this.listener = listener;
    }

    /**
     * All three callbacks receive an index into the homeworks list: one per grading button plus
     * the detail button.
     */
    public interface HomeworkClickListener {
        void onSpeechClick(int pos);
        void onContentClick(int pos);
        void onDetailClick(int pos);
    }


    /**
     * Caches the card's child views once per inflation, so onBindViewHolder only sets text,
     * visibility and listeners.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView gradeText;
        TextView unitText;
        TextView contentScoreText;
        TextView speechScoreText;
        TextView timeText;
        LinearLayout contentView;
        LinearLayout speechView;
        Button contentButton;
        Button detailButton;
        Button speechButton;
        SimpleDraweeView markedImage;

        public NormalViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.name_tv);
            gradeText = (TextView) view.findViewById(R.id.grade_tv);
            unitText = (TextView) view.findViewById(R.id.unit_tv);
            contentScoreText = (TextView) view.findViewById(R.id.content_score_tv);
            speechScoreText = (TextView) view.findViewById(R.id.speech_score_tv);
            timeText = (TextView) view.findViewById(R.id.time_tv);
            contentView = (LinearLayout) view.findViewById(R.id.content_view);
            speechView = (LinearLayout) view.findViewById(R.id.speech_view);
            contentButton = (Button) view.findViewById(R.id.content_btn);
            detailButton = (Button) view.findViewById(R.id.detail_btn);
            speechButton = (Button) view.findViewById(R.id.speech_btn);
            markedImage = (SimpleDraweeView) view.findViewById(R.id.marked_iv);
        }
    }
}
