/*
 * Runs a referee's match screen: it shows both teams' short names, logos, scores, card and
 * substitution counts, and walks the match through a MATCH_STATUS machine from kick-off through
 * halves, added time, extra time and penalties. Every button reaches onClick, which routes to a
 * handler that checks the current status, moves it with setMatchStatus and redraws the screen
 * through updateUI and setMatchStatusText. Each status change stamps matchStartTime in epoch
 * seconds and reports the status and stamp to the MatchFragmentCallback, and the clock readings
 * are always the current time minus that stamp. updateTimeCounter, endHalf, updateMatchInfo,
 * resetMatch and cancelMatchAlarm are public entry points for the host to drive the timer, end
 * periods and push new counts. One instance is shared through a static field that getInstance
 * fills and onDestroy clears, and a background thread refreshes the wall-clock text once a minute.
 */
package com.gallemex.referee.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.gallemex.referee.R;
import com.gallemex.referee.common.alarm.AlarmReceiver;
import com.gallemex.referee.common.callback.MatchFragmentCallback;
import com.gallemex.referee.common.enums.MATCH_EVENT;
import com.gallemex.referee.common.enums.MATCH_STATUS;
import com.gallemex.referee.common.enums.SELECTED_TEAM;
import com.gallemex.referee.common.utils.UIUtils;
import com.gallemex.referee.common.utils.Util;
import com.gallemex.referee.model.Game;
import com.gallemex.referee.model.MatchAlarm;
import com.gallemex.referee.model.MatchInfo;

/**
 * Registers itself as the click listener of every button and team panel, so onClick is the single
 * entry point for the referee's taps.
 */
public class MatchMainFragment extends Fragment implements View.OnClickListener {

    private TextView tvHalfText;
    private TextView tvCurTime;

    private LinearLayout llLocalTeam, llVisitorTeam;
    private TextView tvLocalTeamShortName, tvLocalTeamScore, tvVisitorTeamShortName, tvVisitorTeamScore;

    private ImageView ivLocalTeamLogo, ivVisitorTeamLogo;

    private ImageView ivStartHalf;
    private TextView tvEndMatch, tvStartExtra, tvStartPenalty, tvRecordPenalty;

    /**
     * The shared instance that getInstance returns. onAttach replaces it with a recreated page,
     * and onDestroy clears it so the next getInstance call builds a fresh page with the game it is
     * given.
     */
    private static MatchMainFragment fragment;

    /**
     * Receives status changes, match events and navigation taps. The handlers check it for null
     * before calling it.
     */
    private MatchFragmentCallback matchFragmentCallback;

    private TextView tvEndHalfMatch;
    private LinearLayout llMatchTimer;
    private TextView tvHalfTimeCounter;
    private TextView tvAdditionalTimeCounter;
    private ProgressBar pbMatch;

    // Match Information
    private TextView tvLocalYellowCard;
    private TextView tvVisitorYellowCard;
    private TextView tvLocalRedCard;
    private TextView tvVisitorRedCard;
    private TextView tvLocalSub;
    private TextView tvVisitorSub;

    /**
     * The team chosen to kick off or to take a penalty. NONE makes startHalf and onRecordPenalty
     * show a toast and return without acting.
     */
    private SELECTED_TEAM selectedTeam = SELECTED_TEAM.NONE;
    /**
     * Decides every visibility, label and timer branch below. Its IDLE_FIRST default is
     * overwritten from game.match_status by the constructor or onAttach.
     */
    private MATCH_STATUS matchStatus = MATCH_STATUS.IDLE_FIRST;
    /**
     * Also the loop condition of CurrentTimeRunner, so setting it to null is what ends that loop.
     */
    private Thread currentTimeThread;

    /**
     * The last reminder scheduled by setMatchAlarm. cancelMatchAlarm hands this object to
     * AlarmReceiver, so it stays null until this instance has started a period.
     */
    private MatchAlarm matchAlarm;

    /**
     * Epoch seconds of the last status change. Elapsed play time is always the current time in
     * seconds minus this value, so each status change restarts the count from zero.
     */
    private int matchStartTime = 0;
    private int extraTimeInSec = 0;
    private int tempTime = 0;

    private Game game;

    /**
     * Used by the fragment manager when it recreates the page after a rotation or a process
     * restore. onAttach then takes the game from the arguments and the callback from the activity.
     */
    public MatchMainFragment() {
    }

    /**
     * Stores the game in the arguments bundle as well as in the field, so a page the fragment
     * manager recreates can read it back in onAttach.
     */
    public MatchMainFragment(MatchFragmentCallback matchFragmentCallback, Game game) {
        this.matchFragmentCallback = matchFragmentCallback;
        this.game = game;
        Bundle arguments = new Bundle();
        arguments.putParcelable("game", game);
        setArguments(arguments);

        // Restore status
        matchStatus = game.match_status;
        // Restoring the start time lets the clock continue from the saved stamp instead of from
        // zero.
        matchStartTime = game.match_start_time;
    }

    /**
     * When an instance already exists, the callback and game passed here are not used and the
     * existing page is returned unchanged.
     */
    public static MatchMainFragment getInstance(MatchFragmentCallback matchFragmentCallback, Game game){
        if (fragment == null){
            fragment = new MatchMainFragment(matchFragmentCallback, game);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A recreated page takes its game and the activity as callback, restores status and start
        // time as the constructor does, and becomes the instance that getInstance returns, so the
        // match screen's updates reach the page shown.
        if (game == null) {
            game = getArguments().getParcelable("game");
            // The host activity must implement MatchFragmentCallback, or this cast throws
            // ClassCastException.
            matchFragmentCallback = (MatchFragmentCallback) context;
            matchStatus = game.match_status;
            matchStartTime = game.match_start_time;
            fragment = this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupting cuts the runner's minute-long sleep short. Because the runner catches the
        // InterruptedException, which clears the interrupt flag, it is the null reference set next
        // that ends its loop.
        if(currentTimeThread != null && !currentTimeThread.isInterrupted()){
            currentTimeThread.interrupt();
            currentTimeThread = null;
        }

        // Without clearing the static field, getInstance would keep returning this destroyed page.
        fragment = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_match_main, container, false);
        initView(rootView);

        showData();

        // onCreateView runs again when only the view is rebuilt, so this check keeps a single
        // clock thread per fragment instance.
        if(currentTimeThread == null) {
            currentTimeRunner = new CurrentTimeRunner();
            currentTimeThread = new Thread(currentTimeRunner);
            currentTimeThread.start();
        }

        return rootView;
    }

    /**
     * Binds every view, sizes the progress bar for the restored status and registers this fragment
     * for clicks. It must run before showData, which writes into these views.
     */
    void initView(View rootView){
        tvHalfText = rootView.findViewById(R.id.tv_half_text);
        tvCurTime = rootView.findViewById(R.id.tv_cur_time);

        llLocalTeam = rootView.findViewById(R.id.ll_local_team);
        llVisitorTeam = rootView.findViewById(R.id.ll_visitor_team);

        tvLocalTeamShortName = rootView.findViewById(R.id.tv_local_team_short_name);
        tvLocalTeamScore = rootView.findViewById(R.id.tv_local_team_score);
        tvVisitorTeamShortName = rootView.findViewById(R.id.tv_visitor_team_short_name);
        tvVisitorTeamScore = rootView.findViewById(R.id.tv_visitor_team_score);

        ivLocalTeamLogo = rootView.findViewById(R.id.iv_local_team_logo);
        ivVisitorTeamLogo = rootView.findViewById(R.id.iv_visitor_team_logo);

        ivStartHalf = rootView.findViewById(R.id.iv_start_half);
        tvEndMatch = rootView.findViewById(R.id.tv_end_match);
        tvStartExtra = rootView.findViewById(R.id.tv_start_extra);
        tvStartPenalty = rootView.findViewById(R.id.tv_start_penalty);
        tvRecordPenalty = rootView.findViewById(R.id.tv_record_penalty);

        tvEndHalfMatch = rootView.findViewById(R.id.tv_end_half);
        llMatchTimer = rootView.findViewById(R.id.ll_match_timer);
        tvHalfTimeCounter = rootView.findViewById(R.id.tv_half_time_counter);
        tvAdditionalTimeCounter = rootView.findViewById(R.id.tv_additional_time_counter);
        pbMatch = rootView.findViewById(R.id.pb_match);

        tvLocalYellowCard = rootView.findViewById(R.id.tv_local_yellow_card);
        tvVisitorYellowCard = rootView.findViewById(R.id.tv_visitor_yellow_card);
        tvLocalRedCard = rootView.findViewById(R.id.tv_local_red_card);
        tvVisitorRedCard = rootView.findViewById(R.id.tv_visitor_red_card);
        tvLocalSub = rootView.findViewById(R.id.tv_local_sub);
        tvVisitorSub = rootView.findViewById(R.id.tv_visitor_sub);

        // The bar's max is in seconds: the period's length in minutes (extra_half_time while an
        // extra half runs, else half_time) times 60.
        pbMatch.setMax((matchStatus == MATCH_STATUS.EXTRA_FIRST_HALF || matchStatus == MATCH_STATUS.EXTRA_SECOND_HALF ? game.extra_half_time : game.half_time) * 60);

        // The three navigation views are looked up only to attach the listener, so they have no
        // fields.
        llLocalTeam.setOnClickListener(this);
        llVisitorTeam.setOnClickListener(this);
        rootView.findViewById(R.id.tv_match_home).setOnClickListener(this);
        rootView.findViewById(R.id.tv_match_menu).setOnClickListener(this);
        rootView.findViewById(R.id.tv_match_away).setOnClickListener(this);
        ivStartHalf.setOnClickListener(this);
        tvEndMatch.setOnClickListener(this);
        tvStartExtra.setOnClickListener(this);
        tvStartPenalty.setOnClickListener(this);
        tvRecordPenalty.setOnClickListener(this);
        tvEndHalfMatch.setOnClickListener(this);
    }

    /**
     * Order matters here: resetTeamSelect clears every highlight before the names and logos are
     * set, and only then does a restored second-period idle status get its kick-off team
     * highlighted again.
     */
    void showData(){
        updateUI();
        setMatchStatusText();
        updateMatchInfo(game.match_info);
        resetTeamSelect();
        setShortTeamName();
        setTeamLogos();

        // On a freshly restored page selectedTeam is still NONE, so selectTeamSecondHalf
        // highlights the local team.
        if(matchStatus == MATCH_STATUS.IDLE_SECOND ||
                matchStatus == MATCH_STATUS.IDLE_SECOND_EXTRA){
            selectTeamSecondHalf();
        }
    }

    /**
     * Shows only the controls that make sense for the status. Idle statuses show the start button,
     * running periods show the timer and the end-half button, penalties show the record button,
     * and MATCH_FINISHED hides every one of them.
     */
    void updateUI(){
        switch (matchStatus){
            case IDLE_FIRST:
            case IDLE_SECOND:
            case IDLE_FIRST_EXTRA:
            case IDLE_SECOND_EXTRA:
                ivStartHalf.setVisibility(View.VISIBLE);
                llMatchTimer.setVisibility(View.GONE);
                tvEndMatch.setVisibility(View.GONE);
                tvStartExtra.setVisibility(View.GONE);
                tvStartPenalty.setVisibility(View.GONE);
                tvRecordPenalty.setVisibility(View.GONE);
                tvEndHalfMatch.setVisibility(View.GONE);
                break;

            case FIRST_HALF:
            case SECOND_HALF:
            case FIRST_ADDITION:
            case SECOND_ADDITION:
            case EXTRA_FIRST_HALF:
            case EXTRA_SECOND_HALF:
            case EXTRA_FIRST_ADDITION:
            case EXTRA_SECOND_ADDITION:
                ivStartHalf.setVisibility(View.GONE);
                llMatchTimer.setVisibility(View.VISIBLE);
                tvEndMatch.setVisibility(View.GONE);
                tvStartExtra.setVisibility(View.GONE);
                tvStartPenalty.setVisibility(View.GONE);
                tvRecordPenalty.setVisibility(View.GONE);
                tvEndHalfMatch.setVisibility(View.VISIBLE);
                break;

            case IDLE_FULL:
                ivStartHalf.setVisibility(View.GONE);
                llMatchTimer.setVisibility(View.GONE);
                tvEndMatch.setVisibility(View.VISIBLE);
                // At full time the extra-time button appears only when the game has extra time.
                tvStartExtra.setVisibility(game.has_extra_time ? View.VISIBLE : View.GONE);
                // The penalty button appears here only when there is no extra time. With both
                // enabled, penalties are reached through IDLE_PENALTY after extra time instead.
                tvStartPenalty.setVisibility(game.has_penalty && !game.has_extra_time ? View.VISIBLE : View.GONE);
                tvRecordPenalty.setVisibility(View.GONE);
                tvEndHalfMatch.setVisibility(View.GONE);
                break;

            case IDLE_PENALTY:
                ivStartHalf.setVisibility(View.GONE);
                llMatchTimer.setVisibility(View.GONE);
                tvEndMatch.setVisibility(View.VISIBLE);
                tvStartExtra.setVisibility(View.GONE);
                // At IDLE_PENALTY the end-match button is always offered, and penalties are
                // offered only when the game has them.
                tvStartPenalty.setVisibility(game.has_penalty ? View.VISIBLE : View.GONE);
                tvRecordPenalty.setVisibility(View.GONE);
                tvEndHalfMatch.setVisibility(View.GONE);
                break;

            case PENALTY:
                ivStartHalf.setVisibility(View.GONE);
                llMatchTimer.setVisibility(View.GONE);
                tvEndMatch.setVisibility(View.GONE);
                tvStartExtra.setVisibility(View.GONE);
                tvStartPenalty.setVisibility(View.GONE);
                tvRecordPenalty.setVisibility(View.VISIBLE);
                tvEndHalfMatch.setVisibility(View.GONE);
                break;

            case PENALTY_FINISHED:
                ivStartHalf.setVisibility(View.GONE);
                llMatchTimer.setVisibility(View.GONE);
                tvEndMatch.setVisibility(View.VISIBLE);
                tvStartExtra.setVisibility(View.GONE);
                tvStartPenalty.setVisibility(View.GONE);
                tvRecordPenalty.setVisibility(View.GONE);
                tvEndHalfMatch.setVisibility(View.GONE);
                break;

            case MATCH_FINISHED:
                ivStartHalf.setVisibility(View.GONE);
                llMatchTimer.setVisibility(View.GONE);
                tvEndMatch.setVisibility(View.GONE);
                tvStartExtra.setVisibility(View.GONE);
                tvStartPenalty.setVisibility(View.GONE);
                tvRecordPenalty.setVisibility(View.GONE);
                tvEndHalfMatch.setVisibility(View.GONE);
                break;
        }
    }


    // Click Handler
    void showHomeTeam(){
       // The three navigation handlers only forward the tap to the host and do nothing when no
       // callback is set.
       if (matchFragmentCallback != null){
            matchFragmentCallback.onHomeClicked();
       }
    }

    void showAwayTeam(){
        if (matchFragmentCallback != null){
            matchFragmentCallback.onAwayClicked();
        }
    }

    void showMatchMenu(){
        if (matchFragmentCallback != null){
            matchFragmentCallback.onMenuClicked();
        }
    }

    /**
     * A team can be picked only before the first period, before the first extra period, or during
     * penalties. In IDLE_SECOND and IDLE_SECOND_EXTRA the kick-off side is chosen automatically by
     * selectTeamSecondHalf, so taps there are ignored.
     */
    void onSelectLocalTeam(){
        if(matchStatus == MATCH_STATUS.IDLE_FIRST ||
                matchStatus == MATCH_STATUS.IDLE_FIRST_EXTRA ||
                matchStatus == MATCH_STATUS.PENALTY){
            selectLocalTeam();
            selectedTeam = SELECTED_TEAM.LOCAL_TEAM;
        }
    }

    void onSelectVisitorTeam(){
        if(matchStatus == MATCH_STATUS.IDLE_FIRST ||
                matchStatus == MATCH_STATUS.IDLE_FIRST_EXTRA ||
                matchStatus == MATCH_STATUS.PENALTY){
            selectVisitorTeam();
            selectedTeam = SELECTED_TEAM.VISITOR_TEAM;
        }
    }

    /**
     * Highlights the local panel and dims the visitor panel. Unlike selectVisitorTeam it does not
     * set selectedTeam, so callers set it themselves. It reads colors through getActivity, so the
     * page must be attached.
     */
    void selectLocalTeam() {
        llLocalTeam.setBackgroundResource(R.drawable.bg_btn_team_active);
        tvLocalTeamShortName.setTextColor(getActivity().getResources().getColor(R.color.primary));
        tvLocalTeamScore.setTextColor(getActivity().getResources().getColor(R.color.primary));
        llVisitorTeam.setBackgroundResource(R.drawable.bg_btn_team_deactive);
        tvVisitorTeamShortName.setTextColor(getActivity().getResources().getColor(R.color.white));
        tvVisitorTeamScore.setTextColor(getActivity().getResources().getColor(R.color.white));
    }

    /**
     * Mirror of selectLocalTeam, but it also records VISITOR_TEAM as the selection.
     */
    void selectVisitorTeam() {
        llLocalTeam.setBackgroundResource(R.drawable.bg_btn_team_deactive);
        tvLocalTeamShortName.setTextColor(getActivity().getResources().getColor(R.color.white));
        tvLocalTeamScore.setTextColor(getActivity().getResources().getColor(R.color.white));
        llVisitorTeam.setBackgroundResource(R.drawable.bg_btn_team_active);
        tvVisitorTeamShortName.setTextColor(getActivity().getResources().getColor(R.color.primary));
        tvVisitorTeamScore.setTextColor(getActivity().getResources().getColor(R.color.primary));
        selectedTeam = SELECTED_TEAM.VISITOR_TEAM;
    }

    /**
     * Gives the opening of the next period to the other team. If the local team kicked off the
     * first half, the visitor is highlighted for the second. Any other value, NONE included,
     * selects the local team.
     */
    void selectTeamSecondHalf(){
        if (selectedTeam == SELECTED_TEAM.LOCAL_TEAM){
            selectVisitorTeam();
            selectedTeam = SELECTED_TEAM.VISITOR_TEAM;
        } else {
            selectLocalTeam();
            selectedTeam = SELECTED_TEAM.LOCAL_TEAM;
        }

    }

    /**
     * Changes only colors and backgrounds, not selectedTeam. This lets startHalf clear the
     * highlight while keeping the kicking team for the later swap in selectTeamSecondHalf.
     */
    void resetTeamSelect(){
        llLocalTeam.setBackgroundResource(R.drawable.bg_btn_team_deactive);
        tvLocalTeamShortName.setTextColor(getActivity().getResources().getColor(R.color.white));
        tvLocalTeamScore.setTextColor(getActivity().getResources().getColor(R.color.white));
        llVisitorTeam.setBackgroundResource(R.drawable.bg_btn_team_deactive);
        tvVisitorTeamShortName.setTextColor(getActivity().getResources().getColor(R.color.white));
        tvVisitorTeamScore.setTextColor(getActivity().getResources().getColor(R.color.white));
    }

    /**
     * Each label covers the idle state before a period together with the period itself. Regular
     * added time has its own labels, while extra-time added time shares the extra half's label.
     */
    void setMatchStatusText(){
        switch (matchStatus){
            case IDLE_FIRST:
                tvHalfText.setText(R.string.kick_off);
                break;
            case IDLE_SECOND:
            case SECOND_HALF:
                tvHalfText.setText(R.string.second_half);
                break;
            case IDLE_FIRST_EXTRA:
            case EXTRA_FIRST_HALF:
            case EXTRA_FIRST_ADDITION:
                tvHalfText.setText(R.string.first_extra);
                break;
            case IDLE_SECOND_EXTRA:
            case EXTRA_SECOND_HALF:
            case EXTRA_SECOND_ADDITION:
                tvHalfText.setText(R.string.second_extra);
                break;
            case FIRST_HALF:
                tvHalfText.setText(R.string.first_half);
                break;
            case FIRST_ADDITION:
                tvHalfText.setText(R.string.first_addition);
                break;
            case SECOND_ADDITION:
                tvHalfText.setText(R.string.second_addition);
                break;
            case IDLE_FULL:
                tvHalfText.setText(R.string.match_full_time);
                break;
            case IDLE_PENALTY:
            case PENALTY:
            case PENALTY_FINISHED:
                tvHalfText.setText(R.string.penalty);
                break;
            case MATCH_FINISHED:
                tvHalfText.setText(R.string.match_completed);
                break;
        }
    }

    /**
     * Uses the stored short name when it is present, otherwise one derived by Util from the full
     * team name.
     */
    void setShortTeamName(){
        String local_team_short_name;
        String visitor_team_short_name;
        if (game.local_team_short_name != null && !game.local_team_short_name.isEmpty()){
            local_team_short_name = game.local_team_short_name;
        } else {
            local_team_short_name = Util.getTeamShortName(game.local_team_name);
        }

        if (game.visitor_team_short_name != null && !game.visitor_team_short_name.isEmpty()){
            visitor_team_short_name = game.visitor_team_short_name;
        } else {
            visitor_team_short_name = Util.getTeamShortName(game.visitor_team_name);
        }

        // Two equal short names get side suffixes so the panels stay distinct. For example, both
        // "ABC" become "ABC-L" and "ABC-V".
        if (local_team_short_name.equals(visitor_team_short_name)){
            local_team_short_name += "-L";
            visitor_team_short_name += "-V";
        }

        // An empty name leaves the layout's default text in place.
        if (local_team_short_name != null && !local_team_short_name.isEmpty()){
            tvLocalTeamShortName.setText(local_team_short_name);
        }

        if (visitor_team_short_name != null && !visitor_team_short_name.isEmpty()) {
            tvVisitorTeamShortName.setText(visitor_team_short_name);
        }
    }

    /**
     * Both logos are loaded from their thumbnail values through UIUtils into the two image views.
     */
    void setTeamLogos(){
       UIUtils.setTeamLogoImage(getActivity(), game.local_logo_thumb, ivLocalTeamLogo);
       UIUtils.setTeamLogoImage(getActivity(), game.visitor_logo_thumb, ivVisitorTeamLogo);
    }

    /**
     * Acts only from an idle status and only once a team is chosen. setMatchAlarm stamps the start
     * time and schedules the reminder, then setMatchStatus stamps again and reports the period to
     * the host.
     */
    void startHalf(){
        if (matchStatus == MATCH_STATUS.IDLE_FIRST ||
                matchStatus == MATCH_STATUS.IDLE_SECOND ||
                matchStatus == MATCH_STATUS.IDLE_FIRST_EXTRA ||
                matchStatus == MATCH_STATUS.IDLE_SECOND_EXTRA) {

            if(selectedTeam == SELECTED_TEAM.NONE){
                Toast.makeText(getActivity(), R.string.select_team_to_kick_off, Toast.LENGTH_SHORT).show();
                return;
            }

            if(matchStatus == MATCH_STATUS.IDLE_FIRST) {
                setMatchAlarm(game.half_time);
                setMatchStatus(MATCH_STATUS.FIRST_HALF);
                // For a half_time of 45 the counter starts at "45:00" and the bar's max becomes
                // 2700 seconds.
                tvHalfTimeCounter.setText(String.format("%02d:00", game.half_time));

                pbMatch.setMax(game.half_time * 60);
                pbMatch.setProgress(0);
            } else if(matchStatus == MATCH_STATUS.IDLE_SECOND) {
                setMatchAlarm(game.half_time);
                setMatchStatus(MATCH_STATUS.SECOND_HALF);
                tvHalfTimeCounter.setText(String.format("%02d:00", game.half_time));

                pbMatch.setMax(game.half_time * 60);
                pbMatch.setProgress(0);
            } else if(matchStatus == MATCH_STATUS.IDLE_FIRST_EXTRA) {
                setMatchAlarm(game.extra_half_time);
                setMatchStatus(MATCH_STATUS.EXTRA_FIRST_HALF);
                tvHalfTimeCounter.setText(String.format("%02d:00", game.extra_half_time));
                pbMatch.setMax(game.extra_half_time * 60);
                pbMatch.setProgress(0);
            } else if(matchStatus == MATCH_STATUS.IDLE_SECOND_EXTRA) {
                setMatchAlarm(game.extra_half_time);
                setMatchStatus(MATCH_STATUS.EXTRA_SECOND_HALF);
                tvHalfTimeCounter.setText(String.format("%02d:00", game.extra_half_time));
                pbMatch.setMax(game.extra_half_time * 60);
                pbMatch.setProgress(0);
            }

            // The highlight is cleared, but selectedTeam keeps the kicking team so the next period
            // can swap to the other side.
            resetTeamSelect();
        }
    }

    /**
     * A referee tap ends the period outright, so it passes false: the reminder is cancelled and
     * the status moves to the next idle state.
     */
    void onEndHalf(){
        endHalf(false);
    }

    /**
     * Cancels the last reminder that setMatchAlarm scheduled.
     */
    public void cancelMatchAlarm(){
        AlarmReceiver.cancelReminderAlarm(getActivity(), matchAlarm);
    }

    /**
     * Stamps the end moment in epoch seconds and hands it to the host. The status itself is not
     * changed here.
     */
    void endMatch(){
        matchStartTime = (int)(System.currentTimeMillis()/1000);
        if ( matchFragmentCallback != null){
            matchFragmentCallback.onEndMatch(matchStartTime);
        }
    }

    /**
     * Clears the selection so the referee must choose who kicks off extra time, then shows the
     * start button through IDLE_FIRST_EXTRA.
     */
    void onStartExtra(){
        resetTeamSelect();
        selectedTeam = SELECTED_TEAM.NONE;

        setMatchStatus(MATCH_STATUS.IDLE_FIRST_EXTRA);
    }

    /**
     * Entering PENALTY shows the record button and lets the team panels be tapped again.
     */
    void startPenalty(){
        setMatchStatus(MATCH_STATUS.PENALTY);
    }

    /**
     * Sends one penalty event for the selected team. The selection is kept, so repeated taps
     * credit the same team until the other panel is tapped.
     */
    void onRecordPenalty(){
        if(selectedTeam == SELECTED_TEAM.NONE){
            Toast.makeText(getActivity(), R.string.select_team_to_kick_off, Toast.LENGTH_SHORT).show();
            return;
        }

        if (matchFragmentCallback != null){
            matchFragmentCallback.onMatchEvent(MATCH_EVENT.EVENT_PENALTY, selectedTeam);
        }
    }

    /**
     * Every status change restarts the clock base and clears the added-time counter. It then tells
     * the host the new status and stamp and redraws the controls and label for it.
     */
    void setMatchStatus(MATCH_STATUS status){
        matchStatus = status;
        matchStartTime = (int)(System.currentTimeMillis()/1000);
        tvAdditionalTimeCounter.setText("00:00");
        if(matchFragmentCallback != null) {
            matchFragmentCallback.onMatchStatusChange(matchStatus, matchStartTime);
        }

        updateUI();
        setMatchStatusText();
    }

    /**
     * The alarm id is the start stamp in seconds, and the firing time is in milliseconds. For
     * example, a length of 45 minutes fires 2,700,000 ms from now.
     */
    void setMatchAlarm(int length){
        matchStartTime = (int)(System.currentTimeMillis()/1000);
        matchAlarm = new MatchAlarm();
        matchAlarm.alarm_id = matchStartTime;
        matchAlarm.alarm_time = System.currentTimeMillis() + length * 60 * 1000;
        AlarmReceiver.setReminderAlarm(getActivity(), matchAlarm);
    }


    /**
     * setMatchStatus returns the controls to kick-off, then the selection is cleared so a team
     * must be picked before the first half starts.
     */
    public void resetMatch(){
        resetTeamSelect();
        setMatchStatus(MATCH_STATUS.IDLE_FIRST);
        selectedTeam = SELECTED_TEAM.NONE;
        matchStartTime = (int)(System.currentTimeMillis()/1000);
    }

    /**
     * With isAdditionalTime true, a running regular period moves into its added-time status and
     * the reminder is left alone. With false, the reminder is cancelled and the period closes into
     * the next idle status. Called with true during added time, it changes nothing.
     */
    public void endHalf(boolean isAdditionalTime){
        if ( !isAdditionalTime) {
            cancelMatchAlarm();
        }

        if(matchStatus == MATCH_STATUS.FIRST_HALF ||
                matchStatus == MATCH_STATUS.SECOND_HALF ||
                matchStatus == MATCH_STATUS.FIRST_ADDITION ||
                matchStatus == MATCH_STATUS.SECOND_ADDITION ||
                matchStatus == MATCH_STATUS.EXTRA_FIRST_HALF ||
                matchStatus == MATCH_STATUS.EXTRA_SECOND_HALF ||
                matchStatus == MATCH_STATUS.EXTRA_FIRST_ADDITION ||
                matchStatus == MATCH_STATUS.EXTRA_SECOND_ADDITION){

            if ( !isAdditionalTime) {
                if (matchStatus == MATCH_STATUS.FIRST_HALF ||
                        matchStatus == MATCH_STATUS.FIRST_ADDITION) {
                    // In a two-period game the first half leads to IDLE_SECOND with the other team
                    // highlighted. In a one-period game it goes straight to full time.
                    if (Util.isTwoPeriod(game)) {
                        setMatchStatus(MATCH_STATUS.IDLE_SECOND);
                        selectTeamSecondHalf();
                    } else {
                        setMatchStatus(MATCH_STATUS.IDLE_FULL);
                        resetTeamSelect();
                    }
                } else if (matchStatus == MATCH_STATUS.SECOND_HALF ||
                        matchStatus == MATCH_STATUS.SECOND_ADDITION) {
                    // Full time
                    setMatchStatus(MATCH_STATUS.IDLE_FULL);
                    resetTeamSelect();
                } else if (matchStatus == MATCH_STATUS.EXTRA_FIRST_HALF ||
                        matchStatus == MATCH_STATUS.EXTRA_FIRST_ADDITION) {
                    // Extra time follows the same period count. A single extra period goes
                    // straight to the penalty stage.
                    if (Util.isTwoPeriod(game)) {
                        setMatchStatus(MATCH_STATUS.IDLE_SECOND_EXTRA);
                        selectTeamSecondHalf();
                    } else {
                        setMatchStatus(MATCH_STATUS.IDLE_PENALTY);
                        // The penalty stage starts with no team chosen, so a kicker's side must be
                        // picked first.
                        selectedTeam = SELECTED_TEAM.NONE;
                        resetTeamSelect();
                    }
                } else if (matchStatus == MATCH_STATUS.EXTRA_SECOND_HALF ||
                        matchStatus == MATCH_STATUS.EXTRA_SECOND_ADDITION) {
                    // Full time , Penalty
                    setMatchStatus(MATCH_STATUS.IDLE_PENALTY);
                    selectedTeam = SELECTED_TEAM.NONE;
                    resetTeamSelect();
                }
            } else {
                if (matchStatus == MATCH_STATUS.FIRST_HALF) {
                    setMatchStatus(MATCH_STATUS.FIRST_ADDITION);
                } else if (matchStatus == MATCH_STATUS.SECOND_HALF) {
                    setMatchStatus(MATCH_STATUS.SECOND_ADDITION);
                } else if (matchStatus == MATCH_STATUS.EXTRA_FIRST_HALF) {
                    setMatchStatus(MATCH_STATUS.EXTRA_FIRST_ADDITION);
                } else if (matchStatus == MATCH_STATUS.EXTRA_SECOND_HALF) {
                    setMatchStatus(MATCH_STATUS.EXTRA_SECOND_ADDITION);
                }
            }
        }

        // The period block above only leaves idle statuses, so this branch runs only when the call
        // starts in PENALTY, and it closes the shoot-out.
        if (matchStatus == MATCH_STATUS.PENALTY ){
            setMatchStatus(MATCH_STATUS.PENALTY_FINISHED);
            selectedTeam = SELECTED_TEAM.NONE;
            resetTeamSelect();
        }

        // The added-time counter is cleared in every case, even when the status did not change.
        tvAdditionalTimeCounter.setText("00:00");
    }

    /**
     * Elapsed seconds since the last stamp drive the display. During a regular or extra period,
     * once whole minutes reach the period length, the host is asked on every call to end the half
     * with added time. The countdown keeps updating only while the minutes stay at or below that
     * length.
     */
    public void updateTimeCounter() {

        // Sets how many regular periods there are. Added-time labels use it to show the cumulative
        // minute.
        int periodCount = 1;
        if (Util.isTwoPeriod(game)){
            periodCount = 2;
        }

        // With half_time 45 and 2710 s elapsed, the minutes are 45, so onHalfEnded(true) is called
        // and the counter still updates. At 2760 s the minutes are 46 and the countdown stops
        // changing.
        if (matchStatus == MATCH_STATUS.FIRST_HALF || matchStatus == MATCH_STATUS.SECOND_HALF) {
            // get current play time
            int curPlayTime = (int) (System.currentTimeMillis() / 1000) - matchStartTime;
            int curPlayTimeInt = curPlayTime/60;
            if (curPlayTimeInt >= game.half_time) {
                if (matchFragmentCallback != null){
                    matchFragmentCallback.onHalfEnded(true);
                }
            }
            if (curPlayTimeInt <= game.half_time) {
                tvHalfTimeCounter.setText(Util.getDownTimeFromSec(curPlayTime, matchStatus, game));
                pbMatch.setProgress(curPlayTime);
            }
        } else if (matchStatus == MATCH_STATUS.FIRST_ADDITION ||
                matchStatus == MATCH_STATUS.SECOND_ADDITION) {

            // get current play time
            int curPlayTime = (int) (System.currentTimeMillis() / 1000) - matchStartTime;
            // During added time the main counter is fixed at the minute the period ended, for
            // example "45:00" and then "90:00" for two 45-minute halves. The separate counter runs
            // the added time.
            if (matchStatus == MATCH_STATUS.FIRST_ADDITION) {
                tvHalfTimeCounter.setText(String.format("%02d:00", game.half_time));
            } else if (matchStatus == MATCH_STATUS.SECOND_ADDITION) {
                tvHalfTimeCounter.setText(String.format("%02d:00", game.half_time*periodCount));
            }
            // additional time
            tvAdditionalTimeCounter.setText(Util.getTimeFromSec(curPlayTime, matchStatus, game, periodCount));

        } else if (matchStatus == MATCH_STATUS.EXTRA_FIRST_HALF ||
                matchStatus == MATCH_STATUS.EXTRA_SECOND_HALF ) {

            int curPlayTime = (int) (System.currentTimeMillis() / 1000) - matchStartTime;
            int curPlayTimeInt = curPlayTime/60;
            if (curPlayTimeInt >= game.extra_half_time) {
                if (matchFragmentCallback != null){
                    matchFragmentCallback.onHalfEnded(true);
                }
            }
            if (curPlayTimeInt <= game.extra_half_time) {
                tvHalfTimeCounter.setText(Util.getDownTimeFromSec(curPlayTime, matchStatus, game));
                pbMatch.setProgress(curPlayTime);
            }
        } else if (matchStatus == MATCH_STATUS.EXTRA_FIRST_ADDITION ||
                matchStatus == MATCH_STATUS.EXTRA_SECOND_ADDITION) {
            // get current play time
            int curPlayTime = (int) (System.currentTimeMillis() / 1000) - matchStartTime;
            // With two 45-minute halves and 15-minute extra halves, the fixed counter shows
            // "105:00" after the first extra half and "120:00" after the second.
            if (matchStatus == MATCH_STATUS.EXTRA_FIRST_ADDITION) {
                tvHalfTimeCounter.setText(String.format("%02d:00", game.half_time*periodCount + game.extra_half_time));
            } else if (matchStatus == MATCH_STATUS.EXTRA_SECOND_ADDITION){
                tvHalfTimeCounter.setText(String.format("%02d:00", game.half_time*periodCount + game.extra_half_time*periodCount));
            }

            // additional time
            tvAdditionalTimeCounter.setText(Util.getTimeFromSec(curPlayTime, matchStatus, game, periodCount));
        }
    }

    /**
     * The score format depends on the status. During penalties it is made and attempted, such as
     * "3 / 5". After them it is goals then penalties, such as "2 - 3 / 5", and once the match is
     * finished it is goals alone when the game has no penalties.
     */
    public void updateMatchInfo(MatchInfo matchInfo){

        if (matchStatus == MATCH_STATUS.PENALTY) {
            tvLocalTeamScore.setText(String.format("%d / %d", matchInfo.local_penalty_score, matchInfo.local_penalty_attempts));
            tvVisitorTeamScore.setText(String.format("%d / %d", matchInfo.visitor_penalty_score, matchInfo.visitor_penalty_attempts));
        } else if(matchStatus == MATCH_STATUS.PENALTY_FINISHED) {
            tvLocalTeamScore.setText(String.format("%d - %d / %d", matchInfo.local_goal, matchInfo.local_penalty_score, matchInfo.local_penalty_attempts));
            tvVisitorTeamScore.setText(String.format("%d - %d / %d", matchInfo.visitor_goal, matchInfo.visitor_penalty_score, matchInfo.visitor_penalty_attempts));
        } else if (matchStatus == MATCH_STATUS.MATCH_FINISHED) {
            tvLocalTeamScore.setText(game.has_penalty ? String.format("%d - %d / %d", matchInfo.local_goal, matchInfo.local_penalty_score, matchInfo.local_penalty_attempts) : String.format("%d", matchInfo.local_goal));
            tvVisitorTeamScore.setText(game.has_penalty ? String.format("%d - %d / %d", matchInfo.visitor_goal, matchInfo.visitor_penalty_score, matchInfo.visitor_penalty_attempts) : String.format("%d", matchInfo.visitor_goal));
        } else {
            tvLocalTeamScore.setText(String.valueOf(matchInfo.local_goal));
            tvVisitorTeamScore.setText(String.valueOf(matchInfo.visitor_goal));
        }

        tvLocalYellowCard.setText(matchInfo.local_yellow_card);
        tvVisitorYellowCard.setText(matchInfo.visitor_yellow_card);
        tvLocalRedCard.setText(matchInfo.local_red_card);
        tvVisitorRedCard.setText(matchInfo.visitor_red_card);
        // Substitution counts go through String.valueOf so they are shown as numbers.
        tvLocalSub.setText(String.valueOf(matchInfo.local_sub_cnt));
        tvVisitorSub.setText(String.valueOf(matchInfo.visitor_sub_cnt));
    }

    /**
     * Formats the seconds since the last status change through Util, which also receives the
     * status and the period count.
     */
    public String getFormattedMatchTime(){
        int periodCount = 1;
        if (Util.isTwoPeriod(game)){
            periodCount = 2;
        }

        int curPlayTime = (int) (System.currentTimeMillis() / 1000) - matchStartTime;

        return Util.getFormattedTimeFromSec(curPlayTime, matchStatus ,game, periodCount);
    }

    /**
     * Raw seconds since the last status change. The value restarts at zero each time
     * setMatchStatus runs.
     */
    public int getMatchTime(){
        return (int) (System.currentTimeMillis()/1000) - matchStartTime;
    }

    // Refreshes the current clock text once a minute until the thread is stopped
    class CurrentTimeRunner implements Runnable {
        @Override
        public void run() {
            // The first pass runs at once, so the clock shows as soon as the page opens, then it
            // repeats every minute.
            while (currentTimeThread != null && !currentTimeThread.isInterrupted()) {
                try {
                    if (tvCurTime != null) {
                        // The text is set on the UI thread. Any exception here, such as
                        // getActivity returning null after detach, is caught so the loop keeps
                        // running.
                        getActivity().runOnUiThread(() -> tvCurTime.setText(Util.getCurrentTimeA()));
                    }
                } catch (Exception e) {
                }
                try {
                    Thread.sleep(60 * 1000);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Kept only as the runnable handed to currentTimeThread in onCreateView.
     */
    private CurrentTimeRunner currentTimeRunner;

    @Override
    public void onClick(View v) {
        // Routes each registered view id to its handler. Ids that are not listed are ignored.
        switch (v.getId()){
            case R.id.ll_local_team:
                onSelectLocalTeam();
                break;

            case R.id.ll_visitor_team:
                onSelectVisitorTeam();
                break;

            case R.id.iv_start_half:
                startHalf();
                break;

            case R.id.tv_end_match:
                endMatch();
                break;

            case R.id.tv_start_extra:
                onStartExtra();
                break;

            case R.id.tv_start_penalty:
                startPenalty();
                break;

            case R.id.tv_record_penalty:
                onRecordPenalty();
                break;

            case R.id.tv_end_half:
                onEndHalf();
                break;

            case R.id.tv_match_home:
                showHomeTeam();
                break;

            case R.id.tv_match_away:
                showAwayTeam();
                break;

            case R.id.tv_match_menu:
                showMatchMenu();
                break;

        }
    }
}
