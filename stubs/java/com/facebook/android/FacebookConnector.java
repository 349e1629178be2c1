// Sign-in stand-in for the Facebook connector: login goes through the Facebook stand-in, and
// posts to the wall are logged (tag "Facebook") with what they carry.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;

public class FacebookConnector {
    private final Facebook facebook;
    private final String[] permissions;

    public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
        this.facebook = new Facebook(appId);
        this.permissions = permissions;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public void login() {
        if (!facebook.isSessionValid())
            facebook.authorize(permissions);
    }

    public void postMessageOnWall(String message, String to, String name, String caption, String picture,
            String link, String description, String actionName, String actionLink, String properties) {
        Log.i("Facebook", "postMessageOnWall(message=" + message + ", to=" + to + ", name=" + name + ", caption=" + caption
                + ", picture=" + picture + ", link=" + link + ", description=" + description + ", actionName=" + actionName
                + ", actionLink=" + actionLink + ", properties=" + properties + ")");
    }

    public void postPictureOnWall(File file, String message) {
        Log.i("Facebook", "postPictureOnWall(" + file.getPath() + ", " + file.length() + " bytes, " + message + ")");
    }
}
