/*
 * Adapter that shows a course, unit and lesson tree as one flat list for choosing which lessons to
 * unlock. Only visibleItems drives the list: expanding an item splices its children in right after
 * it, and collapsing removes them. The row type comes from each item's layout id. Unit rows show a
 * check button and a count of selected lessons, lesson rows show a tick, and any other item is
 * drawn as a course row. Selection lives on the model objects, and every toggle calls
 * notifyDataSetChanged, so unit states are recomputed from their lessons on the next bind.
 */
package com.we.wonderenglishsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.model.CourseObject;
import com.we.wonderenglishsdk.model.CourseUnitObject;
import com.we.wonderenglishsdk.model.TreeAdapterItem;
import com.we.wonderenglishsdk.model.UnlockLessonObject;

import java.util.ArrayList;
import java.util.List;

public class ClassUnlockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;

    /**
     * The rows on screen in display order. RecyclerView positions index this list, and
     * toggleExpand inserts and removes children in it.
     */
    public List<TreeAdapterItem> visibleItems = new ArrayList<>();
    public List<TreeAdapterItem> treeItems = new ArrayList<>();

    public ClassUnlockListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }



    @Override
    public int getItemViewType(int position) {
        // A position past the end falls back to type 1, the course row.
        if(visibleItems.size() <= position) {
            return 1;
        }

        TreeAdapterItem item = visibleItems.get(position);
        // Type 2 is a unit and type 3 a lesson; everything else, courses included, is type 1.
        if(item.getLayoutId() == R.layout.item_unlock_unit_list){
            return 2;
        }
        else if(item.getLayoutId() == R.layout.item_unlock_lesson_list){
            return 3;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 2){
            return new UnitViewHolder(inflater.inflate(R.layout.item_unlock_unit_list, parent, false));
        }
        else if(viewType == 3){
            return new LessonViewHolder(inflater.inflate(R.layout.item_unlock_lesson_list, parent, false));
        }

        return new NormalViewHolder(inflater.inflate(R.layout.item_course_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        int selectCount = 0;
        if(viewType == 2){
            final UnitViewHolder viewHolder = (UnitViewHolder)holder;
            final CourseUnitObject unit = (CourseUnitObject)visibleItems.get(position);

            // a unit counts as selected when all of its lessons are selected
            if(unit.childs != null && unit.childs.size() > 0){
                UnlockLessonObject lesson;

                for(int i = 0; i < unit.childs.size(); i++){
                    lesson = (UnlockLessonObject)unit.childs.get(i);
                    if(lesson.isSelected()) {
                        selectCount++;
                    }
                }

                // Recomputed on every bind, so the stored unit flag follows its lessons: 3 of 3
                // selected marks the unit, 2 of 3 clears it. A unit with no children keeps its
                // flag, and its count shows 0.
                unit.setSelected(selectCount == unit.childs.size() ? true : false);
            }

            viewHolder.nameView.setText(unit.getName());
            viewHolder.checkButton.setSelected(unit.isSelected());
            // Shows the count just computed; for example, two selected lessons give 已选择2项.
            viewHolder.countView.setText("已选择"+selectCount+"项");
            viewHolder.arrowView.setImageResource(unit.isExpand ? R.drawable.arrow_down : R.drawable.arrow_right);

            // The listeners capture the position at bind time. Every change calls
            // notifyDataSetChanged, so rows are rebound and the captured position stays current.
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleExpand(position);
                }
            });
            viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleUnitSelected(position);
                }
            });
        }
        else if(getItemViewType(position) == 3){
            final LessonViewHolder viewHolder = (LessonViewHolder)holder;
            final UnlockLessonObject lesson = (UnlockLessonObject)visibleItems.get(position);

            // Stripes by the lesson's own getPosition value, not the adapter position: a lesson
            // with position 0 is dark white, position 1 white.
            viewHolder.rootLayout.setBackgroundColor(lesson.getPosition()%2 == 0 ? context.getResources().getColor(R.color.colorDarkWhite): context.getResources().getColor(R.color.colorWhite));
            viewHolder.checkView.setVisibility(lesson.isSelected() ? View.VISIBLE: View.GONE);
            viewHolder.nameView.setText(lesson.getName());

            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleLessonSelected(position);
                }
            });
        }
        else {
            final NormalViewHolder viewHolder = (NormalViewHolder) holder;
            final TreeAdapterItem item = visibleItems.get(position);
            // Type 1 rows are read as CourseObject for the name; the arrow follows isExpand.
            final CourseObject course = (CourseObject) visibleItems.get(position);

            viewHolder.courseView.setText(course.getName());
            viewHolder.arrowView.setImageResource(item.isExpand ? R.drawable.arrow_down : R.drawable.arrow_right);
            viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpand(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0: visibleItems.size();
    }

    /**
     * Only parent items that have a child list react. Collapsing first removes the children of any
     * expanded child, then the direct children. Expanding inserts only the direct children, right
     * after position. For example, a course at 0 has units A and B, and A is open with two
     * lessons, giving five rows; collapsing removes both lessons, then A and B, leaving one row.
     */
    public void toggleExpand(int position) {
        TreeAdapterItem item = visibleItems.get(position);
        if (!item.isParent() || item.childs == null) {
            return;
        }

        if (item.isExpand) {
            for (int i = 0; i < item.childs.size(); i++) {
                TreeAdapterItem c = item.childs.get(i);
                if (c.isExpand) {
                    visibleItems.removeAll(c.childs);
                    c.onCollapse();
                }
            }
            visibleItems.removeAll(item.childs);
            item.onCollapse();
        } else {
            visibleItems.addAll(position + 1, item.childs);
            item.onExpand();
        }

        notifyDataSetChanged();
    }

    /**
     * Flips the unit flag and copies the new value to every lesson, so ticking a unit selects all
     * its lessons and unticking clears them all.
     */
    private void toggleUnitSelected(int position){
        CourseUnitObject unit = (CourseUnitObject)visibleItems.get(position);
        unit.setSelected(!unit.isSelected());

        if(unit.childs != null) {
            for (int i = 0; i < unit.childs.size(); i++) {
                UnlockLessonObject lesson = (UnlockLessonObject)unit.childs.get(i);
                lesson.setSelected(unit.isSelected());
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Flips only the lesson; the parent unit's flag is brought into line when its row is next
     * bound.
     */
    private void toggleLessonSelected(int position){
        UnlockLessonObject lesson = (UnlockLessonObject)visibleItems.get(position);
        lesson.setSelected(!lesson.isSelected());

        notifyDataSetChanged();
    }

    /**
     * Course row views: the name and the expand arrow.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        TextView courseView;
        ImageView arrowView;

        public NormalViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout)itemView.findViewById(R.id.root_layout);
            courseView = (TextView)itemView.findViewById(R.id.course_tv);
            arrowView = (ImageView)itemView.findViewById(R.id.arrow_iv);
        }
    }

    /**
     * Unit row views, including the check button and the selected-count label.
     */
    public static class UnitViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        TextView countView;
        TextView nameView;
        ImageButton checkButton;
        ImageView arrowView;

        public UnitViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout)itemView.findViewById(R.id.root_layout);
            countView = (TextView)itemView.findViewById(R.id.count_tv);
            nameView = (TextView)itemView.findViewById(R.id.name_tv);
            checkButton = (ImageButton)itemView.findViewById(R.id.check_btn);
            arrowView = (ImageView)itemView.findViewById(R.id.arrow_iv);
        }
    }

    /**
     * Lesson row views: the name and the tick shown when the lesson is selected.
     */
    public static class LessonViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        TextView nameView;
        ImageView checkView;

        public LessonViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView)itemView.findViewById(R.id.name_tv);
            checkView = (ImageView)itemView.findViewById(R.id.check_iv);
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.root_layout);
        }
    }
}
