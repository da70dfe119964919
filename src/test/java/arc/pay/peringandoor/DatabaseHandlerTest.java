/*
 * Robolectric tests of DatabaseHandler. @Before opens a handler and inserts two customer master
 * records for agent AG1. The tests cover searching master data, agent parameters and the login
 * day, value dates chosen from the cut-off hour, the day's report totals, the not-uploaded list,
 * removal of rows valued on a past day, and the device registration record. Helpers rewrite and
 * read VALUE_DATE with plain SQL to set up days the handler would not choose itself.
 */
package arc.pay.peringandoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private DatabaseHandler db;

    @Before
    public void openWithMasterData() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Later assertions rely on these values: 5330010000001 for C1 with balance 2500.50, and
        // 5330010000002 for C2 with balance 9000.
        assertTrue(db.insertData("C1", "Anil Kumar", "5330010000001", "OA", "P7", "1111", "AAAPA1111A", 0, "2500.50", "B1", "AG1"));
        assertTrue(db.insertData("C2", "Beena Thomas", "5330010000002", "TD", "P7", "2222", "BBBPB2222B", 0, "9000", "B1", "AG1"));
    }

    /**
     * A day relative to now in dd-MMM-yyyy, the form in which the tests expect VALUE_DATE;
     * today(1) is tomorrow.
     */
    private static String today(int addDays) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, addDays);
        return new SimpleDateFormat("dd-MMM-yyyy").format(cal.getTime());
    }

    /** A local transaction of the second account valued on the given day; returns its APP_ID. */
    private String valuedOn(String day) {
        db.insertLocalData("Deposit", "5330010000002", "40", "40", "debit", "AG1");
        // The tests treat getAppId, called right after an insert, as the APP_ID of that row.
        String appId = db.getAppId();
        // Overwrites the value date the handler chose, so a test can place a row on any day.
        db.getWritableDatabase().execSQL("UPDATE APP_AGENT_TRANS_DETAILS SET VALUE_DATE = ? WHERE APP_ID = ?", new Object[]{day, appId});
        return appId;
    }

    private String valueDate(String appId) {
        Cursor cur = db.getReadableDatabase().rawQuery("SELECT VALUE_DATE FROM APP_AGENT_TRANS_DETAILS WHERE APP_ID = ?", new String[]{appId});
        // Reads the first row only; APP_ID is expected to match a single row.
        cur.moveToFirst();
        return cur.getString(0);
    }

    @Test
    public void customerRecordsStayInTheAppsOwnStorageAndOutOfTheLog() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures everything printed during one insert so the log can be searched afterwards.
        System.setOut(new PrintStream(log, true));
        try {
            db.insertData("C3", "Chandran Nair", "6920030000001", "OA", "P7", "3333", "CCCPC3333C", 0, "777.25", "B1", "AG1");
        } finally {
            // Restored in finally so later tests print normally even if the insert throws.
            System.setOut(out);
        }
        // None of the sixth argument, the prefix of the seventh, or the balance may appear in the
        // output. The database file must also lie outside the app's external files directory.
        assertFalse(log.toString(), log.toString().contains("3333") || log.toString().contains("CCCPC") || log.toString().contains("777.25"));
        String external = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath();
        assertFalse(db.getReadableDatabase().getPath().startsWith(external));
    }

    @Test
    public void masterDataIsFoundByEachSearchField() {
        // The assertions show that a type name picks which master rows are searched, and that a
        // partial value matches. "anil" finds "Anil Kumar" whatever the case, and "BBBPB" finds
        // the full value. Results read "number , name,balance".
        assertEquals("[5330010000001 , Anil Kumar,2500.50]", db.getSelectSearchOption("Operative Account", "Customer Name", "anil").toString());
        assertEquals("[5330010000002 , Beena Thomas,9000]", db.getSelectSearchOption("Deposit", "Pan No", "BBBPB").toString());
        // "533" begins both account numbers, yet "Loan" finds neither, so the type filter applies
        // as well as the text.
        assertEquals("[]", db.getSelectSearchOption("Loan", "Account No", "533").toString());
        assertEquals("[C1 , AG1 , B1]", db.getSelectCustIdAgentCustId("5330010000001").toString());
        assertEquals(2500.50, db.getAvailableBalance("5330010000001", "0"), 0.001);
        assertTrue(db.deleteMasterData());
        // After deleteMasterData, even an exact customer id finds nothing.
        assertEquals("[]", db.getSelectSearchOption("Deposit", "Customer Id", "C2").toString());
    }

    @Test
    public void parametersAreKeptPerAgentWithTheLoginDay() {
        assertTrue(db.insertParameters("North", "18", "BOTH", "AG1", "Ravi"));
        // The list reads cut-off, region, mode and name, which is the second, first, third and
        // fifth arguments in that order. Storing the parameters also records today as the agent's
        // login day.
        assertEquals("[18,North,BOTH,Ravi]", db.getParameterList("AG1").toString());
        assertEquals("[" + today(0) + "]", db.getTodaysLoggedInStatus("AG1").toString());
        // Parameters are kept per agent, so AG2 sees none.
        assertEquals("[]", db.getParameterList("AG2").toString());
        assertTrue(db.deleteParameterData());
        assertEquals("[]", db.getParameterList("AG1").toString());
    }

    @Test
    public void localTransactionsAreValuedByTheCutOffHour() {
        // a second savings account of the same customer does not double the record
        db.insertData("C1", "Anil Kumar", "5330010000009", "OA", "P7", "1111", "AAAPA1111A", 0, "75", "B1", "AG1");
        // Hour 0 to 23, used to choose a cut-off on either side of now.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // a cut-off after this hour values the transaction today
        db.insertParameters("North", String.valueOf(hour + 1), "BOTH", "AG1", "Ravi");
        assertTrue(db.insertLocalData("Operative Account", "5330010000001", "100", "150", "credit", "AG1"));
        String appId = db.getAppId();
        assertEquals(today(0), valueDate(appId));
        // The row holds customer id, name, account, amount, type in upper case, APP_ID, and the
        // master balance 2500.50.
        assertEquals("[[C1, Anil Kumar, 5330010000001, 150, CREDIT, " + appId + ", 2500.50]]",
                db.getInsertedRecordList(appId, "Operative Account").toString());
        // Skipped during hour 0, where the cut-off would have to be 0.
        if (hour > 0) {
            // at or after the cut-off the value date is the next day
            db.deleteParameterData();
            db.insertParameters("North", String.valueOf(hour), "BOTH", "AG1", "Ravi");
            db.insertLocalData("Operative Account", "5330010000001", "5", "5", "debit", "AG1");
            assertEquals(today(1), valueDate(db.getAppId()));
        }
    }

    @Test
    public void theDaysReportTotalsWhatIsNotDeleted() {
        // On an empty table getAppId already returns "1".
        assertEquals("1", db.getAppId());
        db.insertLocalData("Operative Account", "5330010000001", "100", "100", "credit", "AG1");
        String first = db.getAppId();
        db.insertLocalData("Deposit", "5330010000002", "40", "40", "debit", "AG1");
        // True while the account has a row for today; false once deleteModifiedAcct removes it.
        assertTrue(db.getTodayAccountExistorNot("5330010000002"));
        // Changes the amount of the first row from 100 to 120.
        assertTrue(db.updateModifiedAcct("5330010000001", first, "120"));
        ArrayList report = db.getInsertedRecordListForReport();
        // credit shows as CR and debit as DR. The closing total row adds amounts without sign: 120
        // + 40 = 160.0.
        assertEquals("[[Anil Kumar, 5330010000001, 120, CR, " + first + "], [Beena Thomas, 5330010000002, 40, DR, " + db.getAppId()
                + "], [, Total, 160.0, , ]]", report.toString());
        assertTrue(db.deleteModifiedAcct("5330010000002", db.getAppId()));
        assertFalse(db.getTodayAccountExistorNot("5330010000002"));
        // After the deposit row is deleted the total falls to 120.0.
        assertEquals("[[Anil Kumar, 5330010000001, 120, CR, " + first + "], [, Total, 120.0, , ]]", db.getInsertedRecordListForReport().toString());
    }

    @Test
    public void uploadedTransactionsLeaveTheCbmsList() {
        db.insertLocalData("Operative Account", "5330010000001", "100", "100", "credit", "AG1");
        db.insertLocalData("Deposit", "5330010000002", "40", "40", "debit", "AG1");
        // Both local rows start as not uploaded.
        assertEquals(2, db.getSelectNotUploadedCBMSData().size());
        // Marks rows by account number, so only the other account's row stays listed; element 2 of
        // a row is its account number.
        assertTrue(db.updateCBMSData("5330010000001"));
        ArrayList left = db.getSelectNotUploadedCBMSData();
        assertEquals(1, left.size());
        assertEquals("5330010000002", ((ArrayList) left.get(0)).get(2));
    }

    @Test
    public void valueDatesAreComparedAsDays() {
        // dd-MMM-yyyy text: a day early in a later month reads as smaller than one late in an earlier month
        Calendar old = Calendar.getInstance();
        old.add(Calendar.YEAR, -1);
        old.set(Calendar.DAY_OF_MONTH, 28);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MONTH, 2);
        later.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String due = valuedOn(sdf.format(old.getTime()));
        String current = valuedOn(today(0));
        String future = valuedOn(sdf.format(later.getTime()));
        // Rows valued on past days and today are listed, and the future row is not.
        assertEquals("[" + due + ", " + current + "]", appIds(db.getSelectNotUploadedCBMSData()));
        // Only the row valued on a past day is deleted. Today's row and the future row keep their
        // value dates.
        assertTrue(db.deleteAppLocalData());
        assertEquals("[" + current + "]", appIds(db.getSelectNotUploadedCBMSData()));
        assertEquals(today(0), valueDate(current));
        assertEquals(sdf.format(later.getTime()), valueDate(future));
    }

    /**
     * Element 6 of each not-uploaded row is its APP_ID.
     */
    private static String appIds(ArrayList rows) {
        ArrayList ids = new ArrayList();
        for (Object row : rows) {
            ids.add(((ArrayList) row).get(6));
        }
        return ids.toString();
    }

    @Test
    public void theDeviceRegistrationIsStoredAndMarkedReset() {
        // false before any registration and true after one. getQRBankCode reads bank, account,
        // flag and store. The flag is null until updateOneTimeOTPReset sets "Y", the same order in
        // which ResetOTPActivity calls them.
        assertFalse(db.getQRCode());
        assertTrue(db.insertQRParameters("5330010000001", "533", "STORE01"));
        assertTrue(db.getQRCode());
        assertEquals("[533,5330010000001,null,STORE01]", db.getQRBankCode().toString());
        assertTrue(db.updateOneTimeOTPReset("5330010000001", "533"));
        assertEquals("[533,5330010000001,Y,STORE01]", db.getQRBankCode().toString());
    }
}
