// Stand-in for LitePal's LitePalApplication (the library is served by no registry reachable here):
// keeps the application context that the stand-in's storage opens its database with.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
