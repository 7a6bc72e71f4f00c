/*
 * Static entry point that makes RouteBuild instances for a target class.
 */
package com.garvorix.max_library.common.route;

import android.content.Context;

public class StartUtlis {

    private static Context application = null;

    private StartUtlis() {
    }

    public static void init(Context application) {
        StartUtlis.application = application;
    }

    /**
     * Uses the context stored by init. Before init it is null, so navigation() without a context
     * argument only logs an error.
     */
    public static RouteBuild build(Class clazz){
        return build(application,clazz);
    }

    public static RouteBuild build(Context context,Class clazz){
        return new RouteBuild(context,clazz);
    }

}
