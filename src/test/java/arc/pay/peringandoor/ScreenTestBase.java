package arc.pay.peringandoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.Toast;

import bankserver.BankServer;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the screens under Robolectric against the stand-in bank server on the port of the app's settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /** Anil Kumar's savings account at bank 533 in stubs/accounts.csv. */
    protected static final String ACCOUNT = "5330010000001";
    protected BankServer bank;

    @Before
    public void startBank() throws Exception {
        bank = BankServer.start(BankServer.configuredPort(), Paths.get("stubs/accounts.csv"));
    }

    @After
    public void stopBank() {
        if (bank != null) {
            bank.stop();
        }
    }

    /** RegisterActivity filled in as a user would: bank, store and account number. */
    protected static RegisterActivity registerScreen(int bank, int store, String account) {
        RegisterActivity screen = launch(RegisterActivity.class, null);
        screen.spinner5.setSelection(bank);
        screen.spinner4.setSelection(store);
        shadowOf(Looper.getMainLooper()).idle();
        screen.accountNo.setText(account);
        return screen;
    }

    /** Registers ACCOUNT (bank 533, first store) and returns the OTP screen that follows. */
    protected static EnterOTPActivity registerAccount() throws Exception {
        registerScreen(1, 1, ACCOUNT).generateOTP.performClick();
        return follow(EnterOTPActivity.class);
    }

    /** Registers ACCOUNT, enters the SMS OTP and sets the MPIN; returns the home screen that follows. */
    protected IndexActivity registerWithMpin(String mpin) throws Exception {
        EnterOTPActivity otpScreen = registerAccount();
        otpScreen.otpNo.setText(bank.otpOf(ACCOUNT));
        otpScreen.generateOTP.performClick();
        ResetOTPActivity resetScreen = follow(ResetOTPActivity.class);
        resetScreen.newMpin.setText(mpin);
        resetScreen.confirmMpin.setText(mpin);
        resetScreen.resetButton.performClick();
        return follow(IndexActivity.class);
    }

    /** Home, fund transfer menu, own-bank transfer: the transfer entry screen. */
    protected static FTOwnBranchActivity transferScreen(IndexActivity home) throws Exception {
        home.fundTransfer.performClick();
        follow(FTIndexActivity.class).betweenAct.performClick();
        return follow(FTOwnBranchActivity.class);
    }

    /** Enters a transfer from ACCOUNT and returns the confirm screen that the server's check opens. */
    protected static FTOwnBranchConfirmActivity enterTransfer(IndexActivity home, String payee, String amount, String remarks) throws Exception {
        FTOwnBranchActivity screen = transferScreen(home);
        screen.beneficiaryAcNo.setText(payee);
        screen.amount.setText(amount);
        screen.remarks.setText(remarks);
        screen.insertButton.performClick();
        return follow(FTOwnBranchConfirmActivity.class);
    }

    protected static <T extends Activity> T launch(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for the replies of the app's background requests. */
    protected static <T> T waitFor(String what, Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The next screen that the app starts, which must be the given one. */
    protected static Intent started(Class<?> screen) throws Exception {
        Intent intent = waitFor("a screen to start", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the next screen that the app starts, as the system would. */
    protected static <T extends Activity> T follow(Class<T> screen) throws Exception {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    protected interface Action {
        void run() throws Exception;
    }

    /** The message of the alert that the action brings up. */
    protected static String alertAfter(Action action) throws Exception {
        final Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        AlertDialog alert = waitFor("an alert", () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != before && !(latest instanceof ProgressDialog) && latest.isShowing() ? latest : null;
        });
        return shadowOf(alert).getMessage().toString();
    }

    protected static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Logout on a screen: "No" keeps it, "Yes" tells the server and closes it. */
    protected static void logOutOf(Activity screen, ImageButton logoutButton) throws Exception {
        assertEquals("Are you sure want to Logout?", alertAfter(logoutButton::performClick));
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("Are you sure want to Logout?", alertAfter(logoutButton::performClick));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", screen::isFinishing);
    }

    /** The text of the toast that the action brings up. */
    protected static String toastAfter(Action action) throws Exception {
        final Toast before = ShadowToast.getLatestToast();
        action.run();
        waitFor("a toast", () -> ShadowToast.getLatestToast() != before);
        return ShadowToast.getTextOfLatestToast();
    }
}
