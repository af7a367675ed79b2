/*
 * Maps a home channel to a web fragment that loads the channel's URL.
 */
package com.gl.education.home.utlis;

import android.support.v4.app.Fragment;

import com.gl.education.home.fragment.RecommendContentFragment;
import com.gl.education.home.model.ChannelEntity;

/**
 * The page of a home channel.
 */
public class FragmentFactory {

    public static Fragment getFragment(ChannelEntity entity) {
        return RecommendContentFragment.newInstance(entity.getUrl());
    }
}
