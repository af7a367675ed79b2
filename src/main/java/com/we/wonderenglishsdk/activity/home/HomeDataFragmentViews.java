/*
 * Subclass of HomeDataFragment that supplies the wefragment_data_home layout, finds the annotated
 * views by id, wires the three tab buttons to onTabClick and then calls initViews. The listener is
 * registered during onCreate through a swapped-in OnViewChangedNotifier. onViewCreated fires that
 * notifier, so view lookup and initViews run once per created view, after the hierarchy exists.
 */
package com.we.wonderenglishsdk.activity.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.we.wonderenglishsdk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeDataFragmentViews extends HomeDataFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that registerViewListener adds this fragment to this
        // instance's own notifier. The previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so any lookup made then yields
        // null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the superclass returned no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.wefragment_data_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields drops references to the destroyed views. They are set again on the
        // next onViewChanged.
        contentView_ = null;
        viewPager = null;
        pandectButton = null;
        scoreButton = null;
        rankButton = null;
        offsetView = null;
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.tab_pager));
        pandectButton = ((Button) hasViews.internalFindViewById(R.id.pandect_btn));
        scoreButton = ((Button) hasViews.internalFindViewById(R.id.score_btn));
        rankButton = ((Button) hasViews.internalFindViewById(R.id.rank_btn));
        offsetView = hasViews.internalFindViewById(R.id.offset_view);
        // Each null check leaves a button unwired if the layout does not contain it.
        if (pandectButton != null) {
            pandectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    HomeDataFragmentViews.this.onTabClick(view);
                }
            });
        }
        if (scoreButton != null) {
            scoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    HomeDataFragmentViews.this.onTabClick(view);
                }
            });
        }
        if (rankButton != null) {
            rankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    HomeDataFragmentViews.this.onTabClick(view);
                }
            });
        }
        // initViews runs last because it uses viewPager, offsetView and the buttons, all set
        // above.
        initViews();
    }

}
