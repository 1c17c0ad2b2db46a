/*
 * Drives the bet-editing panel for one match: it binds the views, shows odds and the user's pick,
 * and lets the user choose an outcome and a stake, then submits the bet through the fragment's
 * `wdb` wrapper. The constructor registers every listener once, and `update()` refreshes the
 * screen from the shared `match` and `infoUser` state. Picks and slider moves write straight into
 * `match.BET`, then call `updatePossibleWin` and `updateBoutonWin` so the colours and projected
 * winnings follow. Four bottom panels (validation, done, won, lost) are shown or collapsed through
 * `MyAnimation`. The server callback closes the done panel after a short delay.
 */
package com.torberex.app.include;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obtalin.ravenesslibrary.divers.MyAnimation;
import com.obtalin.ravenesslibrary.divers.MyDate;
import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.obtalin.ravenesslibrary.divers.MyGesture;
import com.obtalin.ravenesslibrary.divers.VolleySingleton;
import com.torberex.adapter.ListViewEvents;
import com.torberex.app.BetMatchFragment;
import com.torberex.app.R;
import com.torberex.objet.InfosUser;
import com.torberex.utils.ConstApp;
import com.torberex.wrapper.WrapperApi;

/**
 * Holds references to every view of the included edit layout and reads and writes the bet held in
 * `mBetMatchFragment.match.BET`; `update()` must run once the match is loaded so the texts,
 * listeners and colours reflect it.
 */
public class BetMatchEdit {

    /**
     * Highlight states for an outcome button and its odds text: orange marks the current pick,
     * green the real result, red a wrong pick, grey everything else.
     */
    public enum COLORS { GREEN, ORANGE, RED, GREY };

    /**
     * Owner fragment, which supplies the match, the API wrapper `wdb`, the settings store and the
     * activity used by every handler below.
     */
    BetMatchFragment mBetMatchFragment;

    /**
     * Taken once in the constructor; the remaining credits shown and the slider limit are both
     * read from this object.
     */
    InfosUser infoUser;

    ProgressBar progressBarLoadingBig;

    // OBJETS DU LAYOUT

    MyFonts mf;

    Context mContext;

    TextView dateMatch;
    TextView team1;
    TextView team1Cote;
    TextView team2;
    TextView team2Cote;
    SeekBar sbBetValue;
    TextView betValue;
    TextView creditRemain;
    TextView tvNbChallenged;
    TextView possibleWin;
    TextView detailWin;
    TextView detailWon;
    TextView tvValueLost;
    TextView tvValueWon;
    Button btValidationBet;

    RecyclerView listViewEvents;
    Button btWinTeam1;
    Button btWinNull;
    Button btWinTeam2;
    TextView tvNullCote;

    LinearLayout llChallenged;
    LinearLayout llListChallenged;
    HorizontalScrollView svListChallenged;
    ImageView ivAddChallenger;

    View includeValidation;
    View	includeWon;
    View	includeLost;
    View	includeDone;

    TextView  tvItsDone;
    ProgressBar pbItsDone;

    /**
     * Delays the scroll of the challenged row until its new children have been added.
     */
    final Handler handlerHorizontalScrollView = new Handler();
    /**
     * Times how long the done panel stays open after the server answers.
     */
    final Handler handlerItsDone = new Handler();

    ListViewEvents lve;

    Button btChallangeNow;

    Button	btViewListing;

    /**
     * Smallest stake; slider progress 0 maps to 20 credits, so the stake is always progress plus
     * this value.
     */
    final int minBet = 20;

    /**
     * Binds and styles the views, registers all listeners and the request callback, then hides the
     * four bottom panels without animation; match texts are filled later by `update()`.
     */
    public BetMatchEdit(BetMatchFragment betMatchFragment,
                        Context context,
                        View includeEdit,
                        MyFonts myfonts) {
        MyFonts.setFontForAll(includeEdit, myfonts.getLatoReg());
        mBetMatchFragment = betMatchFragment;
        mContext = context;
        mf = myfonts;

        // Read from the fragment's `_bddParam` store once; later credit refreshes reuse this same
        // object.
        this.infoUser = mBetMatchFragment._bddParam.getInfosUser();

        this.dateMatch = (TextView) includeEdit.findViewById(R.id.tv_date_match);

        this.listViewEvents = (RecyclerView) includeEdit.findViewById(R.id.list_view);
        this.team1 = (TextView) includeEdit.findViewById(R.id.tv_team1);
        this.team1Cote = (TextView) includeEdit.findViewById(R.id.tv_cote_team1);
        this.team2 = (TextView) includeEdit.findViewById(R.id.tv_team2);
        this.team2Cote = (TextView) includeEdit.findViewById(R.id.tv_cote_team2);

        this.sbBetValue = (SeekBar) includeEdit.findViewById(R.id.seekBar_val_bet);
        this.betValue = (TextView) includeEdit.findViewById(R.id.tv_val_bet);

        this.includeValidation = includeEdit.findViewById(R.id.include_bet_match_edit_elt_bas_validation);
        // A downward swipe on the validation panel dismisses it without submitting anything.
        this.includeValidation.setOnTouchListener(new MyGesture(betMatchFragment.getActivity()) {
            public void onSwipeBottom() {
                displayValidation(false, true);
            }
        });
        this.possibleWin = ((TextView) this.includeValidation.findViewById(R.id.tv_possible_win));
        this.detailWin = (TextView) this.includeValidation.findViewById(R.id.tv_detail_win);
        this.btValidationBet = (Button) this.includeValidation.findViewById(R.id.bt_validation);

        this.includeLost = includeEdit.findViewById(R.id.include_bet_match_edit_elt_bas_lost);
        this.tvValueLost = (TextView) includeLost.findViewById(R.id.tv_value_lost);
        includeLost.setOnTouchListener(new MyGesture(betMatchFragment.getActivity()) {
            public void onSwipeBottom() {
                displayLost(false, true);
            }
        });

        this.includeWon = includeEdit.findViewById(R.id.include_bet_match_edit_elt_bas_won);
        this.tvValueWon = (TextView) includeWon.findViewById(R.id.tv_value_won);
        this.detailWon = (TextView) includeWon.findViewById(R.id.tv_detail_won);
        includeWon.setOnTouchListener(new MyGesture(betMatchFragment.getActivity()) {
            public void onSwipeBottom() {
                displayWon(false, true);
            }
        });

        this.includeDone = includeEdit.findViewById(R.id.include_bet_match_edit_elt_bas_done);
        this.tvItsDone = (TextView) includeDone.findViewById(R.id.tv_its_done);
        this.pbItsDone = (ProgressBar) includeDone.findViewById(R.id.pb_its_done);

        progressBarLoadingBig = (ProgressBar) includeEdit.findViewById(R.id.progressBarLoadingBig);

        this.llChallenged = (LinearLayout) includeEdit.findViewById(R.id.ll_challenged);
        this.llListChallenged = (LinearLayout) includeEdit.findViewById(R.id.ll_list_challenged);

        this.svListChallenged = (HorizontalScrollView) includeEdit.findViewById(R.id.sv_challenged);

        this.ivAddChallenger = (ImageView) includeEdit.findViewById(R.id.iv_add_challenger);

        this.btWinTeam1 = (Button) includeEdit.findViewById(R.id.bt_team1_win);
        this.btWinNull = (Button) includeEdit.findViewById(R.id.bt_null_win);
        this.btWinTeam2 = (Button) includeEdit.findViewById(R.id.bt_team2_win);
        this.btChallangeNow = (Button) includeEdit.findViewById(R.id.bt_challenge_now);

        this.btViewListing = (Button) includeEdit.findViewById(R.id.bt_view_listing);
        // The listing button starts collapsed; `update()` expands it only for a past match that
        // has challengers.
        afficheBtListing(false);

        this.tvNbChallenged = (TextView) includeEdit.findViewById(R.id.tv_text_nb_challenged);
        this.tvNullCote = (TextView) includeEdit.findViewById(R.id.tv_cote_null);

        this.creditRemain = (TextView) includeEdit.findViewById(R.id.tv_credit_remaining);

        //CHARGEMENT POLICE
        ((TextView) includeEdit.findViewById(R.id.tv_text_date_match)).setTypeface(myfonts.getLatoBold());
        this.dateMatch.setTypeface(myfonts.getLatoReg());

        this.team1.setTypeface(myfonts.getLatoBold());
        this.team1Cote.setTypeface(myfonts.getLatoBold());
        this.team2.setTypeface(myfonts.getLatoBold());
        this.team2Cote.setTypeface(myfonts.getLatoBold());
        this.betValue.setTypeface(myfonts.getLatoBold());

        this.possibleWin.setTypeface(myfonts.getLatoReg());
        this.detailWin.setTypeface(myfonts.getLatoReg());

        // The callback is registered before any button can call `execute`, so every submission
        // result arrives here.
        betMatchFragment.wdb.SetOnEventListenerCall(new WrapperApi.OnEventDataReceived() {
            @Override
            public void OnGetData(Object data) {

                // The user object returned by the server is passed to the activity, which
                // refreshes the account data it shows.
                mBetMatchFragment.getGestionActivity().updateViaUser((InfosUser) data);
                mBetMatchFragment.match.BET.HAS_BET = true;
                tvItsDone.setVisibility(View.VISIBLE);
                tvItsDone.setText(R.string.its_done);
                pbItsDone.setVisibility(View.INVISIBLE);

                // The confirmation stays visible for 2 seconds, then the done panel collapses.
                handlerItsDone.postDelayed(new Runnable() {
                    public void run() {
                        displayDone(false, true);
                    }
                }, 2000);
            }

            @Override
            public void OnError(String error, int code) {
                // Lack of credit skips the error text: the done panel closes at once and the
                // top-up dialog takes over.
                if(code == ConstApp.CODE_ERREUR.NOT_ENOUGHT_CREDIT) {

                    showWarningCredit();
                    displayDone(false, true);
                }

                else {

                    tvItsDone.setVisibility(View.VISIBLE);
                    pbItsDone.setVisibility(View.INVISIBLE);

                    tvItsDone.setText(error);

                    // Other errors show the server message for 4 seconds, twice as long as the
                    // success text.
                    handlerItsDone.postDelayed(new Runnable() {
                        public void run() {
                            displayDone(false, true);
                        }
                    }, 4000);
                }
            }
        });

        this.btValidationBet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The done panel opens with its spinner first, so it is already visible when the
                // request callback swaps in the result text. HAS_BET is set when the server accepts
                // the bet.
                tvItsDone.setVisibility(View.INVISIBLE);
                pbItsDone.setVisibility(View.VISIBLE);
                displayDone(true, true);

                // The whole match object, with the pick and stake written into `BET`, is sent.
                mBetMatchFragment.wdb.execute(mBetMatchFragment.match, false);

                // The validation panel closes while the done panel, opened just above, shows
                // progress.
                displayValidation(false, true);
            }

        });

        this.btViewListing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // This button, the challenge-now button and the add icon all open the same
                // challenger screen.
                mBetMatchFragment.afficheChallenger();

            }

        });

        this.btChallangeNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mBetMatchFragment.afficheChallenger();

            }

        });

        this.ivAddChallenger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mBetMatchFragment.afficheChallenger();

            }
        });

        this.sbBetValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The pick buttons always set at least one score to 1, so 0–0 means no outcome has
                // been chosen yet and the validation panel stays closed.
                if (mBetMatchFragment.match.BET.SCORE_LOCAL > 0 || mBetMatchFragment.match.BET.SCORE_VISITOR > 0)
                    displayValidation(true, true);

                updatePossibleWin();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Fires for programmatic changes too (`fromUser` is ignored), so `setMax` or
                // `setProgress` in `initSeekBar` also rewrite the stake; progress 80 gives a stake
                // of "100".
                mBetMatchFragment.match.BET.setMise(String.valueOf(sbBetValue.getProgress() + minBet));
                betValue.setText(mBetMatchFragment.match.BET.getMise());
            }
        });

        // Initialisation du layout

        initSeekBar();
        // Passing `false` for animate collapses the panels immediately on creation.
        displayValidation(false, false);
        displayDone(false, false);
        displayWon(false, false);
        displayLost(false, false);

        // The credits string is formatted with the remaining points as given by `infoUser`.
        this.creditRemain.setText(mContext.getString(R.string.credits_remaining, this.infoUser.getPOINTS_RESTANT()));

        // Hidden until `update()` knows whether the match date has passed.
        this.ivAddChallenger.setVisibility(View.INVISIBLE);

        afficheBtChallengeNow(false);

        // Initialisation de la liste des events
        this.lve = new ListViewEvents(mBetMatchFragment.getGestionActivity(), mBetMatchFragment.match, null, (ProgressBar) includeEdit.findViewById(R.id.progressBarLoading));
        // The events adapter is built on the same match object the rest of this panel edits.
        this.listViewEvents.setAdapter(this.lve);
        this.listViewEvents.setHasFixedSize(true);
        this.listViewEvents.setLayoutManager(new LinearLayoutManager(betMatchFragment.getActivity()));


    }

    /*
    * Affiche un dialog permettant ajout du crédit
     */
    private void showWarningCredit() {
        // Built anew on every lack-of-credit error; both buttons dismiss it, and "yes" first opens
        // the credit purchase screen.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layer_warning_credit);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        // set Yes
        Button button_yes = (Button) dialog.findViewById(R.id.button_yes);
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBetMatchFragment.getGestionActivity().afficheMoreCredit();
                dialog.dismiss();
            }
        });

        // Set No
        Button button_no = (Button) dialog.findViewById(R.id.button_no);
        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Collapses the button by setting its height to 0 instead of changing visibility, and restores
     * it with WRAP_CONTENT.
     */
    private void afficheBtListing(boolean affiche) {

        if (affiche)
            this.btViewListing.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            this.btViewListing.getLayoutParams().height = 0;
        // Reassigning the same params object is what makes the view request a new layout with the
        // changed height.
        this.btViewListing.setLayoutParams(this.btViewListing.getLayoutParams());
        this.btViewListing.invalidate();
    }

    /**
     * Colours the three outcome buttons; the real result is compared with the pick only for a
     * final match whose date has passed, and otherwise only the pick is shown.
     */
    public void updateBoutonWin() {

        // Both a passed date and the FINAL state are needed; a started but unfinished match still
        // shows only the pick in orange.
        if (MyDate.isDatePassed(mBetMatchFragment.match.DATE) && mBetMatchFragment.match.ETAT.equals(ConstApp.ETAT_MATCH.FINAL)) {

            // Real local win, so team 1 turns green; a pick of visitor or draw then turns that
            // button red. Example: result 2–1 with pick 0–1 gives team 1 green, team 2 red and the
            // draw grey.
            if (mBetMatchFragment.match.SCORE_LOCAL > mBetMatchFragment.match.SCORE_VISITOR) {
                setBlocPariWinLose(this.btWinTeam1, team1Cote, COLORS.GREEN);
                setBlocPariWinLose(this.btWinNull, tvNullCote, COLORS.GREY);
                setBlocPariWinLose(this.btWinTeam2, team2Cote, COLORS.GREY);

                // A correct pick needs no extra colour because its button is already green.
                if (mBetMatchFragment.match.BET.SCORE_LOCAL < mBetMatchFragment.match.BET.SCORE_VISITOR)
                    setBlocPariWinLose(this.btWinTeam2, team2Cote, COLORS.RED);
                else if (mBetMatchFragment.match.BET.SCORE_LOCAL == mBetMatchFragment.match.BET.SCORE_VISITOR)
                    setBlocPariWinLose(this.btWinNull, tvNullCote, COLORS.RED);

            } else if (mBetMatchFragment.match.SCORE_LOCAL < mBetMatchFragment.match.SCORE_VISITOR) {
                setBlocPariWinLose(this.btWinTeam1, team1Cote, COLORS.GREY);
                setBlocPariWinLose(this.btWinNull, tvNullCote, COLORS.GREY);
                setBlocPariWinLose(this.btWinTeam2, team2Cote, COLORS.GREEN);

                if (mBetMatchFragment.match.BET.SCORE_LOCAL > mBetMatchFragment.match.BET.SCORE_VISITOR)
                    setBlocPariWinLose(this.btWinTeam1, team1Cote, COLORS.RED);
                else if (mBetMatchFragment.match.BET.SCORE_LOCAL == mBetMatchFragment.match.BET.SCORE_VISITOR)
                    setBlocPariWinLose(this.btWinNull, tvNullCote, COLORS.RED);

            } else {
                setBlocPariWinLose(this.btWinTeam1, team1Cote, COLORS.GREY);
                setBlocPariWinLose(this.btWinNull, tvNullCote, COLORS.GREEN);
                setBlocPariWinLose(this.btWinTeam2, team2Cote, COLORS.GREY);

                if (mBetMatchFragment.match.BET.SCORE_LOCAL < mBetMatchFragment.match.BET.SCORE_VISITOR)
                    setBlocPariWinLose(this.btWinTeam2, team2Cote, COLORS.RED);
                else if (mBetMatchFragment.match.BET.SCORE_LOCAL > mBetMatchFragment.match.BET.SCORE_VISITOR)
                    setBlocPariWinLose(this.btWinTeam1, team1Cote, COLORS.RED);

            }
        } else {

            // Before the result is known, the picked outcome is orange; equal bet scores,
            // including an untouched 0–0, fall to the last branch and mark the draw.
            if (mBetMatchFragment.match.BET.SCORE_LOCAL > mBetMatchFragment.match.BET.SCORE_VISITOR) {
                setBlocPariWinLose(this.btWinTeam1, team1Cote, COLORS.ORANGE);
                setBlocPariWinLose(this.btWinNull, tvNullCote, COLORS.GREY);
                setBlocPariWinLose(this.btWinTeam2, team2Cote, COLORS.GREY);

            } else if (mBetMatchFragment.match.BET.SCORE_LOCAL < mBetMatchFragment.match.BET.SCORE_VISITOR) {
                setBlocPariWinLose(this.btWinTeam1, team1Cote, COLORS.GREY);
                setBlocPariWinLose(this.btWinNull, tvNullCote, COLORS.GREY);
                setBlocPariWinLose(this.btWinTeam2, team2Cote, COLORS.ORANGE);

            } else {
                setBlocPariWinLose(this.btWinTeam1, team1Cote, COLORS.GREY);
                setBlocPariWinLose(this.btWinNull, tvNullCote, COLORS.ORANGE);
                setBlocPariWinLose(this.btWinTeam2, team2Cote, COLORS.GREY);

            }
        }


    }

    /**
     * Applies the background drawable and text colour for one state to a button and its odds label
     * together, so both always match; any value other than green, orange or red gets the dark grey
     * style.
     */
    private void setBlocPariWinLose(Button bt, TextView cote, COLORS coul) {

        if (coul == COLORS.GREEN) {
            bt.setBackgroundResource(R.drawable.bt_vert);
            bt.setTextColor(mContext.getResources().getColor(R.color.vert_bt_et));
            cote.setTextColor(mContext.getResources().getColor(R.color.vert_bt_et));
        } else if (coul == COLORS.ORANGE) {
            bt.setBackgroundResource(R.drawable.bt_orange);
            bt.setTextColor(mContext.getResources().getColor(R.color.orange_generic));
            cote.setTextColor(mContext.getResources().getColor(R.color.orange_generic));
        } else if (coul == COLORS.RED) {
            bt.setBackgroundResource(R.drawable.bt_rouge);
            bt.setTextColor(mContext.getResources().getColor(R.color.rouge_tv_et));
            cote.setTextColor(mContext.getResources().getColor(R.color.rouge_tv_et));
        } else {
            bt.setBackgroundResource(R.drawable.bt_gris_fonce);
            bt.setTextColor(mContext.getResources().getColor(R.color.gris_fonce_tv_et));
            cote.setTextColor(mContext.getResources().getColor(R.color.gris_fonce_tv_et));
        }
    }

    /**
     * Sets the slider range from the remaining credits and moves the thumb to the current stake;
     * `parseInt` throws if the credits or stake are not plain integer strings.
     */
    public void initSeekBar() {

        // Pari à 30 % de son crédit
        int max = (int) (Integer.parseInt(this.infoUser.getPOINTS_RESTANT()) * 0.3) - minBet;

        // La mise déjà placée reste toujours atteignable
        if (max < (Integer.parseInt(mBetMatchFragment.match.BET.getMise()) - minBet))
            max = Integer.parseInt(mBetMatchFragment.match.BET.getMise()) - minBet;

        // Read before setMax: a new max fires onProgressChanged, which writes the old progress
        // back into the stake.
        int mise = Integer.parseInt(mBetMatchFragment.match.BET.getMise());
        // Example: 1000 credits give max 300 − 20 = 280, so stakes run from 20 to 300; an existing
        // stake of 350 raises max to 330 instead.
        sbBetValue.setMax(max);
        sbBetValue.setProgress(mise - minBet);
    }

    /*
     *  Affiche le layout validation
     */
    private void displayValidation(boolean visible, boolean animate) {

        // `animate` is passed through to `MyAnimation`; the constructor uses `false` so the panel
        // is collapsed on the first frame.
        if (visible) {
            MyAnimation.showHeight(includeValidation, animate);
        } else {
            MyAnimation.hideHeight(includeValidation, animate);
        }
    }

    /*
     * Affiche le layout match gagne
     */
    public void displayWon(boolean visible, boolean animate) {

        // Same show or hide pattern as the validation panel, for the panel of a won bet.
        if (visible) {
            MyAnimation.showHeight(includeWon, animate);
        } else {
            MyAnimation.hideHeight(includeWon, animate);
        }
    }

    /*
      * Affiche le layout match perdu
      */
    public void displayLost(boolean visible, boolean animate) {

        // Same pattern for the panel of a lost bet; `update()` fills its text before opening it.
        if (visible) {
            MyAnimation.showHeight(includeLost, animate);
        } else {
            MyAnimation.hideHeight(includeLost, animate);
        }
    }

    /*
     * Affiche le layout you placed a bet
     */
    public void displayDone(boolean visible, boolean animate) {

        // Opened with its spinner on submission and closed by the request callback or the
        // lack-of-credit branch.
        if (visible) {
            MyAnimation.showHeight(includeDone, animate);
        } else {
            MyAnimation.hideHeight(includeDone, animate);
        }
    }

    /**
     * Lets the fragment hide the large loader without running a full refresh.
     */
    public void closeProgressLoading() {
        progressBarLoadingBig.setVisibility(View.INVISIBLE);
    }

    /**
     * Refreshes the whole panel from the current match and bet; it can run more than once, so each
     * call reassigns or clears listeners and layout heights instead of adding to them.
     */
    public void update() {

        this.progressBarLoadingBig.setVisibility(View.INVISIBLE);


        this.creditRemain.setText(mContext.getString(R.string.credits_remaining, this.infoUser.getPOINTS_RESTANT()));

        // The slider limit is recomputed here because the credits may have changed since the
        // constructor ran.
        initSeekBar();

        // Si le match n'est pas encore joué, on peut voter
        if (!MyDate.isDatePassed(mBetMatchFragment.match.DATE)) {
            // Picks can only change before the match date; each pick rewrites `BET` scores as 1–0,
            // 0–1 or 1–1 and then refreshes the winnings, colours and validation panel.
            this.btWinTeam1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mBetMatchFragment.match.BET.SCORE_LOCAL = 1;
                    mBetMatchFragment.match.BET.SCORE_VISITOR = 0;

                    updatePossibleWin();
                    updateBoutonWin();
                    displayValidation(true, true);
                }
            });

            this.btWinTeam2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mBetMatchFragment.match.BET.SCORE_LOCAL = 0;
                    mBetMatchFragment.match.BET.SCORE_VISITOR = 1;

                    updatePossibleWin();
                    updateBoutonWin();
                    displayValidation(true, true);
                }
            });
        } else {
            // After the match date the team buttons stop reacting, so the pick stays frozen.
            this.btWinTeam1.setOnClickListener(null);
            this.btWinTeam2.setOnClickListener(null);
        }

        // Null odds of 0 mean the match has no draw option, so its button and odds are hidden
        // rather than given a listener.
        if (mBetMatchFragment.match.COTE_NULL == 0) {
            this.btWinNull.setVisibility(View.INVISIBLE);
            this.tvNullCote.setVisibility(View.INVISIBLE);
        } else if (!MyDate.isDatePassed(mBetMatchFragment.match.DATE))
            this.btWinNull.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mBetMatchFragment.match.BET.SCORE_LOCAL = 1;
                    mBetMatchFragment.match.BET.SCORE_VISITOR = 1;

                    updatePossibleWin();
                    updateBoutonWin();
                    displayValidation(true, true);
                }
            });

        // Without a placed bet and before the date, the buttons keep their layout colours, so no
        // pick is shown as chosen.
        if (mBetMatchFragment.match.BET.HAS_BET || MyDate.isDatePassed(mBetMatchFragment.match.DATE))
            updateBoutonWin();

        // A past match locks the stake: the slider is disabled and its thumb removed, and no
        // challenger can be added.
        if (MyDate.isDatePassed(mBetMatchFragment.match.DATE)) {
            this.ivAddChallenger.setVisibility(View.INVISIBLE);
            this.ivAddChallenger.setEnabled(false);
            this.sbBetValue.setEnabled(false);
            this.sbBetValue.setThumb(null);
            // The listing button appears only when the past match has at least one challenged
            // friend to list.
            if (mBetMatchFragment.match.BET.CHALLENGED.length > 0)
                afficheBtListing(true);
        } else
            this.ivAddChallenger.setVisibility(View.VISIBLE);

        // Si le pari est terminé (gagné ou perdu)
        if (mBetMatchFragment.match.BET.isTermine()) {
            // A finished bet colours the stake green or red and opens the matching result panel;
            // the lost text shows the stake in bold before the lost label.
            if (mBetMatchFragment.match.BET.hasWon()) {
                this.betValue.setTextColor(mContext.getResources().getColor(R.color.vert_bt_et));
                displayWon(true, true);
            } else {
                this.betValue.setTextColor(mContext.getResources().getColor(R.color.rouge_tv_et));
                this.tvValueLost.setText(Html.fromHtml("<b>" + mBetMatchFragment.match.BET.getMise() + "</b> " + mContext
                        .getString(R.string.lost_minus)));
                displayLost(true, true);
            }
        }

        this.betValue.setText(mBetMatchFragment.match.BET.getMise());

        // The challenge-now button is shown only before the match date and while nobody has been
        // challenged yet.
        if (MyDate.isDatePassed(mBetMatchFragment.match.DATE))
            afficheBtChallengeNow(false);
        else if (mBetMatchFragment.match.BET.CHALLENGED.length == 0)
            afficheBtChallengeNow(true);
        else
            afficheBtChallengeNow(false);

        // The leading space in these texts separates each value from the label before it in the
        // layout.
        this.dateMatch.setText(" " + MyDate.getDateForAffComplet(mContext, mBetMatchFragment.match.DATE));

        this.team1.setText(mBetMatchFragment.match.TEAM_LOCAL.LIBELLE);
        this.team1Cote.setText(" " + mBetMatchFragment.match.getCoteLocalFormat());

        this.team2.setText(mBetMatchFragment.match.TEAM_VISITOR.LIBELLE);
        this.team2Cote.setText(" " + mBetMatchFragment.match.getCoteVisitorFormat());

        this.tvNullCote.setText(" " + mBetMatchFragment.match.getCoteNullFormat());

        // For a finished past bet the count shown is the number of challenged friends who lost,
        // not the number challenged.
        if (MyDate.isDatePassed(mBetMatchFragment.match.DATE) && mBetMatchFragment.match.BET.isTermine()) {
            this.tvNbChallenged.setText(Html.fromHtml(mContext.getString(R.string.won_friends_challenged, String.valueOf(mBetMatchFragment.match.BET.NB_CHALLENGED_LOSED))));
        } else {
            this.tvNbChallenged.setText(Html.fromHtml(mContext.getString(R.string.friends_challenged, String.valueOf(mBetMatchFragment.match.BET.CHALLENGED.length))));
        }

        // Runs last, after the stake text and counts above have been refreshed.
        this.updatePossibleWin();

        // Met à jour la liste des challenged

        updateSvListChallenged();
    }

    /**
     * Collapses or expands the challenge-now button by height; even with `true` it stays collapsed
     * if any friend has already been challenged.
     */
    void afficheBtChallengeNow(boolean affiche) {

        if (!affiche)
            this.btChallangeNow.getLayoutParams().height = 0;
        else if (mBetMatchFragment.match.BET.CHALLENGED.length == 0)
            this.btChallangeNow.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            this.btChallangeNow.getLayoutParams().height = 0;
        // Reassigning the params makes the height change take effect on the next layout.
        this.btChallangeNow.setLayoutParams(this.btChallangeNow.getLayoutParams());
        this.btChallangeNow.invalidate();
    }

    /**
     * Shows the row of challenged friends' pictures only while the bet is open and the match date
     * has not passed; in every other case the row is collapsed to height 0.
     */
    void updateSvListChallenged() {

        // Si personne n'a challenged
        if (mBetMatchFragment.match.BET.CHALLENGED.length == 0) {
            this.llChallenged.getLayoutParams().height = 0;
        }
        // Si des personnes ont challenged et que le match n'est pas encore joué
        else if (!mBetMatchFragment.match.BET.isTermine() && !MyDate.isDatePassed(mBetMatchFragment.match.DATE)) {

            // The row is rebuilt from scratch on each call, so repeated `update()` calls do not
            // duplicate pictures.
            this.llChallenged.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

            this.llListChallenged.removeAllViewsInLayout();

            for (InfosUser u : mBetMatchFragment.match.BET.CHALLENGED) {
                View inflatedView = View.inflate(mContext, R.layout.include_bet_match_edit_elt_challenged, null);

                NetworkImageView picture = (NetworkImageView) inflatedView.findViewById(R.id.imageView_picture_profil);
                // Users with an empty picture string get the default user image instead of a
                // network load.
                if (!u.PICTURE.equals(""))
                    picture.setImageUrl(u.PICTURE, VolleySingleton.getInstance().getImageLoader());
                else
                    picture.setDefaultImageResId(R.mipmap.user_big);

                this.llListChallenged.addView(inflatedView);
            }

            // The scroll waits 100 ms so it runs after the new children are laid out, leaving the
            // row scrolled to its right end.
            handlerHorizontalScrollView.postDelayed(new Runnable() {
                public void run() {
                    svListChallenged.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100);
        }
        // Si des personnes ont challenged et que le match est passé ou le pari terminé
        else {
            // Challengers exist but the bet is finished or the match is past, so the row is
            // hidden.
            this.llChallenged.getLayoutParams().height = 0;
        }

        this.llChallenged.setLayoutParams(this.llChallenged.getLayoutParams());
        this.llChallenged.invalidate();

    }


    /**
     * Computes the projected gain from the picked outcome's odds, the stake and the challenge
     * bonus, and writes it to the validation panel and the detail texts of both panels.
     */
    void updatePossibleWin() {

        int cote;

        // Bet scores select the odds: a local win uses local odds, a visitor win uses visitor
        // odds, and equal scores (including 0–0) use the null odds.
        if (mBetMatchFragment.match.BET.SCORE_LOCAL > mBetMatchFragment.match.BET.SCORE_VISITOR)
            cote = mBetMatchFragment.match.COTE_LOCAL;
        else if (mBetMatchFragment.match.BET.SCORE_LOCAL < mBetMatchFragment.match.BET.SCORE_VISITOR)
            cote = mBetMatchFragment.match.COTE_VISITOR;
        else
            cote = mBetMatchFragment.match.COTE_NULL;

        int nbChallanged;
        // Once the bet is finished, only friends who lost count, and only if the user won; before
        // that every challenged friend counts.
        if (mBetMatchFragment.match.BET.isTermine()) {
            nbChallanged = (mBetMatchFragment.match.BET.hasWon()) ? mBetMatchFragment.match.BET.NB_CHALLENGED_LOSED : 0;
        } else {
            nbChallanged = mBetMatchFragment.match.BET.CHALLENGED.length;
        }
        // The division by 100 treats the odds as hundredths and, being integer division, truncates
        // before rounding. Example: stake 100, odds 250, bonus 10 and 3 friends give 250 + 30 =
        // 280; stake 25 at odds 150 gives 37, not 37.5.
        int total = Math.round((Integer.parseInt(mBetMatchFragment.match.BET.getMise()) * cote) / 100 + Integer.parseInt(mBetMatchFragment.match.CHALLENGE_GAINS) * nbChallanged);

        this.possibleWin.setText(Html.fromHtml(
                mContext.getString(R.string.possible_win_value_credits, String.valueOf(total))));
        // The won panel shows the gains stored on the bet, not the total computed above.
        this.tvValueWon.setText(Html.fromHtml(
                mContext.getString(R.string.won_value_credits, mBetMatchFragment.match.BET.GAINS)));

        // One detail string fills both the validation panel and the won panel, so both show the
        // same breakdown of odds, stake, bonus and friend count.
        final String str = mContext.getString(R.string.cote_x_mise_plus_gain_x_friend_challenged,
                mBetMatchFragment.match.getCoteToLocalFormat(cote),
                mBetMatchFragment.match.BET.getMise(),
                mBetMatchFragment.match.CHALLENGE_GAINS,
                String.valueOf(nbChallanged));

        this.detailWin.setText(Html.fromHtml(
                str));
        this.detailWon.setText(Html.fromHtml(
                str));
    }

}
