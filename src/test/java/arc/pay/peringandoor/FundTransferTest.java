/*
 * Robolectric screen tests of the own-branch fund transfer path, building on ScreenTestBase and
 * its bank, whose balances are checked. They go from IndexActivity's transfer button through the
 * transfer menu, entry, confirmation and receipt screens, checking what each screen shows and
 * where its buttons lead. They also check that balances change only when a transfer is confirmed
 * and accepted, and that every transfer screen offers logout.
 */
package arc.pay.peringandoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FundTransferTest extends ScreenTestBase {

    @Test
    public void theTransferMenuOpensOwnBankTransferAndGoesHome() throws Exception {
        // Every test begins from the home screen reached by registering with MPIN "4321".
        IndexActivity home = registerWithMpin("4321");
        home.fundTransfer.performClick();
        Intent menuIntent = started(FTIndexActivity.class);
        // The menu is built from the intent the home button started, so it carries the home
        // screen's extras.
        FTIndexActivity menu = Robolectric.buildActivity(FTIndexActivity.class, menuIntent).setup().get();
        // Two of the three transfer choices only show "Coming Soon".
        assertEquals("Coming Soon", alertAfter(menu.betweenBrAct::performClick));
        assertEquals("Coming Soon", alertAfter(menu.betweenOtherBankAct::performClick));
        menu.betweenAct.performClick();
        // The own-branch entry screen receives the registered ACCOUNT as actNum.
        assertEquals(ACCOUNT, started(FTOwnBranchActivity.class).getStringExtra("actNum"));
        menu.backButton.performClick();
        // Back and home both lead to IndexActivity, and back carries customerId "C1001".
        assertEquals("C1001", started(IndexActivity.class).getStringExtra("customerId"));
        menu.homeButton.performClick();
        started(IndexActivity.class);
    }

    @Test
    public void theServerNamesBothSidesOfAnEnteredTransfer() throws Exception {
        FTOwnBranchConfirmActivity confirm = enterTransfer(registerWithMpin("4321"), "2970020000001", "500", "rent");
        // The confirmation screen shows names supplied by the server for both accounts, not text
        // typed by the user.
        assertEquals(ACCOUNT, confirm.debitActNumView.getText().toString());
        assertEquals("Anil Kumar", confirm.debitCustNameView.getText().toString());
        assertEquals("2970020000001", confirm.payeeAccountView.getText().toString());
        assertEquals("Beena Thomas", confirm.creditCustNameView.getText().toString());
        assertEquals("Rs. 500", confirm.txnAmount.getText().toString());
        assertEquals("rent", confirm.remarks.getText().toString());
    }

    @Test
    public void theTransferEntryRefusesMissingWrongOrUnknownFields() throws Exception {
        FTOwnBranchActivity screen = transferScreen(registerWithMpin("4321"));
        // The checks run in a fixed order: empty account, then length ("29700200000" has 11
        // digits, not 13), then amount, then remarks. Only then is the account looked up, and an
        // unknown account such as "2970020000009" is refused last.
        assertEquals("Beneficiary A/C No should not be empty!!!", alertAfter(screen.insertButton::performClick));
        screen.beneficiaryAcNo.setText("29700200000");
        assertEquals("Beneficiary A/C No should be 13 digit !!!", alertAfter(screen.insertButton::performClick));
        screen.beneficiaryAcNo.setText("2970020000009");
        assertEquals("Amount should not be empty!!!", alertAfter(screen.insertButton::performClick));
        screen.amount.setText("500");
        assertEquals("Remarks should not be empty!!!", alertAfter(screen.insertButton::performClick));
        screen.remarks.setText("rent");
        assertEquals("Invalid Act Number,Please enter proper account no..,", alertAfter(screen.insertButton::performClick));
    }

    @Test
    public void confirmingMovesTheMoneyAndShowsTheReceipt() throws Exception {
        enterTransfer(registerWithMpin("4321"), "2970020000001", "500", "rent").confirmButton.performClick();
        FTOwnBranchSuccessActivity receipt = follow(FTOwnBranchSuccessActivity.class);
        // ACCOUNT starts at 25000.00, so 25000.00 − 500 = 24500.00. The payee ends at 8500.00,
        // which means it started at 8000.00.
        assertEquals(new BigDecimal("24500.00"), bank.balanceOf(ACCOUNT));
        assertEquals(new BigDecimal("8500.00"), bank.balanceOf("2970020000001"));
        // The first transfer in a test receives id TXN000001. The date begins with today in
        // dd-MM-yyyy form.
        assertEquals("TXN000001", receipt.transId.getText().toString());
        assertTrue(receipt.transDate.getText().toString().startsWith(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
        assertEquals("Anil Kumar", receipt.debitCustName.getText().toString());
        assertEquals("Beena Thomas", receipt.creditCustName.getText().toString());
        assertEquals("Rs. 500", receipt.txnAmount.getText().toString());
        receipt.backButton.performClick();
        // Back from the receipt reopens the entry screen for the same debit account.
        assertEquals(ACCOUNT, follow(FTOwnBranchActivity.class).debitActNum);
        receipt.homeButton.performClick();
        assertEquals("C1001", started(IndexActivity.class).getStringExtra("customerId"));
    }

    @Test
    public void aRefusedTransferGoesHomeAndMovesNothing() throws Exception {
        // 25000.01 is 0.01 more than the 25000.00 balance, so the transfer is refused.
        enterTransfer(registerWithMpin("4321"), "2970020000001", "25000.01", "too much").confirmButton.performClick();
        assertEquals(ACCOUNT, started(IndexActivity.class).getStringExtra("actNum"));
        // The refused transfer leaves the balance at its starting 25000.00.
        assertEquals(new BigDecimal("25000.00"), bank.balanceOf(ACCOUNT));
    }

    @Test
    public void logoutClosesEachTransferScreen() throws Exception {
        IndexActivity home = registerWithMpin("4321");
        home.fundTransfer.performClick();
        FTIndexActivity menu = follow(FTIndexActivity.class);
        logOutOf(menu, menu.LogoutButton);
        FTOwnBranchConfirmActivity confirm = enterTransfer(home, "2970020000001", "500", "rent");
        // The entry screen is rebuilt from the confirmation screen's intent, so both screens have
        // the same extras.
        FTOwnBranchActivity entry = Robolectric.buildActivity(FTOwnBranchActivity.class, confirm.getIntent()).setup().get();
        logOutOf(entry, entry.LogoutButton);
        logOutOf(confirm, confirm.LogoutButton);
        confirm.confirmButton.performClick();
        FTOwnBranchSuccessActivity receipt = follow(FTOwnBranchSuccessActivity.class);
        // The receipt screen shows its logout button as visible.
        assertEquals(View.VISIBLE, receipt.LogoutButton.getVisibility());
        logOutOf(receipt, receipt.LogoutButton);
    }
}
