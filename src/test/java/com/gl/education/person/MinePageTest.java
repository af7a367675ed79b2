/*
 * Clicks each row of the mine tab and of the wallet screen and checks which activity each one
 * starts. For screens that show a web page, it also checks the URL extra, which is
 * BaseWebActivity.WEB_URL plus a page name. Each click is followed by opened(), which takes the
 * next started intent. So each click must start one activity, and the checks run in click order.
 */
package com.gl.education.person;

import android.app.Activity;

import com.gl.education.MainActivity;
import com.gl.education.R;
import com.gl.education.home.base.BaseWebActivity;
import com.gl.education.login.LoginActivity;
import com.gl.education.person.activity.MyJCCollectionActivity;
import com.gl.education.person.activity.MyJFCollectionActivity;
import com.gl.education.person.activity.MyMessageActivity;
import com.gl.education.person.activity.MyWKCollectionActivity;
import com.gl.education.person.activity.MyWalletActivity;
import com.gl.education.person.activity.MyZXCollectionActivity;
import com.gl.education.person.activity.PersonDataActivity;
import com.gl.education.person.activity.RechargeCenterActivity;
import com.gl.education.person.activity.RechargeRecordActivity;
import com.gl.education.teachingmaterial.activity.JCBookRechargeAactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gl.education.GlTestSupport.click;
import static com.gl.education.GlTestSupport.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MinePageTest {

    /**
     * For example, the teaching-material row must start MyJCCollectionActivity with EXTRA_URL
     * equal to WEB_URL + "myJiaocai".
     */
    private static void opensPage(Activity activity, int row, Class<?> screen, String page) {
        click(activity, row);
        assertEquals(BaseWebActivity.WEB_URL + page, opened(activity, screen).getStringExtra(BaseWebActivity.EXTRA_URL));
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Switches MainActivity to the mine tab so the clicks below reach that tab's rows.
        click(activity, R.id.gl_main_mine);
        click(activity, R.id.profile_image);
        opened(activity, PersonDataActivity.class);
        // No login is made in this test, and tapping the user name is expected to start
        // LoginActivity.
        click(activity, R.id.mine_user_name);
        opened(activity, LoginActivity.class);
        click(activity, R.id.btn_mine_wallet);
        opened(activity, MyWalletActivity.class);
        click(activity, R.id.btn_mine_message);
        opened(activity, MyMessageActivity.class);
        opensPage(activity, R.id.btn_teaching_material, MyJCCollectionActivity.class, "myJiaocai");
        opensPage(activity, R.id.btn_teaching_assistant, MyJFCollectionActivity.class, "myJiaofu");
        opensPage(activity, R.id.btn_small_class, MyWKCollectionActivity.class, "myWeike");
        opensPage(activity, R.id.btn_mine_collection, MyZXCollectionActivity.class, "myCollection");

        // The wallet screen is set up on its own, because the intent from btn_mine_wallet is only
        // checked, never started.
        MyWalletActivity wallet = Robolectric.setupActivity(MyWalletActivity.class);
        click(wallet, R.id.btn_wallet_transaction);
        opened(wallet, RechargeRecordActivity.class);
        opensPage(wallet, R.id.btn_recharge_center, RechargeCenterActivity.class, "rechargeCenter");
        opensPage(wallet, R.id.btn_wallet_recharge, JCBookRechargeAactivity.class, "recharge");
        // The back button finishes the wallet screen instead of starting another one.
        click(wallet, R.id.btn_back);
        assertTrue(wallet.isFinishing());
    }
}
