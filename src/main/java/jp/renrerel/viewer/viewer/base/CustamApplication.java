package jp.renrerel.viewer.viewer.base;

import android.app.Application;

import app.settings.AppComponent;

/**
 * The application object. It keeps the one AppComponent that TopAct.initApp fills, so every
 * screen reads the same configuration.
 */
public class CustamApplication extends Application {

    public AppComponent appComponent;

}
