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

public class UnlockMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Filled by callers. Changing it requires a notify call before the list updates. getItemCount
     * treats null as empty.
     */
    public List<UserObject> members = new ArrayList<>();

    public UnlockMemberListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public NormalViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row receives the RecyclerView's
        // layout params.
        return new NormalViewHolder(inflater.inflate(R.layout.item_unlock_member, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NormalViewHolder viewHolder = (NormalViewHolder) holder;
        final UserObject user = members.get(position);
        // A null head URL clears the avatar, so a recycled row does not show another member's
        // picture.
        if (user.getHeadUrl() != null) {
            viewHolder.headView.setImageURI(Uri.parse(user.getHeadUrl()));
        } else {
            viewHolder.headView.setImageURI((Uri) null);
        }
        viewHolder.nameView.setText(user.getName());

        // Selection is stored on the UserObject and not on the row, so it survives recycling and
        // is readable from members.
        viewHolder.checkView.setVisibility(user.is_selected ? View.VISIBLE : View.GONE);
        // Even positions get white and odd positions dark white, e.g. rows 0, 2 and 4 are white.
        viewHolder.rootLayout.setBackgroundColor(position % 2 == 0 ? context.getResources().getColor(R.color.colorWhite) : context.getResources().getColor(R.color.colorDarkWhite));
        // A fresh listener is attached on every bind and captures this row's user, so a recycled
        // row toggles the member it currently shows.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.is_selected = !user.is_selected;
                // Every row is redrawn before the listener runs, so the check mark is already
                // updated when the callback fires.
                notifyDataSetChanged();
                if (selectListener != null) {
                    // Only this member's new state is passed. A listener that needs a total must
                    // count over members itself.
                    selectListener.onSelectionChanged(user.is_selected);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    /**
     * Stays null until setSelectListener is called. Taps still toggle selection without it.
     */
    private OnSelectListener selectListener;

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnSelectListener {
        void onSelectionChanged(boolean selected);
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        SimpleDraweeView headView;
        TextView nameView;
        ImageView checkView;

        public NormalViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            headView = (SimpleDraweeView) view.findViewById(R.id.member_head);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            checkView = (ImageView) view.findViewById(R.id.check_iv);
        }
    }
}
