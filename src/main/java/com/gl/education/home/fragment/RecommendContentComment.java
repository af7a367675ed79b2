package com.gl.education.home.fragment;

/**
 * Shows the comment page it is given in web_container.
 */
public class RecommendContentComment extends RecommendContentFragment {

    public static RecommendContentComment newInstance(String url) {
        return withPage(new RecommendContentComment(), url);
    }
}
