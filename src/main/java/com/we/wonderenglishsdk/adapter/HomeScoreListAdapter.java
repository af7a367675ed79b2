/*
 * Shows a user's courses as an expandable tree flattened into one list: course rows act as
 * parents, and expanding one inserts its unit rows right after it. Unit rows show the unit's score
 * and lock state, plus buttons to learn, to test, or to open score history. The list is shared by
 * the binding and toggleExpand, which inserts or removes children and then rebinds everything, so
 * click handlers that captured positions are refreshed. The learn and test buttons only act when
 * the shown user is WeApplication.currentUser, while score history opens for any user.
 */
package com.we.wonderenglishsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;
import com.we.wonderenglishsdk.WeApplication;
import com.we.wonderenglishsdk.activity.home.UnitScoreHistoryActivity_;
import com.we.wonderenglishsdk.activity.learn.MTTestActivity_;
import com.we.wonderenglishsdk.activity.lesson.LessonListActivity_;
import com.we.wonderenglishsdk.common.Global;
import com.we.wonderenglishsdk.common.util.ToastUtil;
import com.we.wonderenglishsdk.model.CourseObject;
import com.we.wonderenglishsdk.model.CourseUnitObject;
import com.we.wonderenglishsdk.model.TreeAdapterItem;
import com.we.wonderenglishsdk.model.UnlockLessonObject;
import com.we.wonderenglishsdk.model.UserObject;

import java.util.ArrayList;
import java.util.List;

public class HomeScoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The user whose scores are shown. It is compared by id with the signed-in user and passed to
     * the score history screen.
     */
    private UserObject user;

    /**
     * The flat list of visible tree rows, starting empty. It is public so rows can be added from
     * outside, and toggleExpand changes it in place.
     */
    public List<TreeAdapterItem> items;

    public HomeScoreListAdapter(Context context, UserObject user) {
        this.user = user;
        items = new ArrayList<TreeAdapterItem>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose layout id is the unit layout get type 2. Every other row gets type 1, the
        // course layout, and so does a position past the end of the list.
        if (items.size() > position && items.get(position).getLayoutId() == R.layout.item_score_unit_list) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new UnitViewHolder(inflater.inflate(R.layout.item_score_unit_list, parent, false));
        }

        return new NormalViewHolder(inflater.inflate(R.layout.item_course_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 2) {
            UnitViewHolder viewHolder = (UnitViewHolder) holder;
            // The cast relies on every row with the unit layout being a CourseUnitObject.
            final CourseUnitObject courseUnitObject = (CourseUnitObject) items.get(position);

            viewHolder.nameText.setText(courseUnitObject.getName());
            // Appending an empty string turns the numeric score into text, so setText does not
            // treat the number as a resource id.
            viewHolder.scoreText.setText(courseUnitObject.getMt_score() + "");

            // A locked unit shows the lock icon and hides the test area; an unlocked unit does the
            // reverse.
            viewHolder.lockIcon.setVisibility(courseUnitObject.isUnitLock()?View.VISIBLE:View.GONE);
            viewHolder.testLayout.setVisibility(courseUnitObject.isUnitLock()?View.GONE:View.VISIBLE);

            // A score of 60 or more uses the banner color for both labels, and anything lower,
            // such as 59, uses the test-score color.
            if (courseUnitObject.getMt_score() >= 60) {
                viewHolder.fenText.setTextColor(context.getResources().getColor(R.color.colorbanner));
                viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.colorbanner));
            } else {
                viewHolder.fenText.setTextColor(context.getResources().getColor(R.color.colorscoretest));
                viewHolder.scoreText.setTextColor(context.getResources().getColor(R.color.colorscoretest));
            }

            viewHolder.learnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When another user's scores are shown, this button does nothing.
                    if (user.getUser_id() != WeApplication.currentUser.getUser_id()) {
                        return;
                    }

                    // Learning is gated by the unit lock, while the test button below checks the
                    // separate test lock.
                    if (courseUnitObject.isUnitLock()) {
                        ToastUtil.showLong(context, "必须解锁后才可以学习!");
                        return;
                    }

                    Intent intent = new Intent(context, LessonListActivity_.class);
                    intent.putExtra("unit_id", courseUnitObject.getUnitId());
                    intent.putExtra("unit_name", courseUnitObject.getName());
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
                }
            });

            viewHolder.testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.getUser_id() != WeApplication.currentUser.getUser_id()) {
                        return;
                    }

                    if (courseUnitObject.isTestLock()) {
                        ToastUtil.showLong(context, "必须解锁后才可以学习!");
                        return;
                    }

                    UnlockLessonObject unlockLessonObject = null;
                    // The children are searched from last to first, so the last child whose type
                    // equals "test" (ignoring case) is used: with child types lesson, test, test,
                    // the third child is picked. The cast assumes every child is an
                    // UnlockLessonObject.
                    for (int i = courseUnitObject.childs.size() - 1; i >= 0; i--) {
                        UnlockLessonObject up = (UnlockLessonObject) courseUnitObject.childs.get(i);
                        if (up.type.equalsIgnoreCase("test")) {
                            unlockLessonObject = up;
                            break;
                        }
                    }

                    // With no test child, the tap is ignored and no message is shown.
                    if (unlockLessonObject == null)
                        return;

                    // The path is the app's files directory, then Global.unitPath, the unit id,
                    // "/lesson" and the lesson id, so unit 7 and lesson 42 end in "7/lesson42".
                    String lessonPath = context.getFilesDir().getPath() +
                            Global.unitPath + courseUnitObject.getUnitId() + "/lesson"
                            + unlockLessonObject.lessonId;


                    Intent intent = new Intent(context, MTTestActivity_.class);
                    intent.putExtra("lesson_id", unlockLessonObject.lessonId);
                    intent.putExtra("lesson_name", unlockLessonObject.name);
                    intent.putExtra("unit_id", courseUnitObject.getUnitId());
                    intent.putExtra("lesson_path", lessonPath);
                    intent.putExtra("lesson_update_time", unlockLessonObject.update_time);
                    intent.putExtra("lesson_objectKey", unlockLessonObject.object_key);
                    intent.putExtra("zip_url", unlockLessonObject.zip_url);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
                }
            });

            viewHolder.scoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUnitScoreHistory(courseUnitObject.getUnitId());
                }
            });

        } else {
            NormalViewHolder viewHolder = (NormalViewHolder) holder;
            final CourseObject object = (CourseObject) items.get(position);

            viewHolder.courseText.setText(object.getName());
            viewHolder.arrowIcon.setImageResource(object.isExpand ? R.drawable.arrow_down : R.drawable.arrow_right);
            // Tapping a course row toggles its children at the position captured during this
            // binding.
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
        return items == null ? 0 : items.size();
    }

    /**
     * Only a parent with a non-null child list changes, and its isExpand decides the direction.
     * Expanding inserts the children right after the parent: [A, B] with A's children a1 and a2
     * becomes [A, a1, a2, B]. Collapsing removes those child objects again. notifyDataSetChanged
     * then rebinds every row, which refreshes the arrow and the positions that the click listeners
     * captured.
     */
    public void toggleExpand(int position) {

        TreeAdapterItem mItem = items.get(position);
        if (mItem.isParent() && mItem.childs != null) {
            if (mItem.isExpand) {
                items.removeAll(mItem.childs);
                mItem.onCollapse();
            } else {
                items.addAll(position + 1, mItem.childs);
                mItem.onExpand();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Passes the shown user's id, not the signed-in user's, so history opens for whichever user
     * this adapter was built for. The context must be an Activity for the transition cast.
     */
    private void openUnitScoreHistory(int unitId) {
        Intent intent = new Intent(context, UnitScoreHistoryActivity_.class);
        intent.putExtra("unit_id", unitId);
        intent.putExtra("user_id", user.getUser_id());
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.scroll_in, R.anim.scroll_out);
    }


    public static class UnitViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        ImageView lockIcon;

        RelativeLayout scoreLayout;
        TextView scoreText;
        TextView fenText;

        RelativeLayout testLayout;

        Button learnButton;
        Button testButton;

        public UnitViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.name_tv);

            lockIcon = (ImageView) v.findViewById(R.id.lock_iv);

            scoreLayout = (RelativeLayout) v.findViewById(R.id.score_lay);
            scoreText = (TextView) v.findViewById(R.id.score_tv);
            fenText = (TextView) v.findViewById(R.id.fen_tv);

            testLayout = (RelativeLayout) v.findViewById(R.id.test_lay);

            learnButton = (Button) v.findViewById(R.id.learn_btn);
            testButton = (Button) v.findViewById(R.id.test_btn);
        }
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView courseText;
        ImageView arrowIcon;

        public NormalViewHolder(View v) {
            super(v);
            rootLayout = (RelativeLayout) v.findViewById(R.id.root_layout);
            courseText = (TextView) v.findViewById(R.id.course_tv);
            arrowIcon = (ImageView) v.findViewById(R.id.arrow_iv);
        }
    }

}
