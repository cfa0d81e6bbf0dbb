/*
 * Keeps the signed-in user in one static instance backed by PreferencesManager storage; init must
 * run first, since every other method reads the instance's application. The login flag and the
 * User are stored apart: isLogin reads only the flag, while getUser fills an empty cache from
 * storage, and login, updateUser and logout change both storage and cache.
 */
package com.zenbeza.pangu.Helper;

import android.app.Application;

import com.zenbeza.pangu.retrofit.model.User;
import com.zenbeza.pangu.utils.PreferencesManager;

public class UserHelper
{
    private static final String TAG = UserHelper.class.getSimpleName();
    private static UserHelper instances;

    private Application application;
    private User user;


    private UserHelper(Application application)
    {
        this.application = application;
    }

    public static void init(Application application)
    {
        // A repeat call keeps the first application and only reloads the cached user from storage.
        if (instances == null)
            instances = new UserHelper(application);
        else
            instances.user = PreferencesManager.getInstance(instances.application).get(User.class);
    }

    public static boolean isLogin()
    {
        return PreferencesManager.getInstance(instances.application).get("isLogin", false);
    }

    public static int getUserId()
    {
        // Throws NullPointerException when no user is cached or stored.
        return getUser().getInfo().getId();

    }

    public static String getToken()
    {
        return getUser().getToken();
    }

    public static synchronized User getUser()
    {
        // Synchronized so concurrent first reads do not both hit storage.
        if (instances.user == null)
            instances.user = PreferencesManager.getInstance(instances.application).get(User.class);
        return instances.user;
    }

    public static void login(User user)
    {
        PreferencesManager.getInstance(instances.application).put("isLogin", true);
        PreferencesManager.getInstance(instances.application).put(user);
        instances.user = user;
    }

    public static void logout()
    {
        instances.user = null;
        PreferencesManager.getInstance(instances.application).put("isLogin", false);

        PreferencesManager.getInstance(instances.application).remove(User.class.getSimpleName());
    }

    public static void updateUser(User user)
    {
        PreferencesManager.getInstance(instances.application).put(user);
        instances.user = user;
    }
}
