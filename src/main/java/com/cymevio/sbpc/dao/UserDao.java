package com.cymevio.sbpc.dao;

import android.content.Context;

import com.cymevio.sbpc.dataclass.UserClass;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Reads the stored user from the "user" table.
 */
public class UserDao {

    private Dao<UserClass, Long> userDao;

    public UserDao(Context context) {
        try {
            userDao = new DatabaseHelper(context).getDao(UserClass.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user stored under this id, or null when there is none or the query fails.
     */
    public UserClass queryForId(long id) {
        try {
            return userDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
