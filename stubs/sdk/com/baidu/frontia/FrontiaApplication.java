package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for Baidu Frontia's application base class, whose SDK can't be had here. The real one
 * sets up the Frontia services in onCreate; this one is a plain Application.
 */
public class FrontiaApplication extends Application {
}
