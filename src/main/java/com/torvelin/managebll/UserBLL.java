/*
 * Reads user accounts from the User table through the shared SQLite helper and maps the rows to
 * User beans via cursorToBean. The lookups return all users, one user by name or by ID, or whether
 * a name or a primary phone number is already taken. None of these methods catches exceptions, so
 * a failing query reaches the caller. A null database gives an empty list, null or false.
 */
package com.torvelin.managebll;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvelin.bean.User;
import com.torvelin.database.DbHelperSQLite;

import java.util.ArrayList;

public class UserBLL {

    private Context context=null;

    public UserBLL(Context context) {
        this.context=context;
    }

    /**
     * Each of the four flag columns is an integer, and only the value 1 counts as true. Every
     * query that uses this selects *, so all of the mapped columns are present.
     */
    private User cursorToBean(Cursor cursor){
        User user=new User();
        user.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        user.setName(cursor.getString(cursor.getColumnIndex("Name")));
        user.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
        user.setPhone1(cursor.getString(cursor.getColumnIndex("Phone1")));
        user.setPhone2(cursor.getString(cursor.getColumnIndex("Phone2")));
        user.seteMail(cursor.getString(cursor.getColumnIndex("EMail")));
        user.setAdmin(cursor.getInt(cursor.getColumnIndex("IsAdmin")) == 1);
        user.setRemember(cursor.getInt(cursor.getColumnIndex("IsRemember")) == 1);
        user.setPwdReset(cursor.getInt(cursor.getColumnIndex("IsPwdReset")) == 1);
        user.setFreeze(cursor.getInt(cursor.getColumnIndex("IsFreeze")) == 1);
        return user;
    }

    // 查询所有用户对象
    public ArrayList<User> getUsers(){
        // Returns an empty list, not null, when the database is null or the table is empty.
        ArrayList<User> result=new ArrayList<User>();

        SQLiteDatabase db=DbHelperSQLite.getInstance(context).getReadableDatabase();
        if(db!=null){
            String sql="select * from User";
            Cursor cursor=db.rawQuery(sql,null);
            while(cursor.moveToNext()) {
                User user = cursorToBean(cursor);
                result.add(user);
            }
            cursor.close();

            result.trimToSize();
        }

        return result;
    }

    public User get(String username){
        User result=null;

        SQLiteDatabase db=DbHelperSQLite.getInstance(context).getReadableDatabase();
        if(db==null)return result;

        // If several rows share the name, sorting by ID descending with limit 1 returns the row
        // with the highest ID.
        String sql="select * from User where Name = ? order by ID desc limit 1";
        Cursor cursor=db.rawQuery(sql,new String[]{username});
        if(cursor.moveToNext()){
            result=cursorToBean(cursor);
        }

        cursor.close();
        return result;
    }

    // 验证用户名 是否存在
    public boolean existName(String userName){
        boolean result=false;

        SQLiteDatabase db=DbHelperSQLite.getInstance(context).getReadableDatabase();
        if(db!=null){
            String sql="select ID from User where Name=?";
            Cursor cursor=db.rawQuery(sql,new String[]{userName});
            // Any match counts, so duplicate names also give true.
            if (cursor.getCount()>0) {
                result=true;
            }

            cursor.close();
        }
        return  result;
    }

    // 验证手机号 是否存在
    public boolean existPhone(String phone){
        boolean result=false;

        SQLiteDatabase db=DbHelperSQLite.getInstance(context).getReadableDatabase();
        if(db!=null){
            // Only Phone1 is compared, so a number stored only in Phone2 is not found.
            String sql="select ID from User where Phone1=?";
            Cursor cursor=db.rawQuery(sql,new String[]{phone});
            if (cursor.getCount()>0) {
                result=true;
            }

            cursor.close();
        }
        return  result;
    }


    public User get(int userID){
        User result=null;

        SQLiteDatabase db=DbHelperSQLite.getInstance(context).getReadableDatabase();
        if(db!=null){
            // The int is formatted straight into the SQL, for example userID 5 gives "where ID=5".
            String sql=String.format("select * from User where ID=%d",userID);
            Cursor cursor=db.rawQuery(sql,null);
            // Each row overwrites result, so if several rows come back the last one is used; with
            // no row, result stays null.
            while(cursor.moveToNext()) {
                result = cursorToBean(cursor);
            }
            cursor.close();
        }

        return result;
    }

}
