/*
 * Typed accessors over the BddParam key-value store: each setting has an int key and a string
 * value. Objects are stored as Gson JSON and flags as marker strings. Each getter passes the
 * default to use when nothing is stored.
 */
package com.torberex.utils;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obtalin.ravenesslibrary.divers.BddParam;
import com.torberex.objet.InfosConnexion;
import com.torberex.objet.InfosUser;

public class MyBddParam extends BddParam {

    //PARAMS
    public static final int INFOS_CONNEXION = 0;
    /**
     * Keys are not contiguous (0, 1, 2, 8, then 12 to 16), so a new setting needs a number that
     * none of these keys uses.
     */
    public static final int INFOS_USER = 1;
    public static final int FIRST_LAUNCH = 2;
    public static final int NB_LAUNCH = 12;
    public static final int RATING_DONE = 13;
    public static final int IS_NEW = 8;
    public static final int GCM_REGISTER_ID = 14;
    public static final int DEBUG = 15;
    public static final int REFERER_CODE_PARRAIN = 16;

    public MyBddParam(SQLiteDatabase myBdd) {
        super(myBdd);
    }

    public InfosConnexion getInfosConnexion(){
        // When unset, this decodes the JSON of a fresh InfosConnexion, so callers get default
        // fields.
        return new Gson().fromJson(this.getParam(MyBddParam.INFOS_CONNEXION, new Gson().toJson(new InfosConnexion())), InfosConnexion.class);
    }
    public void setInfosConnexion(InfosConnexion info){
        // Null stores an empty string, which hasConnexion reads as no connexion.
        if(info == null) {
            super.setParam(MyBddParam.INFOS_CONNEXION, "");
        }else{
            super.setParam(MyBddParam.INFOS_CONNEXION, new Gson().toJson(info));
        }
    }

    public InfosUser getInfosUser(){
        return new Gson().fromJson(this.getParam(MyBddParam.INFOS_USER, new Gson().toJson(new InfosUser())), InfosUser.class);
    }
    public void setInfosUser(InfosUser info){
        super.setParam(MyBddParam.INFOS_USER, new Gson().toJson(info));
    }

    public boolean hasConnexion(){
        // True once any non-empty connexion JSON is stored; setInfosConnexion(null) makes it false
        // again.
        return !this.getParam(MyBddParam.INFOS_CONNEXION, "").equals("");
    }


    @Override
    public boolean isFirstLaunch(){
        // Any stored value, not only "FALSE", marks the first launch as over.
        return this.getParam(MyBddParam.FIRST_LAUNCH, "").equals("");
    }

    @Override
    public void setFirstLaunch(){
        super.setParam(MyBddParam.FIRST_LAUNCH, "FALSE");
    }

    public boolean isNew(){
        // Only "1" counts as new; an unset key or "0" gives false.
        return this.getParam(MyBddParam.IS_NEW, "").equals("1");
    }

    public void setIsNew(boolean value){
        if(value) {
            super.setParam(MyBddParam.IS_NEW, "1");
        }else{
            super.setParam(MyBddParam.IS_NEW, "0");
        }
    }

    @Override
    public boolean isRatingDone() {
        return this.getParam(MyBddParam.RATING_DONE, "").equals("1");
    }

    @Override
    public void setRatingDone() {
        super.setParam(MyBddParam.RATING_DONE, "1");
    }

    @Override
    public int getNbLaunch() {
        // Starts at 1 when unset; a non-numeric stored value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(this.getParam(MyBddParam.NB_LAUNCH, "1"));
    }

    @Override
    public void addNbLaunch() {
        // Read-then-write: from unset, getNbLaunch gives 1 and this stores "2".
        super.setParam(MyBddParam.NB_LAUNCH,String.valueOf(getNbLaunch()+1));
    }

    public String getGcmRegisterId() {
        return this.getParam(MyBddParam.GCM_REGISTER_ID, "");
    }

    public void setGcmRegisterId(String value) {
        super.setParam(MyBddParam.GCM_REGISTER_ID, value);
    }

    public String getDebug() {
        return this.getParam(MyBddParam.DEBUG, "");
    }

    public void setDebug(String value) {
        super.setParam(MyBddParam.DEBUG, value);
    }

    public String getRefererCodeParrain() {
        // Empty until InstallReferer finds a cp parameter in the install referrer.
        return this.getParam(MyBddParam.REFERER_CODE_PARRAIN, "");
    }

    public void setRefererCodeParrain(String value) {
        super.setParam(MyBddParam.REFERER_CODE_PARRAIN, value);
    }
}
