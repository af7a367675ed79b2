/*
 * Binds lesson cards, each with an image, name, lock icon and two percentage labels with matching
 * bars for accuracy and completion rate. The bar widths depend on the measured width of the
 * accuracy background, which is only known after layout. For that reason each binding registers a
 * one-shot global layout listener that sizes both bars. Taps on a card are reported by position to
 * the listener set with setOnItemClickListener.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.LessonObject;

import java.math.BigDecimal;
import java.util.List;

public class GoLessonListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    private List<LessonObject> lessons;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    public GoLessonListAdapter(Context context, List<LessonObject> lessons) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.lessons = lessons;
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    /**
     * Every view type gets the same card layout, inflated with the adapter's own inflater.
     */
    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_go_lesson, parent, false);
        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        final LessonObject lesson = lessons.get(position);

        // A missing picture URL becomes an empty string, so Uri.parse always receives a non-null
        // argument.
        String webfileName = "";
        if (lesson.getPicture_url() != null) {
            webfileName = lesson.getPicture_url();
        }
        viewHolder.lessonImage.setImageURI(Uri.parse(webfileName));

        viewHolder.nameText.setText(lesson.getName());

        // Only a lock value of exactly 1 shows the icon, and any other value hides it. This also
        // resets a recycled holder that showed the icon before.
        if (lesson.getLessonLock() == 1) {
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lockIcon.setVisibility(View.GONE);
        }

        // The fraction is rounded half up to two places, multiplied by 100 and truncated to an
        // int: 0.876 becomes 0.88, then 88, shown as "88%".
        BigDecimal bdLearn = new BigDecimal(lesson.getAccuracy());
        bdLearn = bdLearn.setScale(2, BigDecimal.ROUND_HALF_UP);
        float percent = 100 * bdLearn.floatValue();
        viewHolder.accuracyText.setText(((int) percent) + "%");

        // Completion rate goes through the same rounding, so 0.5 shows as "50%".
        bdLearn = new BigDecimal(lesson.getCompletion_rate());
        bdLearn = bdLearn.setScale(2, BigDecimal.ROUND_HALF_UP);
        percent = 100 * bdLearn.floatValue();
        viewHolder.completionText.setText(((int) percent) + "%");

        viewHolder.accuracyBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removed first, as the other adapters do: the relayout that setLayoutParams asks for would call it again, without end
                viewHolder.accuracyBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The bars are sized from the raw fractions, not the rounded ones: a
                // 300-pixel-wide background with accuracy 0.4 gives a 120-pixel bar. Both bars
                // take their width and height from accuracyBg; completionBg's own size is not
                // read.
                int parentWidth = viewHolder.accuracyBg.getMeasuredWidth();
                int parentHeight = viewHolder.accuracyBg.getMeasuredHeight();
                viewHolder.accuracyProgress.setLayoutParams(new RelativeLayout.LayoutParams((int) (parentWidth * lesson.getAccuracy()), parentHeight));
                viewHolder.completionProgress.setLayoutParams(new RelativeLayout.LayoutParams((int) (parentWidth * lesson.getCompletion_rate()), parentHeight));
            }
        });

        // The click reports the position this card was bound at, and does nothing when no listener
        // is set.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        SimpleDraweeView lessonImage;
        ImageView lockIcon;
        TextView nameText;

        TextView accuracyText;
        TextView completionText;

        RelativeLayout accuracyBg;
        RelativeLayout completionBg;
        View accuracyProgress;
        View completionProgress;

        public NormalViewHolder(View v) {
            super(v);

            rootLayout = (RelativeLayout) v.findViewById(R.id.root_layout);
            lessonImage = (SimpleDraweeView) v.findViewById(R.id.lesson_iv);
            lockIcon = (ImageView) v.findViewById(R.id.lock_iv);
            nameText = (TextView) v.findViewById(R.id.name_tv);

            accuracyText = (TextView) v.findViewById(R.id.accuracy_tv);
            completionText = (TextView) v.findViewById(R.id.completion_tv);

            accuracyBg = (RelativeLayout) v.findViewById(R.id.accuracy_bg);
            completionBg = (RelativeLayout) v.findViewById(R.id.completion_bg);

            accuracyProgress = v.findViewById(R.id.accuracy_progress);
            completionProgress = v.findViewById(R.id.completion_progress);

        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
