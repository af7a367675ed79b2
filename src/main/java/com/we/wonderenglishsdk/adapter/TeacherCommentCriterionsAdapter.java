/*
 * Lays out a selectable list of teacher grading criteria in two sections, content and performance,
 * each preceded by a section header and optionally topped by a title row. Positions map onto
 * criterions.content and criterions.performance through an offset of 1 when hasHeader is true.
 * getItemViewType, onBindViewHolder, the click handler and getItemCount all repeat the same
 * arithmetic, so they must change together. Tapping a criterion records its id and score in the
 * public selected fields, notifies the SelectionListener and redraws every row so the chosen item
 * is highlighted. setCriterions must be called before the list is shown, and it does not notify
 * the RecyclerView.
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
import com.we.wonderenglishsdk.model.SpeechCommentCriterionObject;

public class TeacherCommentCriterionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String title;
    private LayoutInflater inflater;

    /**
     * An id of 0 means nothing is chosen in that section yet, and every row in it then uses the
     * neutral gray. Callers read these four public fields to get the chosen items and their
     * scores.
     */
    public int selectedContentId;
    public int selectedSpeechId;
    public int selectedContentScore;
    public int selectedSpeechScore;

    private boolean hasHeader;

    private SpeechCommentCriterionObject.CriterionGroup criterions;
    private SelectionListener listener;


    public TeacherCommentCriterionsAdapter(Context context, String title, boolean hasHeader) {
        this.context = context;
        this.title = title;
        this.hasHeader = hasHeader;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Type 0 is the title row, 1 a section header and 2 a criterion. Example with hasHeader true
     * and 3 content items: 0 is the title, 1 the content header, 2 to 4 the content items, 5 the
     * performance header, and performance items start at 6.
     */
    @Override
    public int getItemViewType(int position) {
        int offset = hasHeader?1:0;
        if (hasHeader  && position == 0) {
            return 0;
        } else if (position == offset || position == criterions.content.size()+1+ offset) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Inflates from the parent's context rather than the cached inflater. Each view type has
        // its own layout and holder class.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teachercomment_criteriontext, parent, false);
            viewHolder = new TextViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teachercomment_criterionheader, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teachercomment_criterion, parent, false);
            viewHolder = new NormalViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        int offset = hasHeader?1:0;
        if (getItemViewType(position) == 0) {
            TextViewHolder tp = (TextViewHolder)holder;
            tp.contentText.setText(title);
        } else if (getItemViewType(position) == 1) {
            HeaderViewHolder hp = (HeaderViewHolder)holder;
            // Headers are told apart by position: the second header sits right after the last
            // content item.
            if (position == criterions.content.size()+1+offset) {
                hp.contentText.setText("语言运用:");
            } else if (position == offset) {
                hp.contentText.setText("演讲内容评价:");
            }
        } else {
            NormalViewHolder np = (NormalViewHolder)holder;
            // Content items occupy offset+1 through content.size()+offset, so the index is
            // position-1-offset. In the example above, position 4 maps to content index 2.
            if (position <= criterions.content.size()+offset) {
                SpeechCommentCriterionObject.CommentItem item = criterions.content.get(position-1-offset);
                np.contentText.setText(item.score + "分:" + item.body);
                if (selectedContentId == 0) {
                    np.contentText.setTextColor(context.getResources().getColor(R.color.colorGray));
                } else {
                    // The selected item gets the accent colour and the others in its section a
                    // lighter gray.
                    np.contentText.setTextColor(selectedContentId == item.id ? context.getResources().getColor(R.color.coloraa761b) : context.getResources().getColor(R.color.colorLightGray));
                }
            } else if (position <= criterions.content.size()+criterions.performance.size()+1+offset) {
                SpeechCommentCriterionObject.CommentItem item = criterions.performance.get(position-2-criterions.content.size()-offset);
                np.contentText.setText(item.score + "分:" + item.body);
                if (selectedSpeechId == 0) {
                    np.contentText.setTextColor(context.getResources().getColor(R.color.colorGray));
                } else {
                    np.contentText.setTextColor(selectedSpeechId == item.id ? context.getResources().getColor(R.color.coloraa761b) : context.getResources().getColor(R.color.colorLightGray));
                }
            }
            // A fresh listener is set on each bind. It recomputes the item from the captured
            // position using the same ranges as above.
            np.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (position <= criterions.content.size()+offset) {
                        SpeechCommentCriterionObject.CommentItem item = criterions.content.get(position-1-offset);
                        selectedContentId = item.id;
                        selectedContentScore = item.score;
                    } else if (position <= criterions.content.size()+criterions.performance.size()+1+offset) {
                        SpeechCommentCriterionObject.CommentItem item = criterions.performance.get(position-2-criterions.content.size()-offset);
                        selectedSpeechId = item.id;
                        selectedSpeechScore = item.score;
                    }
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                    // A full redraw is needed because a new selection recolours every row in that
                    // section, not just the tapped one.
                    notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        int offset = hasHeader?1:0;
        // Null criterions leave only the optional title row. Otherwise two section headers and the
        // title are added: 3 content and 4 performance items with a title give 10 rows.
        return criterions == null ? offset : criterions.content.size()+criterions.performance.size()+2+offset;
    }

    public void setCriterions(SpeechCommentCriterionObject.CriterionGroup criterions) {
        this.criterions = criterions;
    }

    public void setmListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Fired after each tap has already updated the selected fields, so the handler can read them
     * directly.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;

        public HeaderViewHolder(View view) {
            super(view);
            contentText = (TextView)view.findViewById(R.id.content_tv);
        }
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;

        public TextViewHolder(View view) {
            super(view);
            contentText = (TextView)view.findViewById(R.id.content_tv);
        }
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView contentText;

        public NormalViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            contentText = (TextView)view.findViewById(R.id.content_tv);
        }
    }
}
