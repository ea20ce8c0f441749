package com.lczq.qqb;

import android.app.Application;

import com.valvaria.QlApp;

/** The program's start: hands the Application to QlApp, which sets up skins, config, environment and checks. */
public class QqbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QlApp.initData(this);
    }
}
