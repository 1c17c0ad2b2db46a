/*
 * Shared string and int codes grouped in nested classes and read as paths such as
 * ConstApp.ETAT_MATCH.FINAL; nothing here holds state.
 */
package com.torberex.utils;

public final class ConstApp {



    public final class TYPE_CONNECT{
        public static final String FACEBOOK = "FACEBOOK";
        public static final String GOOGLE = "GOOGLE";
        public static final String MANUAL = "MANUAL";
    }

    /**
     * Match states as strings, moving from SCHEDULED to STARTED to FINAL.
     */
    public final class ETAT_MATCH{
        public static final String SCHEDULED = "SCHEDULED";
        public static final String STARTED = "STARTED";
        public static final String FINAL = "FINAL";
    }

    /**
     * Bet outcome codes whose numbers do not follow declaration order: GAGNE_NULL is 3 and
     * GAGNE_VISITOR is 4, so use the names rather than assume a sequence.
     */
    public final class ETAT_PARI{
        public static final int EN_ATTENTE = 0;
        public static final int PERDU = 1;
        public static final int GAGNE_LOCAL = 2;
        public static final int GAGNE_VISITOR = 4;
        public static final int GAGNE_NULL = 3;
    }

    /**
     * Event codes; DEMANDE_AMI here is 4 while NOTIF.DEMANDE_AMI is 0, so take the constant from
     * the class that matches the data being read.
     */
    public final class EVENT{
        public static final int FAIT_UN_PARI = 0;
        public static final int GAGNE_UN_PARI = 1;
        public static final int PERD_UN_PARI = 2;
        public static final int NOUVEL_AMI = 3;
        public static final int DEMANDE_AMI = 4;
    }

    /**
     * Notification types, matching the TYPE codes 0 to 4 carried by a notification.
     */
    public final class NOTIF{
        public static final int DEMANDE_AMI = 0;
        public static final int DEMANDE_CHALLENGE = 1;
        public static final int DEMANDE_AMI_ACCEPTED = 2;
        public static final int BET_RESULT = 3;
        public static final int NEW_FILLEUL = 4;
    }

    public final class CODE_ERREUR{
        public static final int UNAUTHORIZED = 10403;
        public static final int NOT_ENOUGHT_CREDIT = 10000;
    }

    /**
     * Extra keys under which user, match and competition data are passed as JSON strings.
     */
    public final class BUNDLE{

        public static final String USER_JSON = "USER_JSON";
        public static final String MATCH_JSON = "MATCH_JSON";
        public static final String COMPETITION_JSON = "COMPETITION_JSON";
    }

    public final class CONFIG{
        public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
        public static final String ID_APP_MARKET = "com.torberex.app";
    }

    /**
     * TYPE separates head and body entries and SPORT names the sports; MyDrapeau uses FOOTBALL and
     * TENNIS as icon fallbacks.
     */
    public final class COMPETITION{
        public final class TYPE{
            public static final String HEAD = "HEAD";
            public static final String BODY = "BODY";
        }
        public final class SPORT{
            public static final String FOOTBALL = "FOOTBALL";
            public static final String TENNIS = "TENNIS";
            public static final String RUGBY = "RUGBY";
            public static final String HANDBALL = "HANDBALL";
            public static final String VOLLEYBALL = "VOLLEYBALL";
            public static final String BASKETBALL = "BASKETBALL";
            public static final String FOOTBALL_US = "FOOTBALL_US";
        }
    }

}
