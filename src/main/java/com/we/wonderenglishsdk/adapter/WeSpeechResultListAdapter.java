package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.ChoiceOption;

import java.util.List;

public class WeSpeechResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private List<ChoiceOption> results;

    public WeSpeechResultListAdapter(Context context, List<ChoiceOption> results) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.results = results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null results list would throw here, so callers must supply a list.
        return results.size();
    }

    public NormalViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false so row layout params apply
        // correctly.
        return new NormalViewHolder(inflater.inflate(R.layout.item_speechresult_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NormalViewHolder viewHolder = (NormalViewHolder) holder;
        ChoiceOption result = results.get(position);
        // The index field holds the score, e.g. 85 shows as "85分".
        viewHolder.scoreView.setText(result.index + "分");
        viewHolder.resultView.setText(result.label);
        // Bands: 90 or above uses the correct color, and 70–89 uses colorfead00. Both the 60–69
        // branch and the below-60 branch set colorc50a0a, so 65 and 40 render alike. Each branch
        // sets a color, so recycled rows never keep an old one.
        if (result.index >= 90) {
            viewHolder.resultView.setTextColor(context.getResources().getColor(R.color.colortextcorrect));
        } else if (result.index >= 70) {
            viewHolder.resultView.setTextColor(context.getResources().getColor(R.color.colorfead00));
        } else if (result.index >= 60) {
            viewHolder.resultView.setTextColor(context.getResources().getColor(R.color.colorc50a0a));
        } else {
            viewHolder.resultView.setTextColor(context.getResources().getColor(R.color.colorc50a0a));
        }
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {

        TextView scoreView;
        TextView resultView;

        public NormalViewHolder(View view) {
            super(view);
            scoreView = (TextView) view.findViewById(R.id.score_tv);
            resultView = (TextView) view.findViewById(R.id.result_tv);
        }
    }
}
