package com.gl.education.home.fragment;

import android.net.Uri;

/**
 * The 微课 results of a search: the result page given, asked for the search term.
 */
public class SearchResultWKFragment extends RecommendContentFragment {

    public static SearchResultWKFragment newInstance(String url, String search) {
        return withPage(new SearchResultWKFragment(), url + "?searchName=" + Uri.encode(search));
    }
}
