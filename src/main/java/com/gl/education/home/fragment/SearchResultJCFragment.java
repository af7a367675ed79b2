package com.gl.education.home.fragment;

import android.net.Uri;

/**
 * The 教材 results of a search: the result page given, asked for the search term.
 */
public class SearchResultJCFragment extends RecommendContentFragment {

    public static SearchResultJCFragment newInstance(String url, String search) {
        return withPage(new SearchResultJCFragment(), url + "?searchName=" + Uri.encode(search));
    }
}
