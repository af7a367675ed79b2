/*
 * Wallet screen whose buttons close it, list the transactions in RechargeRecordActivity, or open
 * the recharge centre or the recharge page. Both of those pages are web screens built on the
 * shared web URL.
 */
package com.gl.education.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl.education.R;
import com.gl.education.home.base.BaseWebActivity;
import com.gl.education.teachingmaterial.activity.JCBookRechargeAactivity;
import com.gl.education.widget.RoundImageView;

import butterknife.ButterKnife;

import static com.gl.education.home.base.BaseWebActivity.WEB_URL;

/**
 * The wallet: its balance, its transactions, the recharge centre and recharging.
 */
public class MyWalletActivity extends FragmentActivity {

    RelativeLayout btn_back;
    RoundImageView wallet_bar;
    TextView wallet_num;
    LinearLayout btn_wallet_transaction;
    LinearLayout btn_recharge_center;
    LinearLayout btn_wallet_recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_activity_wallet);
        ButterKnife.bind(this);
    }

    public void onBack() {
        finish();
    }

    public void intoTransaction() {
        startActivity(new Intent(this, RechargeRecordActivity.class));
    }

    public void intoRechargeCenter() {
        // The page path is appended to WEB_URL, and the screen title comes from a string resource.
        BaseWebActivity.open(this, RechargeCenterActivity.class, WEB_URL + "rechargeCenter", getString(R.string.gl_recharge_center));
    }

    public void intoRecharge() {
        // Recharging reuses the teaching-material recharge screen, loaded with the recharge page
        // and its own title.
        BaseWebActivity.open(this, JCBookRechargeAactivity.class, WEB_URL + "recharge", getString(R.string.gl_recharge));
    }
}
