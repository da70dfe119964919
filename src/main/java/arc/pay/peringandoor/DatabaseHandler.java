/*
 * Keeps an on-device SQLite store for an agent collection app, with a customer and account master,
 * per-agent parameters, locally recorded transactions and QR settings. Master and parameter rows
 * are loaded through insertData and insertParameters. insertLocalData then looks up the account's
 * customer, agent and branch in the master and the agent's cut-off hour in the parameters, and
 * uses them to stamp each transaction with a value date. Transactions can be listed, modified or
 * soft-deleted through STATUS while UPLOADED_TO_CBMS is 'N'; getSelectNotUploadedCBMSData reads
 * them and updateCBMSData marks them uploaded. Dates are stored as dd-MMM-yyyy text, compared as
 * strings for same-day matches and parsed by getValueDatesUpTo for range checks. Some methods use
 * the db field set by open(), others a local handle from getWritableDatabase().
 */
package arc.pay.peringandoor;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class DatabaseHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "AppAgentCollectionMVNL.db";

    private static final String ACCOUNT_NO = "ACCOUNT_NO";
    private static final String AMOUNT = "AMOUNT";

    /**
     * Names the same AMOUNT column as the AMOUNT constant, so values put under either key land in
     * one column.
     */
    private static final String CONFIRM_AMOUNT = "AMOUNT";
    private static final String TXN_TYPE = "TXN_TYPE";

    private static final String APP_AGENT_MASTER = "APP_AGENT_MASTER";
    private static final String QR_MASTER = "QR_MASTER";
    private static final String APP_AGENT_TRANS_DETAILS = "APP_AGENT_TRANS_DETAILS";
    private static final String APP_PARAMETERS = "APP_PARAMETERS";

    private static final String CUST_ID = "CUST_ID";
    private static final String AGENT_ID = "AGENT_ID";
    private static final String PRODUCT_TYPE = "PRODUCT_TYPE";

    private static final String AADHAR_NO = "AADHAR_NO";

    private static final String PAN_NO = "PAN_NO";
    private static final String CUSTOMER_NAME = "CUSTOMER_NAME";

    private static final String LOCALLY_MODIFIED = "LOCALLY_MODIFIED";
    private static final String UPLOADED_TO_CBMS = "UPLOADED_TO_CBMS";
    private static final String MAX_TXN_ALLOWED_TIME = "MAX_TXN_ALLOWED_TIME";
    private static final String REGION = "REGION";
    private static final String TXN_ALLOWED_TYPE = "TXN_ALLOWED_TYPE";
    private static final String PERMANENT_AGENT_ID = "PERMANENT_AGENT_ID";


    private static final String VALUE_DATE = "VALUE_DATE";
    private static final String BALANCE = "BALANCE";

    private static final String BRANCH_ID = "BRANCH_ID";

    private static final String APP_ID = "APP_ID";

    private static final String CREATED_DATE = "CREATED_DATE";

    private static final String STATUS_DATE = "STATUS_DATE";
    private static final String STATUS = "STATUS";
    private static final String QR_BANK_NO = "QR_BANK_NO";

    private static final String QR_ACT_NUM = "QR_ACT_NUM";
    private static final String ONE_TIME_RESET_FLAG = "ONE_TIME_RESET_FLAG";
    private static final String SELECTED_STORE = "SELECTED_STORE";


    private static final String AGENT_NAME = "AGENT_NAME";
    private static final String LOGGED_IN_DT = "LOGGED_IN_DT";

    /**
     * Shared handle used by insertData, the delete methods, insertLocalData,
     * getSelectNotUploadedCBMSData and getValueDatesUpTo; it is set only by open() and released by
     * close(), so open() has to run before any of those touch it.
     */
    private SQLiteDatabase db;

    Context context;

    /**
     * The local db declared below shadows the field, so the constructor leaves the shared handle
     * unset.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The helper's getWritableDatabase creates the file and runs onCreate the first time the
        // database does not exist.
        SQLiteDatabase db = getWritableDatabase();
        // Reassigns the local variable to a second handle opened straight on the same file path,
        // and the schema calls below run through that handle.
        db  = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DATABASE_NAME).getAbsolutePath(), null, null);
        onOpen(db);
        System.out.println("path : " + context.getDatabasePath(DATABASE_NAME).getAbsolutePath());
        // Safe to run on every construction because each CREATE uses IF NOT EXISTS, so existing
        // tables and rows are left as they are.
        onCreate(db);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every master column is TEXT with no key, so inserting the same account twice stores two
        // rows, and lookups by ACCOUNT_NO then return both.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + APP_AGENT_MASTER + "("
                + CUST_ID + " TEXT,"
                + CUSTOMER_NAME + " TEXT,"
                + ACCOUNT_NO + " TEXT,"
                + PRODUCT_TYPE + " TEXT,"
                + AGENT_ID + " TEXT,"
                + AADHAR_NO + " TEXT,"
                + PAN_NO + " TEXT,"
                + BALANCE + " TEXT,"
                + BRANCH_ID + " TEXT,"
                + PERMANENT_AGENT_ID + " TEXT"
                + ")" );

        // One row is added per insertParameters call, and rows are only removed by
        // deleteParameterData, so an agent can hold several parameter rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + APP_PARAMETERS + "("
                + MAX_TXN_ALLOWED_TIME + " TEXT,"
                + REGION + " TEXT,"
                + TXN_ALLOWED_TYPE + " TEXT,"
                + AGENT_ID + " TEXT,"
                + LOGGED_IN_DT + " TEXT,"
                + AGENT_NAME + " TEXT"
                + ")" );

        // APP_ID is the row key that the modify, delete and report methods pass around.
        // insertLocalData writes CREATED_DATE, STATUS_DATE and VALUE_DATE as dd-MMM-yyyy text, so
        // the column defaults only apply to rows inserted without them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + APP_AGENT_TRANS_DETAILS + "("
                + CUST_ID + " TEXT,"
                + PRODUCT_TYPE + " TEXT,"
                + ACCOUNT_NO + " TEXT,"
                + AGENT_ID + " TEXT,"
                + AMOUNT + " TEXT,"
                + TXN_TYPE + " TEXT,"
                + LOCALLY_MODIFIED + " TEXT DEFAULT 'N',"
                + UPLOADED_TO_CBMS + " TEXT DEFAULT 'N',"
                + APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CREATED_DATE + " DATE DEFAULT CURRENT_TIME, "
                + STATUS_DATE + " DATE DEFAULT CURRENT_TIMESTAMP, "
                + VALUE_DATE + " DATE DEFAULT CURRENT_TIMESTAMP, "
                + BRANCH_ID + " TEXT,"
                + PERMANENT_AGENT_ID + " TEXT,"
                + STATUS + " TEXT"
                + ")" );

        // ONE_TIME_RESET_FLAG is not set on insert, so it stays null until updateOneTimeOTPReset
        // writes 'Y'.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + QR_MASTER + "("
                + QR_BANK_NO + " TEXT,"
                + QR_ACT_NUM + " TEXT,"
                + ONE_TIME_RESET_FLAG + " TEXT,"
                + SELECTED_STORE + " TEXT"
                + ")" );

    }

    /**
     * Only tables that are missing get created here; existing tables keep their columns because
     * every CREATE uses IF NOT EXISTS.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Create tables again
        onCreate(db);
    }

    /**
     * agentCustId is stored in PERMANENT_AGENT_ID and agentId in AGENT_ID. Each string except
     * custId is trimmed, so a null one throws NullPointerException inside the try, and the catch
     * turns that into false.
     */
    public boolean insertData(String custId, String customerName, String accountNo, String productType, String agentCustId, String aadharNo, String panNo, int balStatus, String balance, String branchId, String agentId) {
        System.out.println("custId : " + custId + "customerName : " + customerName + "accountNo : " + accountNo + "productType : " + productType
        + "agentCustId : " + agentCustId + " branchId : " + branchId);
        try
        {
            open();
            ContentValues contentValues = new ContentValues();
            contentValues.put(CUST_ID, custId);
            contentValues.put(CUSTOMER_NAME, customerName.trim());
            contentValues.put(ACCOUNT_NO, accountNo.trim());
            contentValues.put(PRODUCT_TYPE, productType.trim());
            contentValues.put(AGENT_ID, agentId.trim());

            contentValues.put(AADHAR_NO, aadharNo.trim());
            contentValues.put(PAN_NO, panNo.trim());
            contentValues.put(BALANCE, balance.trim());
            contentValues.put(BRANCH_ID, branchId.trim());
            contentValues.put(PERMANENT_AGENT_ID, agentCustId.trim());

            System.out.println("contentValues : " + contentValues.keySet());
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            if (db.insert(APP_AGENT_MASTER, null, contentValues) != -1) {
                System.out.println("record inserted true : ");
                return true;
            }
            else {
                System.out.println("record not inserted false : ");
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    /**
     * LOGGED_IN_DT is stamped with today's dd-MMM-yyyy text, which is what getTodaysLoggedInStatus
     * later matches to decide whether the agent already loaded parameters today.
     */
    public boolean insertParameters(String region, String maxTxnAllowedTime, String txnAllowedType, String agentId, String agentName) {
        System.out.println("region : " + region + " maxTxnAllowedTime : " + maxTxnAllowedTime + " txnAllowedType : " + txnAllowedType
        + " agentId : " + agentId);
        SQLiteDatabase db = this.getWritableDatabase();

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdfValueDate = new SimpleDateFormat("dd-MMM-yyyy");

        String loggedInDt = sdfValueDate.format(cal.getTime());

        ContentValues contentValues = new ContentValues();
        contentValues.put(MAX_TXN_ALLOWED_TIME, maxTxnAllowedTime);
        contentValues.put(REGION, region);
        contentValues.put(TXN_ALLOWED_TYPE, txnAllowedType);
        contentValues.put(AGENT_ID, agentId);
        contentValues.put(LOGGED_IN_DT, loggedInDt);
        contentValues.put(AGENT_NAME, agentName);

        if (db.insert(APP_PARAMETERS, null, contentValues) != -1) {
            return true;
        }
        else {
            System.out.println("else part started : ");
            return false;
        }
    }

    public boolean deleteParameterData(){
        open();
        // A null where clause removes every row in the table; delete reports the number of rows
        // removed.
        if (db.delete(APP_PARAMETERS, null, null) != -1) {
            System.out.println("deleteParameterData Table deleted : ");

            return true;
        }
        else {
            System.out.println("deleteParameterData Table not deleted : ");
            return false;
        }
    }

    public boolean deleteMasterData(){
        open();
        // A null where clause clears the whole customer master.
        if (db.delete(APP_AGENT_MASTER, null, null) != -1) {
            System.out.println("delete master data : ");

            return true;
        }
        else {
            System.out.println("delete master data not deleted : ");

            return false;
        }
    }

    /**
     * Removes transactions whose value date is three or more days before now. The cut-off keeps
     * the current time of day, and a stored date parses to midnight, so a date exactly three days
     * back is included and the day after it is kept.
     */
    public boolean deleteAppLocalData(){
        open();
        SimpleDateFormat sdfValueDate = new SimpleDateFormat("dd-MMM-yyyy");

        String valueDate="";
        Calendar cal = Calendar.getInstance();
        cal.setTime(cal.getTime());
        valueDate = sdfValueDate.format(cal.getTime());
        // Example: run on the 10th at 09:00, the cut-off is the 7th at 09:00, so rows valued on
        // the 7th or earlier are deleted and rows valued on the 8th stay.
        cal.add(Calendar.DATE, -3);
        valueDate = sdfValueDate.format(cal.getTime());
        System.out.println("deleteAppLocalData valueDate : " + valueDate);
        String[] valueDates = getValueDatesUpTo(cal);
        // One ? placeholder is built per collected date string, and rows must match one of those
        // exact strings to be deleted.
        if (db.delete(APP_AGENT_TRANS_DETAILS, VALUE_DATE + " IN (" + TextUtils.join(",", Collections.nCopies(valueDates.length, "?")) + ")", valueDates) != -1) {
            System.out.println("delete master data : ");
            return true;
        }
        else {
            System.out.println("delete master data not deleted : ");

            return false;
        }
    }

    /**
     * Marks every not-yet-uploaded transaction of the account as uploaded. It returns true when at
     * least one row changed, so a second call for the same account returns false because no 'N'
     * rows remain.
     */
    public boolean updateCBMSData(String acctNum) {
        System.out.println("updateCBMSData acctNum : " + acctNum);

        boolean flagStatus=false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(UPLOADED_TO_CBMS, "Y");

        int flagResult = db.update(APP_AGENT_TRANS_DETAILS, args, ACCOUNT_NO + " = ?" + " AND " + UPLOADED_TO_CBMS + " = 'N'", new String[]{acctNum.trim()});

        System.out.println("updateCBMSData flag status : " + flagResult);
        if (flagResult > 0) {
            flagStatus = true;
        }

        System.out.println("updateCBMSData flag status : " + flagStatus);
        return flagStatus;
    }

    /**
     * Display labels are mapped to the stored codes "Operative Account"→OA, "Deposit"→TD and
     * "Loan"→TL; any other value is used unchanged as the PRODUCT_TYPE filter.
     */
    public ArrayList getSelectSearchOption(String productType, String spinnerSearch, String autoTextViewSearch) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (productType != null && productType.length() > 0 && productType.equals("Operative Account")) {
            productType = "OA";
        }
        else if (productType != null && productType.length() > 0 && productType.equals("Deposit")) {
            productType = "TD";
        }
        else if (productType != null && productType.length() > 0 && productType.equals("Loan")) {
            productType = "TL";
        }

        System.out.println("productType : " + productType + " searchField : " + spinnerSearch + " searchText : " + autoTextViewSearch);
        Cursor cur = null;

        // The product type and the typed search text are bound as arguments
        if (spinnerSearch != null && spinnerSearch.length() > 0 && spinnerSearch.equals("Customer Id")) {
            // The search text is wrapped in % on both sides, so it matches anywhere in the chosen
            // column; for example "12" matches account "0012345".
            cur = db.rawQuery("SELECT ACCOUNT_NO,CUSTOMER_NAME,BALANCE FROM APP_AGENT_MASTER WHERE PRODUCT_TYPE = ?" + " AND " + CUST_ID + " like ?", new String[]{String.valueOf(productType), "%" + autoTextViewSearch + "%"});
        }
        else if (spinnerSearch != null && spinnerSearch.length() > 0 && spinnerSearch.equals("Customer Name")) {
            cur = db.rawQuery("SELECT ACCOUNT_NO,CUSTOMER_NAME,BALANCE FROM APP_AGENT_MASTER WHERE PRODUCT_TYPE = ?" + " AND " + CUSTOMER_NAME + " like ?", new String[]{String.valueOf(productType), "%" + autoTextViewSearch + "%"});
        }
        else if (spinnerSearch != null && spinnerSearch.length() > 0 && spinnerSearch.equals("Aadhar No")) {
            cur = db.rawQuery("SELECT ACCOUNT_NO,CUSTOMER_NAME,BALANCE FROM APP_AGENT_MASTER WHERE PRODUCT_TYPE = ?" + " AND " + AADHAR_NO + " like ?", new String[]{String.valueOf(productType), "%" + autoTextViewSearch + "%"});
        }
        else if (spinnerSearch != null && spinnerSearch.length() > 0 && spinnerSearch.equals("Pan No")) {
            cur = db.rawQuery("SELECT ACCOUNT_NO,CUSTOMER_NAME,BALANCE FROM APP_AGENT_MASTER WHERE PRODUCT_TYPE = ?" + " AND " + PAN_NO + " like ?", new String[]{String.valueOf(productType), "%" + autoTextViewSearch + "%"});
        }
        else if (spinnerSearch != null && spinnerSearch.length() > 0 && spinnerSearch.equals("Account No")) {
            cur = db.rawQuery("SELECT ACCOUNT_NO,CUSTOMER_NAME,BALANCE FROM APP_AGENT_MASTER WHERE PRODUCT_TYPE = ?" + " AND " + ACCOUNT_NO + " like ?", new String[]{String.valueOf(productType), "%" + autoTextViewSearch + "%"});
        }
        System.out.println("cursor : " + cur.getCount());

        ArrayList al1 = new ArrayList();


        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                // Each entry reads "account , name,balance", with a spaced separator first and a
                // bare comma second, so callers splitting on "," must trim the parts.
                String acDetails = cur.getString(0) + " , " + cur.getString(1) + "," + cur.getString(2);
                System.out.println("customerName : " + acDetails);
                al1.add(acDetails);

                System.out.println("row1 inside : " + al1);
            }

            System.out.println("row1 outside : " + al1);
            cur.close();
        }

        return al1;
    }

    /**
     * Returns the helper's cached writable database, opening it again if close() released it.
     */
    public void open() {
        db = this.getWritableDatabase();
    }

    /**
     * Closes the handle held in the field, so open() must have run first.
     */
    @Override
    public void close() {
        db.close();
    }

    /**
     * Builds one transaction row from the account's master data and the agent's cut-off hour,
     * stores it with STATUS CREATED and then closes the shared handle.
     */
    public boolean insertLocalData(String productType, String accountNo, String originalAmount, String confirmAmount, String txnType, String agentId) {
        System.out.println("productType : " + productType + "accountNo : " + accountNo + "amount : " + originalAmount + "confirmAmount : " + confirmAmount);
        open();

        if (productType != null && productType.length() > 0 && productType.equals("Operative Account")) {
            productType = "OA";
        }
        else if (productType != null && productType.length() > 0 && productType.equals("Deposit")) {
            productType = "TD";
        }
        else if (productType != null && productType.length() > 0 && productType.equals("Loan")) {
            productType = "TL";
        }

        String custId = "", agentCustId = "", branchId = "";

        // The first matching master row comes back as "custId , agentId , branchId". Splitting it
        // on "," keeps the spaces, as in "C1 " and " A9 ", and the parts are trimmed when stored.
        // If the account is not in the master, all three stay empty.
        ArrayList al = getSelectCustIdAgentCustId(accountNo);
        if (al != null && al.size() > 0) {
            CharSequence[] selectedAcDetails = (CharSequence[]) al.toArray(new CharSequence[al.size()]);
                System.out.println("selectedAcDetails : " + selectedAcDetails[0]);
                String[] selectedAcDetailsArr = ((String) selectedAcDetails[0]).split(",");
                System.out.println("First : " + selectedAcDetailsArr[0] + ", Second : " + selectedAcDetailsArr[1]);
                custId = selectedAcDetailsArr[0];
                // This is the master row's AGENT_ID; it becomes PERMANENT_AGENT_ID and is the key
                // used for the parameter lookup below.
                agentCustId = selectedAcDetailsArr[1];
                branchId = selectedAcDetailsArr[2];
        }

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfCreatedDate = new SimpleDateFormat("dd-MMM-yyyy");
        SimpleDateFormat sdfStatusDate = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

        String createdDate = sdfCreatedDate.format(cal.getTime());

        String statusDate = sdfStatusDate.format(cal.getTime());


        Calendar c = Calendar.getInstance();
        c.setTime(cal.getTime());
        // HOUR_OF_DAY gives 0–23, which is compared with the stored cut-off hour.
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        int seconds = c.get(Calendar.SECOND);

        System.out.println("hours : " + hours + "minutes : " + minutes + "seconds : " + seconds);

        System.out.println("createdDate : " + createdDate + "statusDate : " + statusDate);

        ContentValues contentValues = new ContentValues();
        contentValues.put(CUST_ID, custId.trim());
        contentValues.put(AGENT_ID, agentId.trim());
        contentValues.put(PRODUCT_TYPE, productType.trim());
        contentValues.put(ACCOUNT_NO, accountNo.trim());
        contentValues.put(AMOUNT, originalAmount.trim());
        // Both puts use the same key, so the later one wins and the stored amount is
        // confirmAmount.
        contentValues.put(AMOUNT, confirmAmount.trim());
        contentValues.put(TXN_TYPE, txnType.toUpperCase());

        contentValues.put(CREATED_DATE, createdDate);
        contentValues.put(STATUS_DATE, statusDate);
        contentValues.put(BRANCH_ID, branchId.trim());
        contentValues.put(PERMANENT_AGENT_ID, agentCustId.trim());


        SimpleDateFormat sdfValueDate = new SimpleDateFormat("dd-MMM-yyyy");

        String valueDate="";
        valueDate = sdfValueDate.format(cal.getTime());

        // Each parameter entry is "time,region,type,name", and only the first field is read here
        // as the cut-off hour. The default "0" skips the next-day shift when the agent has no
        // parameters.
        ArrayList alTime = getParameterList(agentCustId.trim());
        String maxTxnAllowedTime="0";
        if (alTime != null && alTime.size() > 0) {
            CharSequence[] selectedAcDetails = (CharSequence[]) alTime.toArray(new CharSequence[alTime.size()]);
            System.out.println("selectedAcDetails : " + selectedAcDetails[0]);
            String[] selectedAcDetailsArr = ((String) selectedAcDetails[0]).split(",");
            System.out.println("First : " + selectedAcDetailsArr[0] + ", Second : " + selectedAcDetailsArr[1]);
            maxTxnAllowedTime = selectedAcDetailsArr[0];
        }
        // Transactions at or after the cut-off hour are valued on the next day
        if ((Integer.parseInt(maxTxnAllowedTime.trim()) > 0) && (hours >= Integer.parseInt(maxTxnAllowedTime))) {
            // Example: with a cut-off of "17", a transaction at 17:05 gives 17 >= 17, so the value
            // date moves to tomorrow, while one at 16:59 keeps today. A cut-off that is not a
            // whole number makes parseInt throw NumberFormatException before the insert.
            cal.add(Calendar.DATE, 1);
            valueDate = sdfValueDate.format(cal.getTime());
        }

        contentValues.put(VALUE_DATE, valueDate);
        contentValues.put(STATUS, "CREATED");
        System.out.println("contentValues : " + contentValues);
        if (db.insert(APP_AGENT_TRANS_DETAILS, null, contentValues) != -1) {
            System.out.println("record inserted true : ");
            // The shared handle is closed on both paths, so later callers of db-field methods must
            // call open() again.
            close();
            return true;
        }
        else {
            System.out.println("record not inserted false : ");
            close();
            return false;
        }
    }

    /**
     * Returns one entry per master row with this account number, each formatted "custId , agentId
     * , branchId"; an empty list means the account is unknown.
     */
    public ArrayList getSelectCustIdAgentCustId(String acctNum) {
        SQLiteDatabase db = this.getWritableDatabase();

        System.out.println(" accountNo : " + acctNum.toString());

        Cursor cur = db.rawQuery("SELECT CUST_ID,AGENT_ID,BRANCH_ID FROM APP_AGENT_MASTER WHERE ACCOUNT_NO = ?", new String[]{acctNum.trim()});

        System.out.println("getSelectCustIdAgentCustId cursor : " + cur.getCount());

        ArrayList al1 = new ArrayList();


        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String acDetails = cur.getString(0) + " , " + cur.getString(1) + " , " + cur.getString(2);
                System.out.println("getSelectCustIdAgentCustId custId : " + acDetails);
                al1.add(acDetails);

                System.out.println("getSelectCustIdAgentCustId row1 inside : " + al1);
            }

            System.out.println("getSelectCustIdAgentCustId row1 outside : " + al1);
            cur.close();
        }

        return al1;
    }

    /**
     * Returns the rows still to upload: not uploaded, not soft-deleted, and valued on or before
     * today. Rows pushed to tomorrow by the cut-off hour are therefore held back until that day.
     */
    public ArrayList getSelectNotUploadedCBMSData(){
        open();

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String valueDate = sdf.format(cal.getTime());

        System.out.println("valueDate : " + valueDate);
        String[] valueDates = getValueDatesUpTo(cal);
        // Each result row becomes an 11-element list in SELECT order, from CUST_ID through
        // PERMANENT_AGENT_ID, with APP_ID at index 6.
        Cursor cur = db.rawQuery("SELECT CUST_ID,PRODUCT_TYPE,ACCOUNT_NO,AGENT_ID,AMOUNT,TXN_TYPE,APP_ID,CREATED_DATE,VALUE_DATE,BRANCH_ID,PERMANENT_AGENT_ID FROM " + APP_AGENT_TRANS_DETAILS + " WHERE " + UPLOADED_TO_CBMS + " = 'N'" + " AND " + VALUE_DATE + " IN (" + TextUtils.join(",", Collections.nCopies(valueDates.length, "?")) + ") AND " + STATUS + " != 'DELETED'", valueDates);

        System.out.println("cursor : " + cur.getCount());

        ArrayList al1 = new ArrayList();


        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                ArrayList insertedList = new ArrayList();
                insertedList.add(cur.getString(0));
                insertedList.add(cur.getString(1));
                insertedList.add(cur.getString(2));
                insertedList.add(cur.getString(3));
                insertedList.add(cur.getString(4));

                insertedList.add(cur.getString(5));
                insertedList.add(cur.getString(6));
                insertedList.add(cur.getString(7));
                insertedList.add(cur.getString(8));
                insertedList.add(cur.getString(9));
                insertedList.add(cur.getString(10));

                System.out.println("row1 inside : " + insertedList);
                al1.add(insertedList);
            }

            System.out.println("row1 outside : " + al1);
        }

        // Closes the shared handle that open() set at the start.
        close();
        return al1;
    }

    // VALUE_DATE is dd-MMM-yyyy text, which does not sort by date, so the stored days are parsed to pick those up to the given day
    private String[] getValueDatesUpTo(Calendar day) {
        // Reads through the db field, so callers must have called open(). A value that fails to
        // parse is logged and skipped, and a value equal to or earlier than day is kept.
        SimpleDateFormat sdfValueDate = new SimpleDateFormat("dd-MMM-yyyy");
        ArrayList<String> valueDates = new ArrayList<String>();
        Cursor cur = db.rawQuery("SELECT DISTINCT " + VALUE_DATE + " FROM " + APP_AGENT_TRANS_DETAILS, null);
        while (cur.moveToNext()) {
            try {
                if (!sdfValueDate.parse(cur.getString(0).trim()).after(day.getTime())) {
                    valueDates.add(cur.getString(0));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cur.close();
        return valueDates.toArray(new String[valueDates.size()]);
    }

    /**
     * Returns the BALANCE of the last master row for the account, or 0.0 when there is none; a
     * non-numeric balance makes parseDouble throw.
     */
    public double getAvailableBalance(String acctNum, String amount) {
        SQLiteDatabase db = this.getWritableDatabase();

        System.out.println(" accountNo : " + acctNum);

        Cursor cur = db.rawQuery("SELECT BALANCE FROM APP_AGENT_MASTER WHERE ACCOUNT_NO = ?", new String[]{acctNum.trim()});

        System.out.println("getSelectCustIdAgentCustId cursor : " + cur.getCount());

        double balance=0.0;

        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String availBalance = cur.getString(0);
                balance = Double.parseDouble(availBalance);

                System.out.println("getSelectCustIdAgentCustId row1 inside : " + availBalance);
            }

            System.out.println("getSelectCustIdAgentCustId row1 outside : " + balance);
        }

        return balance;
    }

    /**
     * Each parameter row is joined as "time,region,type,name" after trimming, so a null column
     * throws NullPointerException; insertLocalData reads index 0 as the cut-off hour.
     */
    public ArrayList getParameterList(String agentId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList al1 = new ArrayList();
        Cursor cur = db.rawQuery("SELECT MAX_TXN_ALLOWED_TIME,REGION,TXN_ALLOWED_TYPE,AGENT_NAME FROM APP_PARAMETERS WHERE AGENT_ID = ?", new String[]{agentId.trim()});

        System.out.println("getSelectCustIdAgentCustId cursor : " + cur.getCount());


        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String maxTxnAllowedTime = cur.getString(0);
                String region = cur.getString(1);
                String txnAllowedType = cur.getString(2);
                String agentName = cur.getString(3);
                String parameters = maxTxnAllowedTime.trim() + "," + region.trim() + "," + txnAllowedType.trim() + "," +  agentName.trim();
                System.out.println("getSelectCustIdAgentCustId custId : " + parameters);
                al1.add(parameters);
            }

            System.out.println("getParameterList parameterList : " + al1);
            cur.close();
        }

        return al1;
    }

    /**
     * A non-empty result means insertParameters already ran today for this agent, since it matches
     * on today's dd-MMM-yyyy stamp.
     */
    public ArrayList getTodaysLoggedInStatus(String agentId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList al1 = new ArrayList();

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdfLoggedInDt = new SimpleDateFormat("dd-MMM-yyyy");

        String loggedInDt = sdfLoggedInDt.format(cal.getTime());

        System.out.println(" accountNo : " + agentId + " loggedInDt : " + loggedInDt);

        Cursor cur = db.rawQuery("SELECT LOGGED_IN_DT,AGENT_NAME FROM APP_PARAMETERS WHERE AGENT_ID = ? AND LOGGED_IN_DT = ?", new String[]{agentId.trim(), loggedInDt.trim()});

        System.out.println("getSelectCustIdAgentCustId cursor : " + cur.getCount());


        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String todaysLoggedStatus = cur.getString(0);
                System.out.println("getSelectCustIdAgentCustId custId : " + todaysLoggedStatus);
                al1.add(todaysLoggedStatus);
            }

            System.out.println("getParameterList parameterList : " + al1);

        }

        return al1;
    }

    /**
     * field is an APP_ID. The query joins transactions to the master on account number and keeps
     * only today's rows of the product type that are neither deleted nor uploaded.
     */
    public ArrayList getInsertedRecordList(String field, String productType) {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList al1 = new ArrayList();
        System.out.println(" accountNo : " + field);

        if (productType != null && productType.length() > 0 && productType.equals("Operative Account")) {
            productType = "OA";
        }
        else if (productType != null && productType.length() > 0 && productType.equals("Deposit")) {
            productType = "TD";
        }
        else if (productType != null && productType.length() > 0 && productType.equals("Loan")) {
            productType = "TL";
        }

        // Each row becomes a 7-element list: customer id, name, account, amount, type, APP_ID and
        // master balance.
        Cursor cur = db.rawQuery("SELECT " + "AATD."+CUST_ID + ","+"APM."+CUSTOMER_NAME + "," +"AATD." + ACCOUNT_NO + "," + AMOUNT + "," + TXN_TYPE + "," + APP_ID + "," + "APM."+BALANCE + " FROM " + APP_AGENT_TRANS_DETAILS + " AATD, " + APP_AGENT_MASTER + " APM WHERE " + "AATD."+ACCOUNT_NO + " = " + "APM."+ACCOUNT_NO + " AND " + APP_ID + " = ? AND " + CREATED_DATE + " = ? AND " + "APM."+PRODUCT_TYPE + " = ? AND " + STATUS + " != 'DELETED' AND " + UPLOADED_TO_CBMS + " = 'N'", new String[]{field.trim(), getCurrentDate().trim(), productType.trim()});

        System.out.println("getSelectCustIdAgentCustId cursor : " + cur.getCount());


        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                ArrayList insertedList = new ArrayList();

                cur.moveToPosition(i);
                insertedList.add(cur.getString(0));
                insertedList.add(cur.getString(1));
                insertedList.add(cur.getString(2));
                insertedList.add(cur.getString(3));
                insertedList.add(cur.getString(4));
                insertedList.add(cur.getString(5));
                insertedList.add(cur.getString(6));

                System.out.println("getSelectCustIdAgentCustId custId : " + insertedList);
                al1.add(insertedList);
            }

            System.out.println("getParameterList parameterList : " + al1);

        }

        return al1;
    }

    /**
     * Returns the largest APP_ID created today as text. MAX over no rows yields one NULL row,
     * which the isNull check turns into the default "1". AUTOINCREMENT keys keep rising across
     * days, so the value is a row key, not a daily count.
     */
    public String getAppId() {
        SQLiteDatabase db = this.getWritableDatabase();
        String maxTransAppId = "1";

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdfAppId = new SimpleDateFormat("dd-MMM-yyyy");

        String loggedInDt = sdfAppId.format(cal.getTime());

        System.out.println(" loggedInDt : " + loggedInDt);

        Cursor cur = db.rawQuery("SELECT MAX(APP_ID) APP_ID FROM " + APP_AGENT_TRANS_DETAILS + " WHERE " + CREATED_DATE + " = " + "'" + loggedInDt.trim() + "'", null);

        System.out.println("getSelectCustIdAgentCustId cursor : " + cur.getCount());
        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                if (!cur.isNull(0)) {
                    maxTransAppId = cur.getString(0);
                }
            }

            System.out.println("maxTransAppId : " + maxTransAppId);

        }

        return maxTransAppId;
    }

    /**
     * Changes only today's not-uploaded row with this account and APP_ID, and sets STATUS to
     * MODIFIED. It returns true only when exactly one row changed.
     */
    public boolean updateModifiedAcct(String acctNum, String appId, String amount) {
        System.out.println("updateModifiedAcct acctNum : " + acctNum + " amount : " + amount + " appId : " + appId);

        boolean flagStatus=false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(AMOUNT, amount);
        args.put(STATUS, "MODIFIED");

        int flagResult = db.update(APP_AGENT_TRANS_DETAILS, args, ACCOUNT_NO + " = ?" + " AND " + APP_ID + " = ? AND " + CREATED_DATE + " = ?" + " AND " + UPLOADED_TO_CBMS + " = 'N'", new String[]{acctNum.trim(), appId.trim(), getCurrentDate().trim()});

        System.out.println("updateModifiedAcct flag status : " + flagResult);
        if (flagResult == 1) {
            flagStatus = true;
        }

        System.out.println("updateModifiedAcct flag status : " + flagStatus);
        return flagStatus;
    }

    /**
     * Soft delete: the row stays, but with STATUS DELETED the list, report and upload queries skip
     * it. deleteAppLocalData later removes it by value date like any other row.
     */
    public boolean deleteModifiedAcct(String acctNum, String appId) {
        System.out.println("deleteModifiedAcct acctNum : " + acctNum + " appId : " + appId);

        boolean flagStatus=false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(STATUS, "DELETED");

        int flagResult = db.update(APP_AGENT_TRANS_DETAILS, args, ACCOUNT_NO + " = ?" + " AND " + APP_ID + " = ? AND " + CREATED_DATE + " = ?" + " AND " + UPLOADED_TO_CBMS + " = 'N'", new String[]{acctNum.trim(), appId.trim(), getCurrentDate().trim()});

        System.out.println("deleteModifiedAcct flag status : " + flagResult);
        if (flagResult == 1) {
            flagStatus = true;
        }

        System.out.println("deleteModifiedAcct flag status : " + flagStatus);
        return flagStatus;
    }

    /**
     * Produces the same dd-MMM-yyyy text that insertLocalData stores, which the same-day equality
     * filters depend on. Month names come from the default locale, so the writer and reader must
     * share it.
     */
    public String getCurrentDate() {
        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdfCreatedDate = new SimpleDateFormat("dd-MMM-yyyy");

        String loggedInDt = sdfCreatedDate.format(cal.getTime());

        return loggedInDt;
    }

    public ArrayList getInsertedRecordListForReport() {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList al1 = new ArrayList();

        System.out.println("getInsertedRecordListForReport cursor : ");
        // Lists today's non-deleted transactions joined to the master, whether uploaded or not.
        Cursor cur = db.rawQuery("SELECT " + "APM."+CUSTOMER_NAME + "," +"AATD."+ ACCOUNT_NO + "," + AMOUNT + "," + TXN_TYPE + "," + APP_ID + " FROM " + APP_AGENT_TRANS_DETAILS + " AATD, "  + APP_AGENT_MASTER + " APM" +" WHERE " + "AATD."+ACCOUNT_NO + " = " + "APM."+ACCOUNT_NO + " AND " +  CREATED_DATE + " = " + "'" + getCurrentDate().trim() + "' AND " + STATUS + " != 'DELETED'" , null);

        System.out.println("getInsertedRecordListForReport cursor : " + cur.getCount());


        if (cur != null) {
            cur.moveToFirst();

            double balance=0.0;
            for (int i = 0; i < cur.getCount(); i++) {
                ArrayList insertedList = new ArrayList();

                cur.moveToPosition(i);
                insertedList.add(cur.getString(0));
                insertedList.add(cur.getString(1));
                insertedList.add(cur.getString(2));
                // Only the exact text "CREDIT" is shown as CR; anything else, null included, is
                // shown as DR.
                if (cur.getString(3)!=null && cur.getString(3).equals("CREDIT")) {
                    insertedList.add("CR");
                }else {
                    insertedList.add("DR");
                }
                insertedList.add(cur.getString(4));
                // The total adds every amount regardless of CR or DR. For example, 100 CREDIT and
                // 50 DEBIT give a total of "150.0", and a non-numeric amount makes parseDouble
                // throw.
                balance = balance + Double.parseDouble(cur.getString(2));
                System.out.println("getInsertedRecordListForReport custId : " + insertedList);
                al1.add(insertedList);
                // Append a total row after the last record
                if ((i+1) == cur.getCount()) {
                    // The total row is appended only after a last record exists, so an empty day
                    // returns an empty list with no total.
                    ArrayList finalList = new ArrayList();
                    finalList.add("");
                    finalList.add("Total");
                    finalList.add(String.valueOf(balance));
                    finalList.add("");
                    finalList.add("");
                    al1.add(finalList);
                }
            }

            System.out.println("getInsertedRecordListForReport parameterList : " + al1);

        }

        return al1;
    }
    /**
     * True when the account has any non-deleted transaction created today; existingAcctNum is only
     * logged.
     */
    public boolean getTodayAccountExistorNot(String acctNum) {
        SQLiteDatabase db = this.getWritableDatabase();

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat sdfLoggedInDt = new SimpleDateFormat("dd-MMM-yyyy");

        String loggedInDt = sdfLoggedInDt.format(cal.getTime());

        System.out.println(" loggedInDt : " + loggedInDt);

        Cursor cur = db.rawQuery("SELECT " + ACCOUNT_NO + " FROM " + APP_AGENT_TRANS_DETAILS + " WHERE " + ACCOUNT_NO + " = ? AND " + CREATED_DATE + " = ? AND " + STATUS + " != 'DELETED'" , new String[]{acctNum.trim(), getCurrentDate().trim()});

        System.out.println("getSelectCustIdAgentCustId cursor : " + cur.getCount());
        String existingAcctNum = "1";
        boolean accountExistorNot=false;
        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                existingAcctNum = cur.getString(0);
                accountExistorNot = true;
            }

            System.out.println("existingAcctNum : " + existingAcctNum);

        }

        return accountExistorNot;
    }

    /**
     * The parameters arrive as account number then bank number, the reverse of the order they are
     * put. Each call adds another QR_MASTER row.
     */
    public boolean insertQRParameters(String qrActNum, String qrBankNo, String selectedStore) {
        System.out.println(" actNum : " + qrActNum + " bankId : " + qrBankNo);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(QR_BANK_NO, qrBankNo);
        contentValues.put(QR_ACT_NUM, qrActNum);
        contentValues.put(SELECTED_STORE, selectedStore);

        if (db.insert(QR_MASTER, null, contentValues) != -1) {
            return true;
        }
        else {
            System.out.println("else part started : ");
            return false;
        }
    }

    /**
     * True as soon as QR_MASTER holds any row.
     */
    public boolean getQRCode() {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cur = db.rawQuery("SELECT * FROM " + QR_MASTER, null);
        System.out.println("getQRCode cursor : " + cur.getCount());
        boolean qrCodeFlag=false;
        if (cur != null && cur.getCount() > 0) {
            qrCodeFlag=true;
        }
        System.out.println("qrCodeFlag : " + qrCodeFlag);
        return qrCodeFlag;
    }

    public ArrayList getQRBankCode() {
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList al1 = new ArrayList();
        Cursor cur = db.rawQuery("SELECT QR_BANK_NO,QR_ACT_NUM,ONE_TIME_RESET_FLAG,SELECTED_STORE FROM QR_MASTER", null);
        System.out.println("getQRCode cursor : " + cur.getCount());

        if (cur != null) {
            cur.moveToFirst();

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                String qrBankNo = cur.getString(0);
                String qrActNum = cur.getString(1);
                String oneTimeResetFlag = cur.getString(2);
                String selectedStore = cur.getString(3);
                // The flag and store are concatenated without trim, so an unset flag appears as
                // the text "null" in the entry.
                String parameters = qrBankNo.trim() + "," + qrActNum.trim() + "," + oneTimeResetFlag + "," + selectedStore;
                System.out.println("getQRBankCode : " + parameters);
                al1.add(parameters);
            }
        }
        System.out.println("parameterList : " + al1);
        return al1;
    }

    /**
     * Returns true only when exactly one row matched; if insertQRParameters stored the same pair
     * twice, both rows get 'Y' and the count of 2 returns false.
     */
    public boolean updateOneTimeOTPReset(String qrActNum, String qrBankNo) {
        System.out.println("updateOneTimeOTPReset qrBankNo : " + qrBankNo + " qrActNum : " + qrActNum);

        boolean flagStatus=false;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(ONE_TIME_RESET_FLAG, "Y");

        int flagResult = db.update(QR_MASTER, args, QR_BANK_NO + " = ?" + " AND " + QR_ACT_NUM + " = ?", new String[]{qrBankNo.trim(), qrActNum.trim()});

        System.out.println("updateModifiedAcct flag status : " + flagResult);
        if (flagResult == 1) {
            flagStatus = true;
        }

        System.out.println("updateModifiedAcct flag status : " + flagStatus);
        return flagStatus;
    }
}
