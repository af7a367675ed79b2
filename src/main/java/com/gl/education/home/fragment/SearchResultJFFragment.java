package com.gl.education.home.fragment;

import android.net.Uri;

/**
 * The 教辅 results of a search: the result page given, asked for the search term.
 */
public class SearchResultJFFragment extends RecommendContentFragment {

    public static SearchResultJFFragment newInstance(String url, String search) {
        return withPage(new SearchResultJFFragment(), url + "?searchName=" + Uri.encode(search));
    }
}
