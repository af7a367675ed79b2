/*
 * Binds lesson cards in a RecyclerView from a list of LessonObject, using one layout and one
 * holder type. Each bind fills in the name, description and picture. It then takes one of two
 * paths: a test row shows a raw score, the "Score" label and no percent sign, while a lesson row
 * shows accuracy as a percentage. A locked row shows 0 in either case. A one-shot layout listener
 * sizes the completion bar once the row's width is known, and taps go to an
 * OnLessonItemClickListener by position; only rows bound after setmListener get a click handler.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.LessonObject;

import java.util.List;

public class LessonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private List<LessonObject> lessons;

    /**
     * Receives the bound position when a row is tapped; when it is null at bind time, the row gets
     * no click handler.
     */
    private OnLessonItemClickListener listener;

    public void setmListener(OnLessonItemClickListener listener) {
        this.listener = listener;
    }

    public LessonListAdapter(Context context, List<LessonObject> lessons) {
        this.context = context;
        // The list is kept by reference, so changes to it show only after the caller notifies the
        // adapter.
        this.lessons = lessons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType){
        return new NormalViewHolder(inflater.inflate(R.layout.item_lesson_cardview, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        final LessonObject lesson = lessons.get(position);
        viewHolder.name.setText(lesson.name);
        viewHolder.description.setText(lesson.description);
        Uri uri = Uri.parse(lesson.picture_url);
        viewHolder.image.setImageURI(uri);
        // Reset to hidden before the branches because holders are recycled; only locked rows turn
        // it back on.
        viewHolder.lockView.setVisibility(View.GONE);
        // The type check ignores case, so "Test" and "TEST" also take the score branch; every
        // other type is treated as a lesson.
        if (lesson.type.equalsIgnoreCase("test")){
            viewHolder.percentTv.setVisibility(View.GONE);
            // Overwrites the layout's label; the lesson branch below restores it from
            // accuracyLabel.
            viewHolder.accuracyTv.setText("Score");
            // A locked test shows 0 in black whatever score is stored.
            if (lesson.testLock == 1){
                viewHolder.lockView.setVisibility(View.VISIBLE);
                viewHolder.scoreTv.setText("0");
                viewHolder.scoreTv.setTextColor(context.getResources().getColorStateList(R.color.colortextblack));
            }else {
                int scores = lesson.scores;
                viewHolder.scoreTv.setText(scores+"");
                // Colour bands: below 60 is red, 60 to 89 uses the accuracy colour, and 90 and up
                // uses the completion colour; for example, 72 takes the middle band.
                if (scores < 60){
                    viewHolder.scoreTv.setTextColor(context.getResources().getColorStateList(R.color.colortextred));
                }else if (scores >= 60 && scores < 90){
                    viewHolder.scoreTv.setTextColor(context.getResources().getColorStateList(R.color.colortextaccuracy));
                }else {
                    viewHolder.scoreTv.setTextColor(context.getResources().getColorStateList(R.color.colortextcompletion));
                }
            }
        }else {
            viewHolder.percentTv.setVisibility(View.VISIBLE);
            viewHolder.accuracyTv.setText(viewHolder.accuracyLabel);
            if (lesson.lessonLock == 1){
                viewHolder.lockView.setVisibility(View.VISIBLE);
                viewHolder.scoreTv.setText("0");
                viewHolder.scoreTv.setTextColor(context.getResources().getColorStateList(R.color.colortextblack));
                viewHolder.percentTv.setTextColor(context.getResources().getColorStateList(R.color.colortextblack));
            }else {
                // Accuracy is a fraction scaled to a percentage and truncated, not rounded: 0.756
                // becomes 75.6 and shows 75, which falls in the middle colour band.
                int accuracy = (int) (lesson.accuracy * 100.0);
                viewHolder.scoreTv.setText(accuracy + "");
                // Uses the same bands as test scores, applied to both the number and its percent
                // sign.
                if (accuracy < 60) {
                    viewHolder.scoreTv.setTextColor(context.getResources().getColorStateList(R.color.colortextred));
                    viewHolder.percentTv.setTextColor(context.getResources().getColorStateList(R.color.colortextred));
                }else if (accuracy >= 60 && accuracy < 90){
                    viewHolder.scoreTv.setTextColor(context.getResources().getColorStateList(R.color.colortextaccuracy));
                    viewHolder.percentTv.setTextColor(context.getResources().getColorStateList(R.color.colortextaccuracy));
                }else {
                    viewHolder.scoreTv.setTextColor(context.getResources().getColorStateList(R.color.colortextcompletion));
                    viewHolder.percentTv.setTextColor(context.getResources().getColorStateList(R.color.colortextcompletion));
                }
            }
        }

        // The bar's width depends on progressBack's measured width, which exists only after
        // layout, so sizing waits for the next global layout pass.
        viewHolder.progressBack.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removed first, as the other adapters do: the relayout that setLayoutParams asks for would call it again, without end
                viewHolder.progressBack.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int backWidth = viewHolder.progressBack.getMeasuredWidth();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.progressView.getLayoutParams();
                // The completion rate is a fraction of the track width: 0.25 of a 400 px track
                // gives a 100 px bar, and the cast truncates.
                params.width = (int) (lesson.getCompletion_rate() * backWidth);
                viewHolder.progressView.setLayoutParams(params);
            }
        });

        if(listener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return lessons == null ? 0 : lessons.size();
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;
        SimpleDraweeView image;
        View lockView;
        TextView accuracyTv;
        /**
         * Holds the text the layout gave accuracyTv, saved when the holder is created so a lesson
         * row can restore it after a test row wrote "Score" on the same recycled holder.
         */
        CharSequence accuracyLabel;
        TextView scoreTv;
        TextView percentTv;
        RelativeLayout progressBack;
        View progressView;

        public NormalViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.lesson_cv_name);
            description = (TextView) v.findViewById(R.id.lesson_cv_description);
            image = (SimpleDraweeView) v.findViewById(R.id.lesson_cv_image_view);
            lockView = v.findViewById(R.id.lesson_cv_lock_view);
            accuracyTv = (TextView) v.findViewById(R.id.accuracy_tv);
            accuracyLabel = accuracyTv.getText();
            scoreTv = (TextView) v.findViewById(R.id.score_tv);
            percentTv = (TextView) v.findViewById(R.id.percent_tv);
            progressBack = (RelativeLayout) v.findViewById(R.id.progress_back);
            progressView = v.findViewById(R.id.progress_view);
        }
    }

    /**
     * Callback for row taps; it receives the adapter position of the tapped lesson.
     */
    public interface OnLessonItemClickListener {
        void onItemClick(int position);
    }
}
