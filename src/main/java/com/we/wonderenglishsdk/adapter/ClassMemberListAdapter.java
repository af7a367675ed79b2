/*
 * RecyclerView adapter that lists class members from the public members list. Each row shows an
 * avatar, a name and one statistic chosen by sortType. Tapping a row opens the member's home
 * screen and passes the UserObject as a serializable extra. A long press asks whether to change
 * the password and, on confirmation, opens the password screen with the member's id and username.
 * Callers fill members and call setSortType, then notify the adapter themselves, because
 * setSortType does not.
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
import com.we.wonderenglishsdk.activity.home.MemberPasswordActivity_;
import com.we.wonderenglishsdk.activity.home.StudentHomeActivity_;
import com.we.wonderenglishsdk.common.util.DialogUtil;
import com.we.wonderenglishsdk.model.UserObject;

import java.util.ArrayList;
import java.util.List;

public class ClassMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Matched case-insensitively against studytime, studyday, studyscore and studyToadyTime. Any
     * other value leaves the time column with whatever text the reused row already had.
     */
    private String sortType = "studytime";

    /**
     * Public and changed directly by callers; the positions passed to onBindViewHolder index this
     * list.
     */
    public List<UserObject> members = new ArrayList<>();

    public ClassMemberListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row type, so viewType is ignored.
        return createNormalViewHolder(parent, viewType);
    }

    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_class_member, parent, false);
        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;

        // Alternates colours by adapter position: even rows are white and odd rows dark white, so
        // position 3 is dark white.
        viewHolder.rootLayout.setBackgroundColor(position%2 == 0 ? context.getResources().getColor(R.color.colorWhite): context.getResources().getColor(R.color.colorDarkWhite));
        final UserObject user = members.get(position);
        // A null head URL clears the image.
        if(user.getHeadUrl() != null) {
            viewHolder.headView.setImageURI(Uri.parse(user.getHeadUrl()));
        } else {
            viewHolder.headView.setImageURI((Uri) null);
        }
        viewHolder.nameView.setText(user.getName());
        if(sortType.equalsIgnoreCase("studytime")){
            // Each statistic gets its own unit suffix; for example, studyTime 12 shows as 12H and
            // totalDay 30 as 30天.
            viewHolder.timeView.setText(user.studyTime+"H");
        }
        else if(sortType.equalsIgnoreCase("studyday")){
            viewHolder.timeView.setText(user.totalDay+"天");
        }
        else if(sortType.equalsIgnoreCase("studyscore")){
            viewHolder.timeView.setText(user.totalScore+"分");
        }
        else if(sortType.equalsIgnoreCase("studyToadyTime")){
            viewHolder.timeView.setText(user.totalTodyTime+"H");
        }
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StudentHomeActivity_.class);
                Bundle bundle = new Bundle();
                // The whole UserObject travels in the bundle under CurrentUser, so UserObject has
                // to stay Serializable.
                bundle.putSerializable("CurrentUser", user);
                intent.putExtras(bundle);
                // The transition that follows casts context to Activity, so the adapter must be
                // built with an Activity context.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
            }
        });
        viewHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DialogUtil.showAskDialog(context, "修改密码?", null, "确定", "取消", new DialogUtil.DialogCallback() {
                    @Override
                    public void onResult(int which) {
                        // which == 1 is treated as confirmation; any other result does nothing.
                        if(which == 1){
                            Intent intent = new Intent(context, MemberPasswordActivity_.class);
                            intent.putExtra("user_id", user.getUser_id());
                            intent.putExtra("username", user.getUsername());
                            context.startActivity(intent);
                            ((Activity)context).overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
                        }
                    }
                }, true);
                // Returning true consumes the long press so the row's click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return members == null ? 0: members.size();
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    /**
     * Caches the four row views, looked up once per inflated row, so binding does not repeat
     * findViewById.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        SimpleDraweeView headView;
        TextView nameView;
        TextView timeView;

        public NormalViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout)itemView.findViewById(R.id.root_layout);
            headView = (SimpleDraweeView)itemView.findViewById(R.id.member_head);
            nameView = (TextView)itemView.findViewById(R.id.name_tv);
            timeView = (TextView)itemView.findViewById(R.id.time_tv);
        }
    }
}
