/*
 * A SQLiteOpenHelper for a version-1 database with five tables: user_info, token, Login_Check,
 * Cab_info and Lic_info. Each Add_/add_/login method opens the writable database, appends one row
 * and closes it, so the tables accumulate rows and nothing is ever updated in place. Each get_
 * method queries one table, moves to the first row and hands the open cursor to the caller.
 * resetTables empties a table, and getRowCount counts user_info rows, which User_function uses as
 * its logged-in test.
 */
package com.lanlelix.android.laddu.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper {
    private static String LOGCAT = null;
    /**
     * Set only by open() and closed only by close(); the other methods use their own
     * getWritableDatabase result instead.
     */
    public SQLiteDatabase sqliteDB;

    public DatabaseHandler(Context applicationcontext) {
        // Version 1 with no cursor factory. Raising the version makes the helper call onUpgrade on
        // existing installs.
        super(applicationcontext, "awakowe_driver.db", null, 1);
        Log.e(LOGCAT, "Create database");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Id is an INTEGER PRIMARY KEY, so SQLite fills it with the row id. None of the insert
        // methods set it. Every other column is TEXT.
        String query = "CREATE TABLE IF NOT EXISTS user_info(Id INTEGER PRIMARY KEY,"
                +"firstname TEXT,"
                +"last_name TEXT,"
                +"email TEXT,"
                +"referral_code TEXT, "
                +"password TEXT, "
                +"confirm_password TEXT,"
                +"mobile TEXT,"
                +"age TEXT,"
                +"gender TEXT,"
                +"location TEXT,"
                +"category_id TEXT,"
                +"category_name TEXT,"
                +"show_password TEXT,"
                +"male TEXT,"
                +"female TEXT,"
                +"image TEXT,"
                +"promocode TEXT,"
                +"email_verify TEXT,"
                +"mobile_verify TEXT"

                + ")";

        String query1 = "CREATE TABLE IF NOT EXISTS token(Id INTEGER PRIMARY KEY,"
                +"tokenid TEXT"
                + ")";

        String query2 = "CREATE TABLE IF NOT EXISTS Login_Check(Id INTEGER PRIMARY KEY,"
                +"is_login INTEGER"
                + ")";

        String query3 = "CREATE TABLE IF NOT EXISTS Cab_info(Id INTEGER PRIMARY KEY,"
                +"taxi_id TEXT,"
                +"make_id TEXT,"
                +"taximodel_id TEXT,"
                +"taxicolor_id TEXT,"
                +"passenger TEXT,"
                +"cab_plate_number TEXT,"
                +"license_no TEXT"

                + ")";

        String query4 = "CREATE TABLE IF NOT EXISTS Lic_info(Id INTEGER PRIMARY KEY,"
                +"license_no TEXT,"
                +"start_date TEXT,"
                +"expiry_date TEXT,"
                +"driving_license_image TEXT,"
                +"inspection_report_image TEXT,"
                +"inspection_start_date TEXT,"
                +"inspection_expiry_date TEXT,"
                +"insurance_policy_image TEXT"

                + ")";


        // IF NOT EXISTS makes these statements harmless to rerun, which onUpgrade relies on when
        // it calls onCreate again.
        db.execSQL(query);
        db.execSQL(query1);
        db.execSQL(query2);
        db.execSQL(query3);
        db.execSQL(query4);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only four tables are dropped. Login_Check keeps its rows through an upgrade, and
        // onCreate's IF NOT EXISTS leaves it as it is.
        String query = "DROP TABLE IF EXISTS user_info";
        db.execSQL(query);

        String query1= "DROP TABLE IF EXISTS token";
        db.execSQL(query1);

        String query3= "DROP TABLE IF EXISTS Cab_info";
        db.execSQL(query3);

        String query4= "DROP TABLE IF EXISTS Lic_info";
        db.execSQL(query4);

        onCreate(db);
    }


    /**
     * Appends a new Lic_info row on every call. Calling resetTables("Lic_info") first is how a
     * caller keeps a single row.
     */
    public void Add_Lic_info(String License_no,String Start_Date,
                         String Expiry_Date,String Driving_image,
                         String Inspection_image,String Inspection_start_date,
                         String Inspection_expiry_date, String Insurance_policy_image){

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("license_no",License_no);
        values.put("start_date",Start_Date);
        values.put("expiry_date",Expiry_Date);
        values.put("driving_license_image",Driving_image);
        values.put("inspection_report_image",Inspection_image);
        values.put("inspection_start_date",Inspection_start_date);
        values.put("inspection_expiry_date",Inspection_expiry_date);
        values.put("insurance_policy_image",Insurance_policy_image);

        Log.e("List Itemmmmm",values.toString());
        // insert returns the new row id, or -1 on error; that value is discarded here.
        database.insert("Lic_info", null, values);
        // Closing after each insert is fine because the next getWritableDatabase call reopens the
        // database.
        database.close();
    }




    public void Add_Cab_info(String Taxi_id,String Make_id,
                         String Taximodel_id,String Taxicolor_id,
                         String Passenger,String Cab_plate_number,
                         String License_no)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("taxi_id",Taxi_id);
        values.put("make_id",Make_id);
        values.put("taximodel_id",Taximodel_id);
        values.put("taxicolor_id",Taxicolor_id);
        values.put("passenger",Passenger);
        values.put("cab_plate_number",Cab_plate_number);
        values.put("license_no",License_no);

        Log.e("List Itemmmmm",values.toString());
        database.insert("Cab_info", null, values);
        database.close();
    }


    /**
     * The parameters take password before referral_code, and confirm_password after it. Values are
     * matched to columns by name, so the order of the table columns does not matter here. Once
     * this insert succeeds, isUserLoggedIn reports true.
     */
    public void Add_User(String firstname,String last_name,
                                        String email,  String password,
                                        String referral_code,  String confirm_password,
                                        String mobile,  String age,
                                        String gender,  String location,
                                        String category_id,  String category_name,
                                        String showpassword,String male,
                                         String female,  String image,
                                         String promocode,String email_verify,
                                         String mobile_verify)

                                                      {

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("firstname", firstname);
        values.put("last_name", last_name);
        values.put("email", email);
        values.put("password", password);
        values.put("referral_code", referral_code);
        values.put("confirm_password", confirm_password);
        values.put("mobile", mobile);
        values.put("age", age);
        values.put("gender", gender);
        values.put("location", location);
        values.put("category_id", category_id);
        values.put("category_name", category_name);
        values.put("show_password", showpassword);
        values.put("male", male);
        values.put("female", female);
        values.put("image", image);
        values.put("promocode", promocode);
        values.put("email_verify", email_verify);
        values.put("mobile_verify", mobile_verify);



        database.insert("user_info", null, values);
        database.close();
    }



    /**
     * Each call appends another token row; earlier tokens remain.
     */
    public void add_token(String tokenid){

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("tokenid", tokenid);
        database.insert("token", null, values);
        database.close();
    }

    /**
     * Stores the given int as is_login in a new row; earlier rows are kept.
     */
    public void login(int success){

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("is_login", success);

        Log.e("Login_Check",values.toString());
        database.insert("Login_Check", null, values);
        database.close();
    }


    /**
     * Returns an open cursor already moved to the first row; when the table is empty, getCount()
     * is 0 and there is no row to read. Column indexes follow this array, so getString(0) is
     * firstname. Id is not included. The caller owns the cursor and must close it.
     */
    public Cursor get_user_detail(){
        SQLiteDatabase database = this.getWritableDatabase();
        String[] columns = new String[]{"firstname", "last_name", "email", "password",
                "referral_code", "confirm_password", "mobile", "age", "gender",
                "location", "category_id", "category_name", "show_password", "male",
                "female", "image", "promocode", "email_verify","mobile_verify"};

        Cursor cursor = database.query("user_info", columns,"", null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Same pattern as get_user_detail: an open cursor on the first Cab_info row, with indexes in
     * the order of this array.
     */
    public Cursor get_cab_info_detail(){
        SQLiteDatabase database = this.getWritableDatabase();
        String[] columns = new String[]{"taxi_id", "make_id", "taximodel_id",
                "taxicolor_id", "passenger", "cab_plate_number",
                "license_no"};

        Cursor cursor = database.query("Cab_info", columns,"", null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }


    /**
     * An open cursor on the first Lic_info row, in the column order listed; the caller closes it.
     */
    public Cursor get_lic_info_detail(){
        SQLiteDatabase database = this.getWritableDatabase();
        String[] columns = new String[]{"license_no", "start_date", "expiry_date",
                "driving_license_image", "inspection_report_image", "inspection_start_date",
                "inspection_expiry_date", "insurance_policy_image"};

        Cursor cursor = database.query("Lic_info", columns,"", null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Reads tokenid at index 0. If several tokens were added, more than one row comes back.
     */
    public Cursor get_token_detail(){
        SQLiteDatabase database = this.getWritableDatabase();
        String[] columns = new String[]{"tokenid"};

        Cursor cursor = database.query("token", columns,"", null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }


    /**
     * Returns is_login rows; each login() call has added one, so callers reading only the first
     * row see just one of them.
     */
    public Cursor get_login_data(){
        SQLiteDatabase database = this.getWritableDatabase();
        String[] columns = new String[]{"is_login"};

        Cursor cursor = database.query("Login_Check", columns,"", null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }


    /**
     * With a null where-clause, delete removes every row of the named table. The name goes
     * straight into the SQL, so it must be an existing table.
     */
    public void resetTables(String table_name) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.delete(table_name, null, null);
    }

    /**
     * Reads every row of user_info and counts them with getCount. That count is the number of
     * Add_User calls made since the last reset.
     */
    public int getRowCount() {
        SQLiteDatabase database = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM user_info";
        Cursor cursor = database.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        database.close();
        cursor.close();
        return rowCount;
    }

    /**
     * When the database can be opened for writing, getReadableDatabase returns the same writable
     * handle, so sqliteDB ends up holding the helper's shared database.
     */
    public void open() {
        this.sqliteDB = this.getWritableDatabase();
        this.sqliteDB = this.getReadableDatabase();
    }

    /**
     * Closes only the handle that open() stored; if open() was never called, nothing happens.
     */
    @Override
    public void close() {
        if (this.sqliteDB != null) {
            this.sqliteDB.close();
        }
    }
}
