/*
 * Opens the app database in a file named after the package plus ".db".
 */
package com.torberex.utils;

import android.content.Context;

import com.obtalin.ravenesslibrary.divers.Bdd;

public class MyBdd extends Bdd {

    public MyBdd(Context ctx) {
        super(ctx, ctx.getPackageName() + ".db");
    }
}
