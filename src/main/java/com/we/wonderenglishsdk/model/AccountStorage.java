/*
 * Persists the signed-in UserObject as a single Java-serialized file named ACCOUNT in the app's
 * private files directory and reads it back. saveAccount replaces that file, hasAccount only
 * checks that it exists, and loadAccount deserializes it. clearAllFiles removes every plain file
 * in the same directory, ACCOUNT included, and cancels the app's notifications.
 */
package com.we.wonderenglishsdk.model;

import android.app.NotificationManager;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AccountStorage {

    public static void saveAccount(Context context, UserObject user){
        File file=new File(context.getFilesDir(),"ACCOUNT");
        // Any older file is removed before writing. A failure below is only printed and never
        // rethrown, so callers cannot tell whether the save succeeded.
        if(file.exists())
            file.delete();
        try (FileOutputStream fileOutputStream = context.openFileOutput("ACCOUNT", Context.MODE_PRIVATE);
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            objectOutputStream.writeObject(user);
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasAccount(Context context){
        File file=new File(context.getFilesDir(),"ACCOUNT");
        return file.exists();
    }

    public static UserObject loadAccount(Context context){
        UserObject user = null;
        File file=new File(context.getFilesDir(),"ACCOUNT");
        // Without the file the read is skipped and the method falls through to the empty default
        // below.
        if(file.exists()){
            try (FileInputStream fileInputStream = context.openFileInput("ACCOUNT");
                 ObjectInputStream inputStream = new ObjectInputStream(fileInputStream)) {
                user = (UserObject) inputStream.readObject();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing file, a read error or a failed cast all leave user null, so callers always
        // receive an object, never null.
        if(user == null){
            user = new UserObject();
        }
        return user;
    }

    public static void clearAllFiles(Context context) {
        File dir = context.getFilesDir();
        String list[] = dir.list();
        for (String f : list) {
            File file = new File(dir, f);
            // Subdirectories are skipped and their contents are left in place.
            if (file.exists() && !file.isDirectory()) {
                    file.delete();
            }
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

}
