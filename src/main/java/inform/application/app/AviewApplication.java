/*
 * Application subclass that adds nothing to the platform's default start-up.
 */
package inform.application.app;

import android.app.Application;

/**
 *  AviewApplication - Application Holder Provider.
 */
public class AviewApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
