package arc.pay.peringandoor;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends ScreenTestBase {

    private BalanceActivity accounts(IndexActivity home) throws Exception {
        home.myAccounts.performClick();
        return follow(BalanceActivity.class);
    }

    private static ListView rows(BalanceActivity balance) {
        return (ListView) balance.findViewById(R.id.AccountNo);
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void homeReachesAccountsTransfersAndSettings() throws Exception {
        IndexActivity home = registerWithMpin("4321");
        Intent homeIntent = home.getIntent();
        home.myAccounts.performClick();
        Intent accounts = started(BalanceActivity.class);
        assertEquals("[[[\"5330010000001\",\"25000.00\",\"OA\"], [\"5330010000002\",\"100000.00\",\"TD\"], "
                + "[\"5330010000003\",\"50000.00\",\"TL\"]]]", accounts.getSerializableExtra("listData").toString());
        assertEquals("Anil Kumar", accounts.getStringExtra("UserName"));
        Robolectric.buildActivity(IndexActivity.class, homeIntent).setup().get().fundTransfer.performClick();
        assertEquals("", started(FTIndexActivity.class).getStringExtra("custId"));
        Robolectric.buildActivity(IndexActivity.class, homeIntent).setup().get().settings.performClick();
        assertEquals(ACCOUNT, started(SettingsIndexActivity.class).getStringExtra("actNum"));
    }

    @Test
    public void balancesListEachAccountUnderItsHeaderInAlternateColours() throws Exception {
        ListView list = rows(accounts(registerWithMpin("4321")));
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i).toString());
        }
        assertEquals("[Account Details : 1, Account No : 5330010000001 ,\n Balance : 25000.00, "
                + "Account Details : 2, Account No : 5330010000002 ,\n Balance : 100000.00, "
                + "Account Details : 3, Account No : 5330010000003 ,\n Balance : 50000.00]", shown.toString());
        assertEquals(0xFFEEE8AA, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
        assertEquals(0xFFF0E68C, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());
    }

    @Test
    public void tappingABalanceRowOpensTheStatementOrTheDetails() throws Exception {
        BalanceActivity balance = accounts(registerWithMpin("4321"));
        ListView list = rows(balance);
        assertEquals("Further details please select Account No...", toastAfter(() -> tap(list, 0)));
        assertEquals("Do you want to view detailed transaction ?", alertAfter(() -> tap(list, 1)));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Account No : 5330010000001 ,\n Balance : 25000.00", started(StatementActivity.class).getStringExtra("AccountNo"));
        alertAfter(() -> tap(list, 1));
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        started(TransactionDetailsActivity.class);
        tap(list, 3);
        assertEquals("Account No : 5330010000002 ,\n Balance : 100000.00", started(TransactionDetailsActivity.class).getStringExtra("AccountNo"));
        balance.backButton.performClick();
        started(IndexActivity.class);
        balance.homeButton.performClick();
        assertEquals("C1001", started(IndexActivity.class).getStringExtra("customerId"));
    }

    @Test
    public void theStatementListsTheTransfersOfTheAccount() throws Exception {
        IndexActivity home = registerWithMpin("4321");
        enterTransfer(home, "2970020000001", "500", "rent").confirmButton.performClick();
        started(FTOwnBranchSuccessActivity.class);
        BalanceActivity balance = accounts(home);
        tap(rows(balance), 1);
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StatementActivity statement = follow(StatementActivity.class);
        ListView list = (ListView) statement.findViewById(R.id.statementList);
        String row = waitFor("the statement", () -> list.getAdapter() == null ? null : list.getAdapter().getItem(0)).toString();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TXN000001\nDR Rs. 500.00 to 2970020000001\nrent", row.substring(row.indexOf("  ") + 2));
        statement.backButton.performClick();
        assertEquals(balance.getIntent().getSerializableExtra("listData"), started(BalanceActivity.class).getSerializableExtra("listData"));
    }

    @Test
    public void accountDetailsShowTheChosenAccount() throws Exception {
        BalanceActivity balance = accounts(registerWithMpin("4321"));
        tap(rows(balance), 5);
        TransactionDetailsActivity details = follow(TransactionDetailsActivity.class);
        assertEquals("Account No : 5330010000003", details.accountNumber.getText().toString());
        assertEquals("Product Type : TL", details.productType.getText().toString());
        assertEquals("Balance : Rs. 50000.00", details.accountBalance.getText().toString());
        details.backButton.performClick();
        started(BalanceActivity.class);
    }

    @Test
    public void logoutClosesTheBalanceScreen() throws Exception {
        BalanceActivity balance = accounts(registerWithMpin("4321"));
        logOutOf(balance, balance.LogoutButton);
    }

    @Test
    public void settingsSaysComingSoonAndItsLogoutGoesHome() throws Exception {
        IndexActivity home = registerWithMpin("4321");
        home.settings.performClick();
        SettingsIndexActivity settings = follow(SettingsIndexActivity.class);
        assertEquals("Coming Soon", alertAfter(settings.back::performClick));
        assertEquals("Coming Soon", alertAfter(settings.home::performClick));
        settings.logout.performClick();
        assertEquals(ACCOUNT, started(IndexActivity.class).getStringExtra("actNum"));
    }
}
