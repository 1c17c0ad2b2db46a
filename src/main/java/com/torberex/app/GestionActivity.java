/*
 * Hosts the main screen, which has a side drawer, a top banner fragment, a bottom notification bar
 * and one content area. The affiche methods swap fragments into that content area, push each swap
 * on the back stack and count it in nbFragment. onCreate sets up analytics, the local parameter
 * store and the web API, then starts a user-info fetch. That fetch's result is saved locally and
 * passed through updateViaUser to the banner, the notification bar and the home page. On first
 * creation, an intent extra named NOTIF can open a profile or a bet screen directly. A back press
 * is first offered to a visible bet fragment, which may consume it.
 */
package com.torberex.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.obtalin.ravenesslibrary.divers.MyAnimation;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.include.MenuSide;
import com.torberex.gcm.GcmInstanceIDListenerService;
import com.torberex.objet.Competition;
import com.torberex.objet.InfosUser;
import com.torberex.objet.Match;
import com.torberex.utils.ConstApp;
import com.torberex.utils.MyBdd;
import com.torberex.utils.MyBddParam;
import com.torberex.utils.WsApi;
import com.torberex.wrapper.WrapperApi;
import com.torberex.wrapper.WrapperInfoUser;

/**
 * Other screens reach this activity through getActivity() casts and use its public fields
 * _bddParam and _api and its affiche navigation methods.
 */
public class GestionActivity extends FragmentActivity {

    private ActionBarDrawerToggle menuToggle;
    public DrawerLayout menuLayout;
    MenuSide menuSide;
    /**
     * Kept as a field so HomePageFragment can run the same user fetch again, with the listener set
     * in onCreate, when its view is recreated.
     */
    WrapperInfoUser _wiu;

    /**
     * Assigned in onAttachFragment, not here; updateViaUser and initListener dereference it, so
     * the banner fragment must attach before they run.
     */
    BandeauHautFragment bandeauHaut;
    /**
     * Also set in onAttachFragment, and null until a HomePageFragment attaches, which
     * updateViaUser checks for.
     */
    HomePageFragment ongletHomePage;
    MyFonts mFont;
    public MyBddParam _bddParam;
    public WsApi _api;
    GcmInstanceIDListenerService mGcmInstanceIDListenerService;

    RelativeLayout rl_bar_bas_notif;

    TextView tv_bar_bas_notif_nb_notif;
    /**
     * Counts transactions pushed by the affiche methods. onBackPressed decrements it, and it is
     * re-read from the fragment manager's restored back stack when the activity is recreated.
     */
    int nbFragment = 0 ;
    String TAG_FRAGMENT_BET_MATCH = "TAG_FRAGMENT_BET_MATCH" ;
    String TAG_FRAGMENT_LIST_MATCH = "TAG_FRAGMENT_LIST_MATCH" ;
    String TAG_FRAGMENT_HOME_PAGE = "TAG_FRAGMENT_HOME_PAGE" ;

    /**
     * Once a tap sets this to true, nothing in this class resets it, so the bottom bar stays
     * hidden for the rest of this activity instance.
     */
    boolean bar_bas_force_closed = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        mTracker = getDefaultTracker();

        mTracker.setScreenName("Ecran principal");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        setContentView(R.layout.gestion) ;
        // The parameter store must exist before initMenu, MenuSide and updateViaUser, all of which
        // read from it.
        _bddParam = new MyBddParam(new MyBdd(this).getLink()) ;
        _bddParam.addNbLaunch();

        initMenu();

        rl_bar_bas_notif = (RelativeLayout)findViewById(R.id.rl_bar_bas_notif) ;

        // All three bar listeners latch bar_bas_force_closed and pass null, which makes
        // updateBarBasNotif take its hide branch. The two text views then also open the
        // notifications screen.
        findViewById(R.id.tv_bar_bas_notif_new_notif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar_bas_force_closed = true ;
                updateBarBasNotif(null);
                afficheNotifications();

            }
        });

        tv_bar_bas_notif_nb_notif = (TextView)findViewById(R.id.tv_bar_bas_notif_nb_notif);
        tv_bar_bas_notif_nb_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar_bas_force_closed = true ;
                updateBarBasNotif(null);
                afficheNotifications();
            }
        });

        findViewById(R.id.iv_bar_bas_notif_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar_bas_force_closed = true ;
                updateBarBasNotif(null);

            }
        });

        // The bar starts collapsed; updateViaUser below expands it only if the stored user has
        // pending notifications.
        MyAnimation.hideHeight(rl_bar_bas_notif, false);



        menuSide = new MenuSide(this, this, findViewById(R.id.include_menu_side), _bddParam, getMyFonts()) ;

        InfosUser user = _bddParam.getInfosUser() ;


        // Fills the banner and bar from locally stored data right away, before the network fetch
        // below returns fresher values.
        updateViaUser(user);


        //les web services
        _api = new WsApi(this) ;

        // Mise en place de GCM
        mGcmInstanceIDListenerService = new GcmInstanceIDListenerService(this, _bddParam, _api) ;


        _wiu = new WrapperInfoUser(_bddParam, _api) ;
        // On success, the fetched user replaces the stored one, refreshes every view through
        // updateViaUser and then triggers the GCM registration check. An UNAUTHORIZED error code
        // logs the user out through deconnection.
        _wiu.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {
            @Override
            public void OnGetData(Object data) {
                InfosUser u = (InfosUser) data ;
                _bddParam.setInfosUser(u);
                updateViaUser(u);
                mGcmInstanceIDListenerService.checkRegisterGCM();
            }

            @Override
            public void OnError(String error, int code) {
                Log.i("DEBUG",  error + " code=" + String.valueOf(code));
                if(code == ConstApp.CODE_ERREUR.UNAUTHORIZED) {
                    deconnection();
                }
            }
        });
        _wiu.execute();

        // Needs bandeauHaut, which is already attached at this point because onCreate has
        // dereferenced it in updateViaUser.
        initListener();
        // After a configuration change the fragment manager has already restored the screens and
        // their back stack, and the notification below was opened the first time.
        if(savedInstanceState == null)
            afficheHomePage();
        else
            nbFragment = getSupportFragmentManager().getBackStackEntryCount();


        Bundle bundle = getIntent().getExtras();

        if(bundle != null && savedInstanceState == null) {
            Log.i("DEBUG", "bundle != null");
            Log.i("DEBUG",  "bundle.getInt(\"NOTIF\")=" + String.valueOf(bundle.getInt("NOTIF")));

          // The -1 default matches none of the NOTIF constants, so a bundle without this key opens
          // nothing.
          int notif = bundle.getInt("NOTIF", -1) ;
            // Notification types 0, 2 and 4 open a profile
            if(notif == ConstApp.NOTIF.DEMANDE_AMI
                    || notif == ConstApp.NOTIF.DEMANDE_AMI_ACCEPTED
                    || notif == ConstApp.NOTIF.NEW_FILLEUL) {

                InfosUser tmpUser = new InfosUser() ;
                // Profile notifications carry the ID as an int, while the match branch below reads
                // it as a String.
                tmpUser.ID = bundle.getInt("ID") ;
                afficheProfile(tmpUser);
            }

         // Notification types 1 and 3 open a match
         if( notif == ConstApp.NOTIF.BET_RESULT || notif == ConstApp.NOTIF.DEMANDE_CHALLENGE) {
             Match tmpMatch = new Match() ;
             tmpMatch.ID = bundle.getString("ID") ;
             // A null competition is passed; afficheBetMatch still serializes it, so Gson stores
             // the text "null" under COMPETITION_JSON.
             afficheBetMatch(tmpMatch, null);
         }
            }
        else {
            Log.i("DEBUG", "bundle == null");
        }

        // On teste si l'on peut afficher la popup pour une notation Play Google
        checkRating() ;


    }


    private void checkRating(){

        // Shows the prompt only when it was never accepted, a connection is available and the
        // launch count reads exactly 5 or a multiple of 20. For example, counts 5, 20, 40 and 60
        // qualify, but 10 and 25 do not. The count is read after onCreate has called addNbLaunch.
        if(_bddParam.isRatingDone() == false && _bddParam.hasConnexion() && (_bddParam.getNbLaunch() == 5 || _bddParam.getNbLaunch() % 20 == 0 )){
            Button btYes, btNo;
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layer_rating);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            btYes = (Button) dialog.findViewById(R.id.rating_button_yes);
            btYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Marked done before startActivity, so the prompt is not offered again
                        // even if the store cannot be opened and the toast is shown instead.
                        _bddParam.setRatingDone();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ConstApp.CONFIG.ID_APP_MARKET)));

                    } catch (Exception e) {
                        Toast.makeText(GestionActivity.this, "Could not open play google, please install the play google.", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            btNo = (Button) dialog.findViewById(R.id.rating_button_no);
            btNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }


    /**
     * The bar is shown only for a non-null user with a positive total while not force-closed. A
     * total of 3 displays "+3". Every other case, including a null user, collapses the bar.
     */
    private void updateBarBasNotif(InfosUser user){
        if(user != null && user.getTotalNotif() > 0   && bar_bas_force_closed == false)  {
            MyAnimation.showHeight(rl_bar_bas_notif, true);
            tv_bar_bas_notif_nb_notif.setText("+" + String.valueOf(user.getTotalNotif()));
        }
        else {
            MyAnimation.hideHeight(rl_bar_bas_notif, true);
        }
    }
    /**
     * Clearing the stored connection info before finishing sends the next launch through whatever
     * path handles a missing login.
     */
    public void deconnection(){
        _bddParam.setInfosConnexion(null);
        finish();
    }

    /**
     * The target user travels as JSON under ConstApp.BUNDLE.USER_JSON. From a notification, only
     * its ID field is set.
     */
    public void afficheProfile(InfosUser u){
        ProfileFragment pf = new ProfileFragment() ;
        Bundle args = new Bundle();
        args.putString(ConstApp.BUNDLE.USER_JSON, new Gson().toJson(u, InfosUser.class));
        pf.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.include_fragment_main, pf);
        transaction.addToBackStack(null);
        transaction.commit();
        nbFragment++ ;
    }
    /**
     * Called only on first creation; after a restore, the fragment manager's own back stack
     * already holds this screen.
     */
    public void afficheHomePage(){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.include_fragment_main, new HomePageFragment());
        transaction.addToBackStack(null);
        transaction.commit();
        nbFragment++ ;
    }
    public void afficheMoreCredit(){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.include_fragment_main, new MoreCreditFragment());
        transaction.addToBackStack(null);
        transaction.commit();
        nbFragment++ ;
    }

    public void afficheSearchUser(){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.include_fragment_main, new SearchFragment());
        transaction.addToBackStack(null);
        transaction.commit();
        nbFragment++ ;
    }
    public void afficheRanking(){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.include_fragment_main, new RankingFragment());
        transaction.addToBackStack(null);
        transaction.commit();
        nbFragment++ ;
    }


    public void afficheNotifications(){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.include_fragment_main, new NotificationsFragment());
        transaction.addToBackStack(null);
        transaction.commit();
        nbFragment++ ;
    }


    public void afficheParametres(){

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.include_fragment_main, new ParametresFragment());
        transaction.addToBackStack(null);
        transaction.commit();
        nbFragment++ ;
    }


    /**
     * Created lazily on first call and then reused, so fragments can call it during their own view
     * creation without depending on order.
     */
    public MyFonts getMyFonts(){
        if(mFont == null)
            mFont = new MyFonts(getAssets()) ;

        return mFont ;
    }
    private void initListener(){
        bandeauHaut.btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                menuLayout.openDrawer(Gravity.RIGHT);
            }
        });

    }
    /**
     * The single fan-out point for new user data; the home page is refreshed only if one has
     * attached.
     */
    public void updateViaUser(InfosUser user){
        bandeauHaut.update(user);
        updateBarBasNotif(user);
        if(ongletHomePage != null)
            ongletHomePage.update(user);
    }

    public void afficheListeMatch(Competition c){
        ListeMatchFragment lmf = new ListeMatchFragment() ;
        Bundle args = new Bundle();
        args.putString(ConstApp.BUNDLE.COMPETITION_JSON, new Gson().toJson(c, Competition.class));
        lmf.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag lets the list fragment be found later through the fragment manager.
        transaction.replace(R.id.include_fragment_main, lmf, TAG_FRAGMENT_LIST_MATCH);
        transaction.addToBackStack(null);
        transaction.commit();
        nbFragment++ ;

    }
    /**
     * Both values go into the same Bundle, so the second setArguments call leaves the fragment
     * with both the competition and the match keys.
     */
    public void afficheBetMatch(Match m, Competition c){

        BetMatchFragment lmf = new BetMatchFragment() ;
        Bundle args = new Bundle();

        args.putString(ConstApp.BUNDLE.COMPETITION_JSON, new Gson().toJson(c, Competition.class));
        lmf.setArguments(args);

        args.putString(ConstApp.BUNDLE.MATCH_JSON, new Gson().toJson(m, Match.class));
        lmf.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // onBackPressed looks up this tag to give the bet screen first refusal on back presses.
        transaction.replace(R.id.include_fragment_main, lmf, TAG_FRAGMENT_BET_MATCH);

        transaction.addToBackStack(null);
        transaction.commit();
        nbFragment++ ;

        // Opening a bet screen also latches the bottom bar closed for the rest of this activity
        // instance.
        bar_bas_force_closed = true ;
        updateBarBasNotif(null);

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // The banner is recognised by its layout id. The home page is recognised by exact class,
        // so a subclass of HomePageFragment would not be captured.
        if(fragment.getId() == R.id.include_bandeau_haut){
            bandeauHaut = (BandeauHautFragment) fragment ;
        }
        else if(fragment.getClass().equals(HomePageFragment.class)){
            ongletHomePage = (HomePageFragment)fragment;
        }
        Log.i("DEBUG", "fragment.getClass=" + String.valueOf(fragment.getClass()));
    }

    public void initMenu(){
        menuLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A transparent scrim leaves the content behind an open drawer undimmed.
        menuLayout.setScrimColor(Color.TRANSPARENT);

        menuToggle = new ActionBarDrawerToggle(this, menuLayout, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        menuLayout.setDrawerListener(menuToggle);

    }

    @Override
    public void onBackPressed() {

        // The bet fragment's own onBackPressed returns true when it handled the press itself, and
        // then the activity does nothing further.
        BetMatchFragment fragmentBetMatch =  (BetMatchFragment)getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_BET_MATCH);
        if(fragmentBetMatch != null && fragmentBetMatch.isVisible()){
            if(fragmentBetMatch.onBackPressed() == true)
                return ;
        }

        // Mirrors the increments in the affiche methods. With only the home page pushed at start,
        // the count is 1, and the first back press from there brings it to 0.
        nbFragment-- ;
        if(nbFragment <= 0){
            super.onBackPressed();
        }

        super.onBackPressed();
    }

    private Tracker mTracker;

    /**
     * Built lazily from the shared GoogleAnalytics instance and synchronized so concurrent first
     * calls create one tracker; onCreate stores the result in mTracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }
}
