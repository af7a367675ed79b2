/*
 * Overlay panel holding a name label and a tags container; tapping its back area hides the whole
 * panel. It keeps only the application context, not the context it was created with.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeMSLessonTagsView extends RelativeLayout {
    Context context;
    private View rootView;
    private View backView;
    private TextView nameTv;
    private LinearLayout tagsLayout;
    private TagsViewListener listener;

    public WeMSLessonTagsView(Context context) {
        this(context, null);
    }

    public WeMSLessonTagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSLessonTagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        // The stored context is the application one, but the layout is still inflated with the
        // given context, so that context's theme applies.
        this.context = context.getApplicationContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_lesson_tags_view, this, true);
        backView = findViewById(R.id.back_view);
        nameTv = (TextView) findViewById(R.id.name_tv);
        tagsLayout = (LinearLayout) findViewById(R.id.tags_layout);


        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
    }

    /**
     * rootView is what inflate returned with attachToRoot true, which is this view itself, so the
     * whole panel goes GONE. Nothing in this class makes it visible again.
     */
    public void hide(){
        rootView.setVisibility(GONE);
    }

    public void setTagsViewListener(TagsViewListener listener){
        this.listener = listener;
    }

    public interface TagsViewListener{

    }
}
