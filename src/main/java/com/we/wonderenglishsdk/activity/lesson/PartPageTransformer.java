/*
 * Scales and fades each card by its horizontal offset from the pager's content area: the card at
 * the content's left edge is full size and opaque, while cards one width away shrink to 0.85 and
 * half opacity. It ignores its first calls, one per adapter page, leaving the starting scale that
 * PartListActivity gives its cards.
 */
package com.we.wonderenglishsdk.activity.lesson;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

public class PartPageTransformer implements ViewPager.PageTransformer {

    private ViewPager viewPager;
    /**
     * Counts ignored calls; it is never reset, so skipping happens only for the first getCount()
     * calls after creation.
     */
    private int pendingSkips = 0;

    public PartPageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @SuppressLint("NewApi")
    @Override
    public void transformPage(View view, float position) {
        float minScale = 0.85f;
        float maxScale = 1.0f;

        float height = view.getHeight();
        int paddingLeft = viewPager.getPaddingLeft();
        int paddingRight = viewPager.getPaddingRight();
        int extraSpace = viewPager.getMeasuredWidth() - paddingLeft - paddingRight;

        float itemOffset = view.getLeft() - viewPager.getScrollX() - paddingLeft;
        // 0 when the page's left edge is at the content's left edge, and -1 or 1 when it is one
        // content width away.
        float itemRatio = itemOffset / extraSpace;

        // 初始化，跳过前面
        if (pendingSkips < viewPager.getAdapter().getCount()) {
            pendingSkips++;
            return;
        }

        if (itemRatio < -1) {
            // 滑出
            view.setAlpha(1f);
        }
        else if (itemRatio <= 1.f) {
            // 可见区域
            float itemScale = Math.max(minScale, maxScale - Math.abs(itemRatio));
            float trans = (maxScale-itemScale)*height/2;
            // Example: content width 1000, height 600 and scale 0.9 give itemTransX 50 and trans
            // 30, so translationX is 35 left of centre and -35 right of centre.
            float itemTransX = (maxScale-itemScale)*extraSpace/2;

            if (itemRatio < 0f) {
                view.setTranslationX(itemTransX - trans/2);
            } else {
                view.setTranslationX(-itemTransX + trans/2);
            }
            view.setScaleX(itemScale);
            view.setScaleY(itemScale);
            // Alpha runs from 0.5 at the minimum scale to 1 at full scale; scale 0.9 gives about
            // 0.67.
            view.setAlpha(0.5f + ((itemScale - minScale) / (maxScale - minScale)) * 0.5f);

        } else { // (1,+Infinity]
            // 滑入
            view.setAlpha(1f);
        }

    }

}
