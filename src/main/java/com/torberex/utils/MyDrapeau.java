/*
 * Maps a two-letter country code to its flag image, falls back to a sport icon for football or
 * tennis, and returns 0 when neither matches.
 */
package com.torberex.utils;

import com.torberex.app.R;

public class MyDrapeau {
    public static int getRessource(String pays, String type){
        // Matching is case-sensitive, so "fr" falls through. Type is read only when no country
        // matches, and callers must treat 0 as no image.
        if(pays.equals("FR")){
            return R.mipmap.drapeau_fr;
        }else if(pays.equals("BE")){
            return R.mipmap.drapeau_be;
        }else if(pays.equals("DE")){
            return R.mipmap.drapeau_de;
        }else if(pays.equals("ES")){
            return R.mipmap.drapeau_es;
        }else if(pays.equals("GR")){
            return R.mipmap.drapeau_gr;
        }else if(pays.equals("IT")){
            return R.mipmap.drapeau_it;
        }else if(pays.equals("SE")){
            return R.mipmap.drapeau_se;
        }else if(pays.equals("US")){
            return R.mipmap.drapeau_us;
        }else if(pays.equals("BR")){
            return R.mipmap.drapeau_br;
        }else if(type.equals(ConstApp.COMPETITION.SPORT.FOOTBALL)){
            return R.mipmap.drapeau_foot;
        }else if(type.equals(ConstApp.COMPETITION.SPORT.TENNIS)){
            return R.mipmap.drapeau_tennis;
        }else{
            return 0;
        }
    }
}
