/*
 * Launches the screens reachable from the user's page. Profile, wallet, messages and login open as
 * plain activities. The collection entries open BaseWebActivity subclasses through
 * BaseWebActivity.open. Each passes a backend page under WEB_URL and a title string resource as
 * the screen's extras.
 */
package com.gl.education.home.fragment;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gl.education.R;
import com.gl.education.home.base.BaseFragment;
import com.gl.education.home.base.BaseWebActivity;
import com.gl.education.login.LoginActivity;
import com.gl.education.person.activity.MyJCCollectionActivity;
import com.gl.education.person.activity.MyJFCollectionActivity;
import com.gl.education.person.activity.MyMessageActivity;
import com.gl.education.person.activity.MyWKCollectionActivity;
import com.gl.education.person.activity.MyWalletActivity;
import com.gl.education.person.activity.MyZXCollectionActivity;
import com.gl.education.person.activity.PersonDataActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import static com.gl.education.home.base.BaseWebActivity.WEB_URL;

/**
 * The user's page: profile, wallet, the user's teaching materials, assistants and lessons, collections and
 * messages.
 */
public class MineFragment extends BaseFragment {

    CircleImageView profile_image;
    TextView mine_user_name;
    LinearLayout btn_mine_wallet;
    LinearLayout btn_mine_install;
    LinearLayout btn_teaching_material;
    LinearLayout btn_teaching_assistant;
    LinearLayout btn_small_class;
    LinearLayout btn_composition;
    LinearLayout btn_relax_text;
    LinearLayout btn_mine_collection;
    LinearLayout btn_message;
    TextView jiaocai_num;
    TextView jiaofu_num;
    TextView weike_num;
    TextView zuowen_num;

    @Override
    protected int getLayoutId() {
        return R.layout.gl_fragment_mine;
    }

    /**
     * Opens the profile screen.
     */
    public void intoPersonDataActivity() {
        startActivity(new Intent(getActivity(), PersonDataActivity.class));
    }

    /**
     * Opens the wallet screen.
     */
    public void intoWallet() {
        startActivity(new Intent(getActivity(), MyWalletActivity.class));
    }

    public void intoInstall() {
    }

    /**
     * Tapping the name opens the login screen.
     */
    public void clickName() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Opens WEB_URL + "myJiaocai" titled with gl_my_jc; the URL is the fragment route after "#/".
     */
    public void toMyJcChannel() {
        BaseWebActivity.open(getActivity(), MyJCCollectionActivity.class, WEB_URL + "myJiaocai", getString(R.string.gl_my_jc));
    }

    /**
     * Same pattern for "myJiaofu", titled with gl_my_jf.
     */
    public void toMyJfChannel() {
        BaseWebActivity.open(getActivity(), MyJFCollectionActivity.class, WEB_URL + "myJiaofu", getString(R.string.gl_my_jf));
    }

    /**
     * Same pattern for "myWeike", titled with gl_my_wk.
     */
    public void toMyWkChannel() {
        BaseWebActivity.open(getActivity(), MyWKCollectionActivity.class, WEB_URL + "myWeike", getString(R.string.gl_my_wk));
    }

    public void toMyZwChannel() {
    }

    public void intoWrongBook() {
    }

    /**
     * Same pattern for "myCollection", titled with gl_my_collection.
     */
    public void intoCollection() {
        BaseWebActivity.open(getActivity(), MyZXCollectionActivity.class, WEB_URL + "myCollection", getString(R.string.gl_my_collection));
    }

    /**
     * Opens the messages screen, as the home page's notification button also does.
     */
    public void myMessage() {
        startActivity(new Intent(getActivity(), MyMessageActivity.class));
    }
}
