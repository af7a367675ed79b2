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

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.UnitObject;

import java.math.BigDecimal;
import java.util.List;

/**
 * The adapter is declared without a type argument, so the framework passes the base holder type
 * and onBindViewHolder casts it.
 */
public class UnitListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<UnitObject> units;

    public UnitListAdapter(Context context, List<UnitObject> units) {
        this.context = context;
        this.units = units;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * 创建一个 ViewHolder
     */
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout params without adding the row twice.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_unit_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 绑定 ViewHolder
     *
     * @param position 数据的位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder produces every holder this adapter binds.
        bindHolder((ViewHolder) holder, position);
    }

    public void bindHolder(final ViewHolder holder, int position) {
        UnitObject object = units.get(position);
        // A null URL clears the image, so a recycled row does not keep another unit's picture.
        if (object.getPicture_url() != null) {
            holder.pictureView.setImageURI(Uri.parse(object.getPicture_url()));
        } else {
            holder.pictureView.setImageURI((Uri) null);
        }
        holder.nameView.setText(object.getName());
        holder.titleView.setText(object.getTitle());
        holder.descriptionView.setText(object.getDescription());

        // The completion rate is a fraction. It is rounded half-up to two decimals, then scaled by
        // 100 and truncated to an int, so a rate of 0.5 shows 50 and a rate of 1 shows 100.
        int completePercent = (int) (100 * (new BigDecimal(object.getCompletion_rate()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
        // The threshold is inclusive: a value of exactly 60 gets the completion color, and 59 gets
        // the score-test color.
        if (completePercent >= 60) {
            holder.completeRatePercent.setTextColor(context.getResources().getColor(R.color.colortextcompletion));
            holder.completeBfhView.setTextColor(context.getResources().getColor(R.color.colortextcompletion));
        } else {
            holder.completeRatePercent.setTextColor(context.getResources().getColor(R.color.colorscoretest));
            holder.completeBfhView.setTextColor(context.getResources().getColor(R.color.colorscoretest));
        }
        holder.completeRatePercent.setText(completePercent+"");

        // Accuracy uses the same fraction-to-percent conversion as completion, e.g. 0.5 shows 50.
        int correctPercent = (int) (100 * (new BigDecimal(object.getAccuracy()).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue()));
        if (correctPercent >= 60) {
            holder.correctRatePercent.setTextColor(context.getResources().getColor(R.color.colortextcompletion));
            holder.correctBfhView.setTextColor(context.getResources().getColor(R.color.colortextcompletion));
        } else {
            holder.correctRatePercent.setTextColor(context.getResources().getColor(R.color.colorscoretest));
            holder.correctBfhView.setTextColor(context.getResources().getColor(R.color.colorscoretest));
        }
        holder.correctRatePercent.setText(correctPercent+"");

        // Unlike the two rates, the test score is shown as-is without scaling, and the same 60
        // threshold is applied to the raw value.
        holder.testRatePercent.setText(object.getScores() + "");

        if (object.getScores() >= 60) {
            holder.testRatePercent.setTextColor(context.getResources().getColor(R.color.colortextcompletion));
            holder.testBfhView.setTextColor(context.getResources().getColor(R.color.colortextcompletion));
        } else {
            holder.testRatePercent.setTextColor(context.getResources().getColor(R.color.colorscoretest));
            holder.testBfhView.setTextColor(context.getResources().getColor(R.color.colorscoretest));
        }
        // Only a lock value of exactly 1 shows the mask. Every other value hides it, which resets
        // recycled rows.
        if (object.getUnitLock() == 1) {
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }
    }

    /**
     * 项目总数量
     */
    @Override
    public int getItemCount() {
        return units.size();
    }

    /**
     * Caches every row view looked up once at construction, so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView pictureView;
        public TextView nameView;
        public TextView titleView;
        public TextView correctRatePercent;
        public TextView completeRatePercent;
        public TextView testRatePercent;
        public TextView descriptionView;
        public TextView completeBfhView;
        public TextView correctBfhView;
        public TextView testBfhView;
        public RelativeLayout maskView;

        public ViewHolder(View view) {
            super(view);
            pictureView = (ImageView) view.findViewById(R.id.unit_image_view);
            nameView = (TextView) view.findViewById(R.id.unit_name);
            titleView = (TextView) view.findViewById(R.id.unit_title);
            correctRatePercent = (TextView) view.findViewById(R.id.correact_rate_percent);
            completeRatePercent = (TextView) view.findViewById(R.id.complete_rate_percent);
            testRatePercent = (TextView) view.findViewById(R.id.test_rate_percent);
            descriptionView = (TextView) view.findViewById(R.id.description_name);
            maskView = (RelativeLayout) view.findViewById(R.id.mask_view);
            completeBfhView = (TextView) view.findViewById(R.id.completebfh_tv);
            correctBfhView = (TextView) view.findViewById(R.id.correctbfh_tv);
            testBfhView = (TextView) view.findViewById(R.id.testbfh_tv);
        }
    }
}
