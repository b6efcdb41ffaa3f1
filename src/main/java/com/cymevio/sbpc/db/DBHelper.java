package com.cymevio.sbpc.db;

import android.content.Context;

import com.cymevio.sbpc.dao.UserDao;
import com.cymevio.sbpc.dataclass.UserClass;

public class DBHelper {
    public static UserClass getUserClassFromDB(Context context) {
        UserClass userinfo;
        UserDao userDao = new UserDao(context);
        userinfo = userDao.queryForId(1);
        if (userinfo == null) {
            return null;
        }
        return userinfo;
    }

}
