/*
 * Binds course cards showing a name, a picture and three optional linkified text blocks, each
 * hidden when its source text is empty. The course list is the public courses field, which the
 * caller fills and refreshes because the constructor takes no list. After layout, each card's
 * picture height is set to half the card's width. Taps go to OnCourseItemClickListener by
 * position.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.common.util.TextLinkifier;
import com.we.wonderenglishsdk.model.CourseObject;
import com.we.wonderenglishsdk.widgets.ExpandTextView;

import java.util.ArrayList;
import java.util.List;

public class MainCourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty and is read directly by getItemCount and onBindViewHolder; callers that change
     * or replace it must notify the adapter themselves.
     */
    public List<CourseObject> courses = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Checked when a tap happens, so it can be set after binding.
     */
    private OnCourseItemClickListener listener;

    public void setListener(OnCourseItemClickListener listener) {
        this.listener = listener;
    }

    public MainCourseListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NormalViewHolder(inflater.inflate(R.layout.item_main_course_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        CourseObject course = courses.get(position);
        viewHolder.nameTv.setText(course.getName());
        // Text is set only when present; an empty field leaves old text from a recycled holder,
        // which the visibility lines below then hide.
        if(!TextUtils.isEmpty(course.getSuitable_object())) {
            viewHolder.objectTv.setText(TextLinkifier.linkify(course.getSuitable_object()));
        }

        if(!TextUtils.isEmpty(course.getLearning_goals())) {
            viewHolder.targetTv.setText(TextLinkifier.linkify(course.getLearning_goals()));
        }

        if(!TextUtils.isEmpty(course.getNature_course())) {
            viewHolder.introduceTv.setText(TextLinkifier.linkify(course.getNature_course()));
        }

        Glide.with(context)
                .load(course.getPicture_url())
                .dontAnimate()
                .placeholder(viewHolder.courseImage.getDrawable())
                .into(viewHolder.courseImage);
        // Uses the same emptiness test as the text setting above, so each hidden view is exactly
        // one whose text was skipped.
        viewHolder.objectTv.setVisibility(TextUtils.isEmpty(course.getSuitable_object()) ? View.GONE : View.VISIBLE);
        viewHolder.targetTv.setVisibility(TextUtils.isEmpty(course.getLearning_goals()) ? View.GONE : View.VISIBLE);
        viewHolder.introduceTv.setVisibility(TextUtils.isEmpty(course.getNature_course()) ? View.GONE : View.VISIBLE);
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });

        // The image height depends on the card's width, which is known only after layout.
        viewHolder.root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so each bind sizes the image only once even though
                // every bind adds a new listener.
                viewHolder.root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams params = viewHolder.courseImage.getLayoutParams();
                // Gives the picture a 2:1 shape: a card 1080 px wide gets an image 540 px high.
                params.height = viewHolder.root.getWidth() / 2;
                viewHolder.courseImage.setLayoutParams(params);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return courses == null ? 0 : courses.size();
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView courseImage;
        TextView nameTv;
        ExpandTextView objectTv;
        ExpandTextView introduceTv;
        ExpandTextView targetTv;

        public NormalViewHolder(View v) {
            super(v);
            root = (LinearLayout) v.findViewById(R.id.root_layout);
            courseImage = (ImageView) v.findViewById(R.id.course_iv);
            nameTv = (TextView) v.findViewById(R.id.name_tv);
            objectTv = (ExpandTextView) v.findViewById(R.id.object_tv);
            introduceTv = (ExpandTextView) v.findViewById(R.id.introduce_tv);
            targetTv = (ExpandTextView) v.findViewById(R.id.target_tv);
        }
    }

    /**
     * Callback for card taps; it receives the adapter position of the tapped course.
     */
    public interface OnCourseItemClickListener {
        void onItemClick(int position);
    }
}
