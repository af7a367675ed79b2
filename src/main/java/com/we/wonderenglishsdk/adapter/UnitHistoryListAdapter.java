/*
 * Displays a unit's score history as a striped list of date and score rows, taken from the public
 * items list that callers fill directly. Rows alternate white and darker backgrounds, starting
 * with white at position 0, the reverse of the rank list. Each row shows the date string and the
 * score followed by a unit character.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.DateScore;

import java.util.ArrayList;
import java.util.List;

public class UnitHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Filled directly by callers; the adapter does not notify the RecyclerView when the list
     * changes.
     */
    public List<DateScore> items =  new ArrayList<>();


    public UnitHistoryListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalViewHolder(parent, viewType);
    }

    public NormalViewHolder createNormalViewHolder(ViewGroup parent, int viewType) {
        return new NormalViewHolder(inflater.inflate(R.layout.item_unit_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        NormalViewHolder normalViewHolder = (NormalViewHolder)holder;

        // Even positions are white and odd positions darker, so the first row is plain.
        normalViewHolder.rootLayout.setBackgroundColor(position%2 == 0 ? context.getResources().getColor(R.color.colorWhite) : context.getResources().getColor(R.color.colorDarkWhite));

        DateScore item = items.get(position);

        normalViewHolder.timeText.setText(item.date);
        // The score is concatenated with a unit suffix: scores 85 shows as "85分".
        normalViewHolder.scoreText.setText(item.scores + "分");
    }

    @Override
    public int getItemCount() {
        // Returns 0 rows if a caller sets items to null.
        return items == null ? 0 : items.size();
    }


    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView scoreText;
        TextView timeText;

        public NormalViewHolder(View view) {
            super(view);

            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            scoreText = (TextView)view.findViewById(R.id.score_tv);
            timeText = (TextView)view.findViewById(R.id.time_tv);
        }
    }
}
