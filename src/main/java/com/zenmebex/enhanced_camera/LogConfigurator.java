package com.zenmebex.enhanced_camera;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import android.os.Environment;
import android.text.format.DateFormat;

import java.util.Date;

import org.slf4j.LoggerFactory;

/**
 * Each call builds a new file output and console output and attaches both to the ROOT logger.
 */
public class LogConfigurator {

    public void configureLogging() {

        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        lc.reset();

        PatternLayoutEncoder fileEncoder =
                new PatternLayoutEncoder();
        fileEncoder.setContext(lc);
        // Time with milliseconds, thread, level left-aligned in 5 columns, then the message.
        fileEncoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level - %msg%n");
        fileEncoder.start();

        // Fourteen digits in yyyyMMddkkmmss form. "kk" counts hours 1-24, so midnight prints as
        // 24.
        String timestamp = DateFormat.format( "yyyyMMddkkmmss", new Date()).toString();
        
        FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
        fileAppender.setContext(lc);
        // A new file under "applog" on external storage for every call.
        fileAppender.setFile(Environment.getExternalStorageDirectory().getPath() + "/applog/" + timestamp + ".txt");
        fileAppender.setEncoder(fileEncoder);
        fileAppender.start();

        PatternLayoutEncoder consoleEncoder =
                new PatternLayoutEncoder();
        consoleEncoder.setContext(lc);
        consoleEncoder.setPattern("[%thread] %msg%n");
        consoleEncoder.start();

        LogcatAppender consoleAppender = new LogcatAppender();
        consoleAppender.setContext(lc);
        consoleAppender.setEncoder(consoleEncoder);
        consoleAppender.start();

        Logger root = (Logger) LoggerFactory.getLogger("ROOT");
        root.addAppender(fileAppender);
        root.addAppender(consoleAppender);

    }

}
