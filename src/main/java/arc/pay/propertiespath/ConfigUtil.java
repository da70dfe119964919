/*
 * Reads one value from the app's assets/config.properties. The file is opened and parsed again on
 * every call, a missing key gives null, and an IOException from opening or loading reaches the
 * caller after the stream is closed.
 */
package arc.pay.propertiespath;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigUtil {

    public static String getProperty(String key, Context context) throws IOException {
        Properties properties = new Properties();
        InputStream inputStream = context.getAssets().open("config.properties");
        try {
            properties.load(inputStream);
        } finally {
            inputStream.close();
        }
        return properties.getProperty(key);
    }
}
