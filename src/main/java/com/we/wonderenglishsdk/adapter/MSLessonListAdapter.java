/*
 * Binds lesson tiles showing a picture, a name, a lock overlay, and accuracy and completion
 * percentages with matching bars. The percentages are rounded to two decimals before display,
 * while the bars use the raw fractions. A one-shot layout listener sizes the bars once the track
 * width is known. Taps on the tile and on the rating button both go to the same
 * OnLessonClickListener with the bound position.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.LessonObject;

import java.math.BigDecimal;
import java.util.List;

public class MSLessonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<LessonObject> lessons;
    /**
     * Checked when a tap happens, so it can be set after rows are bound.
     */
    private OnLessonClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    public MSLessonListAdapter(Context context, List<LessonObject> lessons) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.lessons = lessons;
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType){
        return new NormalViewHolder(inflater.inflate(R.layout.item_ms_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        final LessonObject lesson = lessons.get(position);
        // The placeholder is the image view's current drawable, so a recycled tile keeps its
        // previous picture until the new one loads, and dontAnimate avoids a cross-fade over it.
        Glide.with(this.context)
                .load(lesson.getPicture_url())
                .dontAnimate()
                .placeholder(viewHolder.lessonImage.getDrawable())
                .into(viewHolder.lessonImage);
        viewHolder.nameTv.setText(lesson.getName());
        if (lesson.getLessonLock() == 1){
            viewHolder.lockView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.lockView.setVisibility(View.GONE);
        }
        // Only a lesson named "Speech", in any letter case, shows the rating button.
        if (lesson.getName().equalsIgnoreCase("Speech")){
            viewHolder.ratingView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ratingView.setVisibility(View.GONE);
        }
        // Rounds half up to two places before scaling: 0.834 becomes 0.83 and shows 83%.
        BigDecimal bigDecimal = new BigDecimal(lesson.getAccuracy());
        float accuracy = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        int progress = (int) (accuracy * 100);
        viewHolder.accuracyTv.setText(progress + "%");
        bigDecimal = new BigDecimal(lesson.getCompletion_rate());
        float completion = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        progress = (int) (completion * 100);
        viewHolder.completionTv.setText(progress + "%");

        // Both bars are sized from accuracyBg's measured size, so they share one track width and
        // height.
        viewHolder.accuracyBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removed first, as the other adapters do: the relayout that setLayoutParams asks for would call it again, without end
                viewHolder.accuracyBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int bgWidth = viewHolder.accuracyBg.getMeasuredWidth();
                int bgHeight = viewHolder.accuracyBg.getMeasuredHeight();
                // The new params replace any margins or rules the layout set; for example, an
                // accuracy of 0.5 on a 300 px track gives a 150 px bar at the track's height.
                viewHolder.accuracyProgress.setLayoutParams(new RelativeLayout.LayoutParams((int) (lesson.getAccuracy() * bgWidth), bgHeight));
                viewHolder.completionProgress.setLayoutParams(new RelativeLayout.LayoutParams((int) (lesson.getCompletion_rate() * bgWidth), bgHeight));
            }
        });

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onLessonClick(position);
                }
            }
        });

        // This handler is bound on every row, though the button is visible only on Speech rows.
        viewHolder.ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onRatingClick(position);
                }
            }
        });
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        ImageView lessonImage;
        RelativeLayout ratingView;
        RelativeLayout lockView;
        TextView nameTv;
        TextView accuracyTv;
        TextView completionTv;
        RelativeLayout accuracyBg;
        RelativeLayout completionBg;
        View accuracyProgress;
        View completionProgress;

        public NormalViewHolder(View v) {
            super(v);
            root = (RelativeLayout) v.findViewById(R.id.root_layout);
            lessonImage = (ImageView) v.findViewById(R.id.lesson_iv);
            ratingView = (RelativeLayout) v.findViewById(R.id.rating_view);
            lockView = (RelativeLayout) v.findViewById(R.id.lock_view);
            nameTv = (TextView) v.findViewById(R.id.name_tv);
            accuracyTv = (TextView) v.findViewById(R.id.accuracy_tv);
            completionTv = (TextView) v.findViewById(R.id.completion_tv);
            accuracyBg = (RelativeLayout) v.findViewById(R.id.accuracy_bg);
            completionBg = (RelativeLayout) v.findViewById(R.id.completion_bg);
            accuracyProgress = v.findViewById(R.id.accuracy_progress);
            completionProgress = v.findViewById(R.id.completion_progress);
        }
    }

    public void setListener(OnLessonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Two callbacks, one for a tap on the tile and one for a tap on the rating button, each given
     * the bound adapter position.
     */
    public interface OnLessonClickListener {
        void onLessonClick(int position);
        void onRatingClick(int position);
    }
}
