/*
 * Application subclass that adds no behavior to Qt's application startup.
 */
package com.ixmero;

public class AndroidApplication extends org.qtproject.qt5.android.bindings.QtApplication {

    public AndroidApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
