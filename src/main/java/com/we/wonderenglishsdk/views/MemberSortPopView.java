/*
 * Presents a sort menu of four rows and tells a listener which sort key the user picked. Each
 * row's click handler paints its own text in the highlight colour, greys the other three, shows
 * only its own icon and then reports a key string. The keys depend on sort_type. In mode 0 the
 * rows send studytime, studyday, studyscore and studyToadyTime. Mode 1, set through setSort_type,
 * relabels the first three rows, hides the fourth and switches their keys to class, grade and
 * school. Highlighting happens even when no listener is registered.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class MemberSortPopView extends RelativeLayout {

    /**
     * Receives the key string chosen by a row click; that string is the only data passed.
     */
    public interface OnSortChangeListener {
        void onSortChanged(String sortType);
    }

    private RelativeLayout timeView;
    private RelativeLayout dayView;
    private RelativeLayout scoreView;
    private RelativeLayout todayTimeView;
    private TextView timeText;
    private TextView dayText;
    private TextView scoreText;
    private TextView todayTimeText;
    private ImageView timeIcon;
    private ImageView dayIcon;
    private ImageView scoreIcon;
    private ImageView todayTimeIcon;
    private OnSortChangeListener sortListener;
    /**
     * Selects the key set: 1 means the class, grade and school variant, and any other value means
     * the study-based one. Handlers read it at click time, so a later setSort_type changes the
     * keys of rows that are already wired up.
     */
    private int sort_type = 0;

    public MemberSortPopView(Context context) {
        this(context, null);
    }


    public MemberSortPopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberSortPopView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.member_sort_popview, this, true);

        timeView = (RelativeLayout) findViewById(R.id.time_view);
        dayView = (RelativeLayout) findViewById(R.id.day_view);
        scoreView = (RelativeLayout) findViewById(R.id.score_view);
        todayTimeView = (RelativeLayout) findViewById(R.id.today_time_view);
        timeText = (TextView) findViewById(R.id.time_tv);
        dayText = (TextView) findViewById(R.id.day_tv);
        scoreText = (TextView) findViewById(R.id.score_tv);
        todayTimeText = (TextView) findViewById(R.id.today_time_tv);
        timeIcon = (ImageView) findViewById(R.id.time_iv);
        dayIcon = (ImageView) findViewById(R.id.day_iv);
        scoreIcon = (ImageView) findViewById(R.id.score_iv);
        todayTimeIcon = (ImageView) findViewById(R.id.today_time_iv);

        // At this point sort_type still holds its initializer value 0, so the fourth row stays
        // visible here and is hidden by setSort_type instead.
        if (sort_type == 1) {
            todayTimeView.setVisibility(GONE);
        }

        // The four handlers follow one pattern. When adding a row, each handler must also reset
        // the new row's text colour and icon, or two rows can appear highlighted at once.
        timeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setTextColor(getResources().getColor(R.color.colorbanner));
                dayText.setTextColor(getResources().getColor(R.color.colortextgray));
                scoreText.setTextColor(getResources().getColor(R.color.colortextgray));
                todayTimeText.setTextColor(getResources().getColor(R.color.colortextgray));
                timeIcon.setVisibility(VISIBLE);
                dayIcon.setVisibility(GONE);
                scoreIcon.setVisibility(GONE);
                todayTimeIcon.setVisibility(GONE);

                // Example: with sort_type 1 this row reports class instead of studytime.
                String sort_string = "studytime";
                if(sort_type ==1){
                    sort_string = "class";
                }
                if(sortListener !=null){
                    sortListener.onSortChanged(sort_string);
                }
            }
        });

        dayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setTextColor(getResources().getColor(R.color.colortextgray));
                dayText.setTextColor(getResources().getColor(R.color.colorbanner));
                scoreText.setTextColor(getResources().getColor(R.color.colortextgray));
                todayTimeText.setTextColor(getResources().getColor(R.color.colortextgray));
                timeIcon.setVisibility(GONE);
                dayIcon.setVisibility(VISIBLE);
                scoreIcon.setVisibility(GONE);
                todayTimeIcon.setVisibility(GONE);

                String sort_string = "studyday";
                if(sort_type ==1){
                    sort_string = "grade";
                }
                if(sortListener !=null){
                    sortListener.onSortChanged(sort_string);
                }
            }
        });

        scoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setTextColor(getResources().getColor(R.color.colortextgray));
                dayText.setTextColor(getResources().getColor(R.color.colortextgray));
                scoreText.setTextColor(getResources().getColor(R.color.colorbanner));
                todayTimeText.setTextColor(getResources().getColor(R.color.colortextgray));
                timeIcon.setVisibility(GONE);
                dayIcon.setVisibility(GONE);
                scoreIcon.setVisibility(VISIBLE);
                todayTimeIcon.setVisibility(GONE);

                String sort_string = "studyscore";
                if(sort_type ==1){
                    sort_string = "school";
                }
                if(sortListener !=null){
                    sortListener.onSortChanged(sort_string);
                }
            }
        });

        todayTimeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                timeText.setTextColor(getResources().getColor(R.color.colortextgray));
                dayText.setTextColor(getResources().getColor(R.color.colortextgray));
                scoreText.setTextColor(getResources().getColor(R.color.colortextgray));
                todayTimeText.setTextColor(getResources().getColor(R.color.colorbanner));
                timeIcon.setVisibility(GONE);
                dayIcon.setVisibility(GONE);
                scoreIcon.setVisibility(GONE);
                todayTimeIcon.setVisibility(VISIBLE);

                // This key is sent in both modes, though in mode 1 setSort_type has already hidden
                // the row.
                String sort_string = "studyToadyTime";
                if(sort_type ==1){
                }
                if(sortListener !=null){
                    sortListener.onSortChanged(sort_string);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns reporting off while clicks still update
     * the highlight.
     */
    public void setPopViewListener(OnSortChangeListener listener){
        sortListener = listener;
    }

    /**
     * Only the value 1 changes the view: it rewrites three labels and hides the fourth row.
     * Setting another value afterwards switches the keys back but does not restore those labels or
     * the row, and the current highlight is left untouched.
     */
    public void setSort_type(int type){
        sort_type = type;
        if(type == 1){
            timeText.setText("全班");
            dayText.setText("全年级");
            scoreText.setText("全校");
            todayTimeView.setVisibility(GONE);
        }
    }

}
