/*
 * Looks up the user with id 1 through a new UserDao created on every call.
 */
package com.cymevio.sbpc.db;

import android.content.Context;

import com.cymevio.sbpc.dao.UserDao;
import com.cymevio.sbpc.dataclass.UserClass;

public class DBHelper {
    public static UserClass getUserClassFromDB(Context context) {
        UserDao userDao = new UserDao(context);
        return userDao.queryForId(1);
    }

}
