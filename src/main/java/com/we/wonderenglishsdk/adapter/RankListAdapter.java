/*
 * Renders a ranked list of users in a RecyclerView, one row per entry of the public users list,
 * whose order is taken as the ranking. Each row gets alternating background shading, a medal image
 * for the first three positions or a 1-based number otherwise, the user's avatar and name, and one
 * metric chosen by sortType. Callers fill users and call setSortType before binding. Neither
 * change notifies the RecyclerView, so it shows only after the caller triggers a rebind.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.UserObject;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Selects which UserObject field fills the value column. It defaults to study time and is
     * matched case-insensitively against four keys in onBindViewHolder.
     */
    private String sortType = "studytime";
    /**
     * Public and filled directly by callers. List order is rank order, so index 0 is drawn as
     * first place.
     */
    public List<UserObject> users = new ArrayList<>();


    public RankListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only one view type exists, so viewType is ignored and every row is inflated from item_rank.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        return new NormalViewHolder(inflater.inflate(R.layout.item_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
        // Even positions get the darker shade and odd ones plain white, so the top entry is shaded
        // and rows alternate from there.
        normalViewHolder.rootLayout.setBackgroundColor(position%2 == 0 ? context.getResources().getColor(R.color.colorDarkWhite) : context.getResources().getColor(R.color.colorWhite));
        // Holders are recycled, so every branch sets the visibility of both the numeric badge and
        // the medal icon rather than only the one it shows.
        if (position == 0) {
            normalViewHolder.rankLeft.setVisibility(View.GONE);
            normalViewHolder.rankIcon.setVisibility(View.VISIBLE);
            normalViewHolder.rankIcon.setImageResource(R.drawable.rank_first);
        } else if (position == 1) {
            normalViewHolder.rankLeft.setVisibility(View.GONE);
            normalViewHolder.rankIcon.setVisibility(View.VISIBLE);
            normalViewHolder.rankIcon.setImageResource(R.drawable.rank_second);
        } else if (position == 2) {
            normalViewHolder.rankLeft.setVisibility(View.GONE);
            normalViewHolder.rankIcon.setVisibility(View.VISIBLE);
            normalViewHolder.rankIcon.setImageResource(R.drawable.rank_third);
        } else {
            normalViewHolder.rankLeft.setVisibility(View.VISIBLE);
            normalViewHolder.rankIcon.setVisibility(View.GONE);
            // The displayed rank is 1-based: position 3 shows "4".
            normalViewHolder.rankText.setText("" + (position+1));
        }
        UserObject user = users.get(position);
        // A null avatar URL clears the image explicitly, so a recycled row does not keep the
        // previous user's picture.
        if (user.getHeadUrl() != null) {
            normalViewHolder.headView.setImageURI(Uri.parse(user.getHeadUrl()));
        } else {
            normalViewHolder.headView.setImageURI((Uri) null);
        }
        normalViewHolder.nameText.setText(user.getName());
        // Each key pairs one numeric field with its unit label. For example, sortType "studyday"
        // shows totalDay followed by its unit character.
        if (sortType.equalsIgnoreCase("studytime")) {
            normalViewHolder.timeText.setText("" + user.studyTime);
            normalViewHolder.unitText.setText("H");
        } else if (sortType.equalsIgnoreCase("studyday")) {
            normalViewHolder.timeText.setText("" + user.totalDay);
            normalViewHolder.unitText.setText("天");
        } else if (sortType.equalsIgnoreCase("studyscore")) {
            normalViewHolder.timeText.setText("" + user.totalScore);
            normalViewHolder.unitText.setText("分");
        } else if (sortType.equalsIgnoreCase("studyToadyTime")) {
            normalViewHolder.timeText.setText("" + user.totalTodyTime);
            normalViewHolder.unitText.setText("H");
        }




    }

    @Override
    public int getItemCount() {
        // Returns 0 rows if a caller sets users to null.
        return users == null ? 0 : users.size();
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }


    /**
     * Looks up the item_rank child views once per inflated row, so binding only writes to cached
     * references.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        RelativeLayout rankLeft;
        ImageView rankIcon;
        SimpleDraweeView headView;
        TextView rankText;
        TextView nameText;
        TextView timeText;
        TextView unitText;

        public NormalViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            rankIcon = (ImageView)view.findViewById(R.id.rank_iv);
            rankLeft = (RelativeLayout) view.findViewById(R.id.rank_left);
            headView = (SimpleDraweeView)view.findViewById(R.id.rank_head);
            rankText = (TextView)view.findViewById(R.id.rank_tv);
            nameText = (TextView)view.findViewById(R.id.rank_name);
            timeText = (TextView)view.findViewById(R.id.time_tv);
            unitText = (TextView)view.findViewById(R.id.danwei_tv);
        }
    }
}
