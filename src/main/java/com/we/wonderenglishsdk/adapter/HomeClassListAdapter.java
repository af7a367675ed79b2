/*
 * Binds one card per class showing its nickname, school, follower count and today's study count.
 * Each card also shows up to three of the day's top learners in fixed slots. The list lives in the
 * public classes field, which is filled from outside; the adapter never notifies itself about
 * changes to it. Tapping a card starts the class screen with the whole class object passed as a
 * serializable extra, then plays a slide transition on the hosting activity.
 */
package com.we.wonderenglishsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.activity.home.ClassActivity_;
import com.we.wonderenglishsdk.model.ClassObject;
import com.we.wonderenglishsdk.model.UserObject;

import java.util.ArrayList;
import java.util.List;

public class HomeClassListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Starts empty; getItemCount treats null as zero, but binding reads entries from it directly.
     */
    public List<ClassObject> classes = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    public HomeClassListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_home_class, parent, false);
        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        final ClassObject aClass = classes.get(position);

        viewHolder.nicknameText.setText(aClass.getNickname());
        viewHolder.schoolText.setText(aClass.getSchoolName());
        // The character 人, a counting suffix for people, is appended to the number.
        viewHolder.countText.setText(aClass.getFollower_count() + "人");

        // The prefix reads "people studying today", followed by the count and the same suffix.
        viewHolder.learnCountText.setText("今日学习人数" + aClass.getPer_day_study_user_count() + "人");

        // This list must not be null, because its size is read directly. Each of the three slots
        // shows only when the list has at least that many entries: with two users the first and
        // second slots show and the third is hidden.
        List<UserObject> users = aClass.getPer_day_study_top_user();
        if (users.size() > 0) {
            viewHolder.firstView.setVisibility(View.VISIBLE);
            UserObject user = users.get(0);
            // When a user has no head URL, the avatar is cleared.
            if (user.getHeadUrl() != null) {
                viewHolder.firstHead.setImageURI(Uri.parse(user.getHeadUrl()));
            } else {
                viewHolder.firstHead.setImageURI((Uri) null);
            }
            viewHolder.firstNameText.setText(user.getName());
        } else {
            viewHolder.firstView.setVisibility(View.GONE);
        }
        // Unused slots are hidden explicitly because a recycled holder may come from a card that
        // had more users.
        if (users.size() > 1) {
            viewHolder.secondView.setVisibility(View.VISIBLE);
            UserObject user = users.get(1);
            if (user.getHeadUrl() != null) {
                viewHolder.secondHead.setImageURI(Uri.parse(user.getHeadUrl()));
            } else {
                viewHolder.secondHead.setImageURI((Uri) null);
            }
            viewHolder.secondNameText.setText(user.getName());
        } else {
            viewHolder.secondView.setVisibility(View.GONE);
        }
        if (users.size() > 2) {
            viewHolder.thirdView.setVisibility(View.VISIBLE);
            UserObject user = users.get(2);
            if (user.getHeadUrl() != null) {
                viewHolder.thirdHead.setImageURI(Uri.parse(user.getHeadUrl()));
            } else {
                viewHolder.thirdHead.setImageURI((Uri) null);
            }
            viewHolder.thirdNameText.setText(user.getName());
        } else {
            viewHolder.thirdView.setVisibility(View.GONE);
        }

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class object goes in under the key "CurrentClass", so ClassObject has to be
                // Serializable for this extra.
                Intent intent = new Intent(context, ClassActivity_.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CurrentClass", aClass);
                intent.putExtras(bundle);
                // The context must be an Activity, because the next statement casts it to one to
                // set the transition.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows no cards.
        return classes == null ? 0 : classes.size();
    }


    public static class NormalViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        TextView nicknameText;
        TextView countText;
        TextView schoolText;
        TextView learnCountText;

        RelativeLayout firstView;
        RelativeLayout secondView;
        RelativeLayout thirdView;

        SimpleDraweeView firstHead;
        SimpleDraweeView secondHead;
        SimpleDraweeView thirdHead;

        TextView firstNameText;
        TextView secondNameText;
        TextView thirdNameText;

        public NormalViewHolder(View v) {
            super(v);

            rootLayout = (RelativeLayout) v.findViewById(R.id.root_layout);

            nicknameText = (TextView) v.findViewById(R.id.name_tv);
            countText = (TextView) v.findViewById(R.id.count_tv);
            schoolText = (TextView) v.findViewById(R.id.school_tv);
            learnCountText = (TextView) v.findViewById(R.id.learn_count_tv);

            firstView = (RelativeLayout) v.findViewById(R.id.first_view);
            secondView = (RelativeLayout) v.findViewById(R.id.second_view);
            thirdView = (RelativeLayout) v.findViewById(R.id.third_view);

            firstHead = (SimpleDraweeView) v.findViewById(R.id.first_head);
            secondHead = (SimpleDraweeView) v.findViewById(R.id.second_head);
            thirdHead = (SimpleDraweeView) v.findViewById(R.id.third_head);

            firstNameText = (TextView) v.findViewById(R.id.first_tv);
            secondNameText = (TextView) v.findViewById(R.id.second_tv);
            thirdNameText = (TextView) v.findViewById(R.id.third_tv);
        }
    }

}
