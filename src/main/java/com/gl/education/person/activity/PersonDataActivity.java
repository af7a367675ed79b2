/*
 * Profile screen where the user picks a picture from any app that supplies images and edits the
 * name and gender through dialogs. It can also leave for the login screen, either to sign out or
 * to reset the password. Changes are only shown on screen; nothing in this class sends them
 * anywhere.
 */
package com.gl.education.person.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gl.education.R;
import com.gl.education.login.LoginActivity;

import butterknife.ButterKnife;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The user's data: picture, name, phone and gender, changing the password and leaving the account.
 */
public class PersonDataActivity extends FragmentActivity {

    /**
     * Request code that ties the picker's result back to getPicture in onActivityResult.
     */
    private static final int PICK_PICTURE = 1;

    CircleImageView profile_image;
    RelativeLayout btn_back;
    TextView edit_name;
    TextView user_phone;
    ImageView exit_count;
    LinearLayout change_password;
    TextView user_xb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gl_activity_person_data);
        ButterKnife.bind(this);
    }

    public void getPicture() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and an empty result, so only an actually picked
        // image replaces the picture.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            profile_image.setImageURI(data.getData());
        }
    }

    public void onBack() {
        finish();
    }

    public void editName() {
        // The field starts with the current name. Only OK copies it back, so cancelling or
        // dismissing the dialog keeps the old name.
        final EditText input = new EditText(this);
        input.setText(edit_name.getText());
        new AlertDialog.Builder(this).setTitle(R.string.gl_edit_name).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        edit_name.setText(input.getText());
                    }
                }).show();
    }

    public void exitAccount() {
        // Starting login and then finishing this screen means Back does not return to the profile.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void changePassword() {
        // The extra set to true asks the login screen for its forgotten-password flow.
        startActivity(new Intent(this, LoginActivity.class).putExtra(LoginActivity.EXTRA_FORGET_PASSWORD, true));
    }

    public void editXb() {
        final String[] genders = getResources().getStringArray(R.array.gl_genders);
        new AlertDialog.Builder(this).setItems(genders, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index which is the tapped row, so it indexes the same gl_genders array the
                // list was built from.
                user_xb.setText(genders[which]);
            }
        }).show();
    }
}
