package arc.pay.peringandoor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends ScreenTestBase {

    @Test
    public void opensRegistrationWhenNoAccountIsRegistered() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup homescreen = (ViewGroup) shadowOf(splash).getContentView();
        assertEquals("Peringandoor", ((TextView) homescreen.getChildAt(0)).getText().toString());
        started(RegisterActivity.class);
    }

    @Test
    public void asksForTheMpinWhenAnAccountIsRegistered() throws Exception {
        new DatabaseHandler(RuntimeEnvironment.getApplication()).insertQRParameters("5330010000001", "533", "STORE01");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = started(EnterOTPActivity.class);
        assertEquals("ALREADY_REGISTERD", intent.getStringExtra("PIN_ACTIVITY"));
    }
}
