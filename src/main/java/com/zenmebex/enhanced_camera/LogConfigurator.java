package com.zenmebex.enhanced_camera;

import a.a.a.a.c_2;
import a.a.a.a.d_2;
import a.a.a.b.g_2;

import android.os.Environment;
import android.text.format.DateFormat;

import java.util.Date;

import org.a.d;

/**
 * Each call builds a new file output and console output and attaches both to the ROOT logger.
 */
public class LogConfigurator {

    public void configureLogging() {

        d_2 lc = (d_2) d.a();
        lc.d();

        a.a.a.a.b.a_2 encoder =
                new a.a.a.a.b.a_2();
        encoder.a(lc);
        // Time with milliseconds, thread, level left-aligned in 5 columns, then the message.
        encoder.a("%d{HH:mm:ss.SSS} [%thread] %-5level - %msg%n");
        encoder.f();

        String date = new String();
        // Fourteen digits in yyyyMMddkkmmss form. "kk" counts hours 1-24, so midnight prints as
        // 24.
        String timestamp = DateFormat.format( "yyyyMMddkkmmss", new java.util.Date()).toString();
        
        g_2 fileAppender = new g_2<>();
        fileAppender.a(lc);
        // A new file under "applog" on external storage for every call.
        fileAppender.b(Environment.getExternalStorageDirectory().getPath() + "/applog/" + timestamp + ".txt");
        fileAppender.a(encoder);
        fileAppender.f();

        a.a.a.a.b.a_2 encoder2 =
                new a.a.a.a.b.a_2();
        encoder2.a(lc);
        encoder2.a("[%thread] %msg%n");
        encoder2.f();

        a.a.a.a.a.c consoleAppender = new a.a.a.a.a.c();
        consoleAppender.a(lc);
        consoleAppender.a(encoder2);
        consoleAppender.f();

        c_2 root = (c_2) d.a("ROOT");
        root.a(fileAppender);
        root.a(consoleAppender);

    }

}
