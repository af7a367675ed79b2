package com.gl.education.home.fragment;

import android.net.Uri;

/**
 * The 资讯 results of a search: the result page given, asked for the search term.
 */
public class SearchResultZXFragment extends RecommendContentFragment {

    public static SearchResultZXFragment newInstance(String url, String search) {
        return withPage(new SearchResultZXFragment(), url + "?searchName=" + Uri.encode(search));
    }
}
