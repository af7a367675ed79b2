/*
 * Clickable tag chip that inflates a layout with a name label. A tap anywhere on it reports the
 * tagName field to the TagViewListener, if one is set.
 */
package com.we.wonderenglishsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.we.wonderenglishsdk.R;

public class WeMSLessonTagView extends RelativeLayout {
    Context context;
    private View rootView;
    private TextView nameTv;
    /**
     * Null until setTagViewListener is called; taps are ignored until then.
     */
    private TagViewListener listener;
    private String tagName;

    public WeMSLessonTagView(Context context) {
        this(context, null);
    }

    public WeMSLessonTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeMSLessonTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        this.context = context;
        // With attachToRoot true, inflate returns this view itself, so the click listener below
        // covers the whole chip.
        rootView = LayoutInflater.from(context).inflate(R.layout.wems_lesson_tag_view, this, true);
        nameTv = (TextView) findViewById(R.id.name_tv);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onTagClick(tagName);
                }
            }
        });
    }

    public void setTagViewListener(TagViewListener listener){
        this.listener = listener;
    }

    public interface TagViewListener{
        void onTagClick(String tagCode);
    }
}
