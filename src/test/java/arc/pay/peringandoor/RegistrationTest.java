package arc.pay.peringandoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RegistrationTest extends ScreenTestBase {

    @Test
    public void registeringAnAccountSendsAnOtpAndOpensTheOtpScreen() throws Exception {
        registerScreen(2, 2, "2970020000001").generateOTP.performClick();
        Intent intent = started(EnterOTPActivity.class);
        assertEquals("FIRST_TIME_REGISTER", intent.getStringExtra("PIN_ACTIVITY"));
        assertEquals("2970020000001", intent.getStringExtra("actNum"));
        assertEquals("Beena Thomas", intent.getStringExtra("customerName"));
        assertEquals("297", intent.getStringExtra("bankCode"));
        assertEquals("STORE02", intent.getStringExtra("selectedStore"));
        assertEquals(6, bank.otpOf("2970020000001").length());
    }

    @Test
    public void registrationRefusesWhatIsMissingWrongOrUnknown() throws Exception {
        assertEquals("Please select the Bank!!!", alertAfter(registerScreen(0, 1, ACCOUNT).generateOTP::performClick));
        assertEquals("Please select the Store!!!", alertAfter(registerScreen(1, 0, ACCOUNT).generateOTP::performClick));
        assertEquals("Account no cannot be empty!!!", alertAfter(registerScreen(1, 1, "").generateOTP::performClick));
        assertEquals("Account no should be 13 digit!!!", alertAfter(registerScreen(1, 1, "533001000000").generateOTP::performClick));
        assertEquals("Record does not exist with our Database,Please visit bank and activate",
                alertAfter(registerScreen(1, 1, "5330019999999").generateOTP::performClick));
        // a known account of another bank
        assertEquals("Please enter proper account No", alertAfter(registerScreen(3, 1, ACCOUNT).generateOTP::performClick));
    }

    @Test
    public void registrationSaysWhenTheServerIsDown() throws Exception {
        bank.stop();
        bank = null;
        assertEquals("Error connecting to Server", toastAfter(registerScreen(1, 1, ACCOUNT).generateOTP::performClick));
    }

    @Test
    public void theOtpFromTheSmsOpensTheMpinScreen() throws Exception {
        EnterOTPActivity otpScreen = registerAccount();
        assertEquals("Anil Kumar", otpScreen.textView62.getText().toString());
        otpScreen.otpNo.setText(bank.otpOf(ACCOUNT));
        otpScreen.generateOTP.performClick();
        Intent intent = started(ResetOTPActivity.class);
        assertEquals(bank.otpOf(ACCOUNT), intent.getStringExtra("otpNo"));
        assertEquals("C1001", intent.getStringExtra("customerId"));
    }

    @Test
    public void aWrongOrEmptyOtpIsRefused() throws Exception {
        EnterOTPActivity otpScreen = registerAccount();
        assertEquals("OTP should not be empty!!!", alertAfter(otpScreen.generateOTP::performClick));
        otpScreen.otpNo.setText("000000".equals(bank.otpOf(ACCOUNT)) ? "111111" : "000000");
        assertEquals("Invalid OTP, Please enter valid OTP..,", alertAfter(otpScreen.generateOTP::performClick));
    }

    @Test
    public void settingTheMpinStoresTheRegistrationAndOpensHome() throws Exception {
        IndexActivity home = registerWithMpin("4321");
        ArrayList registration = new DatabaseHandler(home).getQRBankCode();
        assertEquals("[533,5330010000001,Y,STORE01]", registration.toString());
    }

    @Test
    public void anEmptyOrMismatchedMpinIsRefused() throws Exception {
        EnterOTPActivity otpScreen = registerAccount();
        otpScreen.otpNo.setText(bank.otpOf(ACCOUNT));
        otpScreen.generateOTP.performClick();
        ResetOTPActivity resetScreen = follow(ResetOTPActivity.class);
        assertEquals("MPIN should not be empty!!!", alertAfter(resetScreen.resetButton::performClick));
        resetScreen.newMpin.setText("4321");
        resetScreen.confirmMpin.setText("4322");
        assertEquals("MPIN and Confirm MPIN should be same!!!", alertAfter(resetScreen.resetButton::performClick));
        assertEquals(0, new DatabaseHandler(resetScreen).getQRBankCode().size());
    }

    /** The next launch after registering: the splash screen opens the MPIN screen. */
    private EnterOTPActivity relaunch() throws Exception {
        registerWithMpin("4321");
        Robolectric.buildActivity(SplashActivity.class).setup();
        return follow(EnterOTPActivity.class);
    }

    @Test
    public void theMpinLogsInOnTheNextLaunch() throws Exception {
        EnterOTPActivity login = relaunch();
        assertEquals("Enter MPIN", login.otpNo.getHint().toString());
        assertEquals(View.INVISIBLE, login.textView51.getVisibility());
        login.otpNo.setText("4321");
        login.generateOTP.performClick();
        assertEquals("5330010000001", started(IndexActivity.class).getStringExtra("actNum"));
    }

    @Test
    public void anEmptyOrWrongMpinIsRefused() throws Exception {
        EnterOTPActivity login = relaunch();
        assertEquals("MPIN should not be empty!!!", alertAfter(login.generateOTP::performClick));
        login.otpNo.setText("9999");
        assertEquals("Invalid OTP, Please enter valid OTP..,", alertAfter(login.generateOTP::performClick));
    }

    @Test
    public void forgottenMpinSendsANewPinThatLogsIn() throws Exception {
        EnterOTPActivity login = relaunch();
        login.forgotPassword.performClick();
        assertEquals("A new PIN has been sent to your registered mobile number by SMS",
                alertAfter(() -> follow(ForgotPasswordActivity.class)));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        EnterOTPActivity again = follow(EnterOTPActivity.class);
        assertEquals("ALREADY_REGISTERD", again.getIntent().getStringExtra("PIN_ACTIVITY"));
        again.otpNo.setText(bank.otpOf(ACCOUNT));
        again.generateOTP.performClick();
        started(IndexActivity.class);
    }
}
