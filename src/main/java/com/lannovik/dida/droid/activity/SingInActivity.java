/*
 * Shows the daily sign-in calendar and a wave gauge of progress toward the points threshold for a
 * cash withdrawal. If the server reports that today is not yet signed, it signs the user in
 * automatically, and it lets the user withdraw once enough points have built up. onCreate seeds
 * withdrawPoint from the cached contact, then getCalendar loads the calendar and the threshold.
 * When not yet signed in, getCalendar calls pointHistory, whose success adds the earned points,
 * saves the contact and calls getCalendar again so the signed-in branch redraws the gauge. The
 * withdrawPoint and signScores fields are shared by both callbacks and by the withdraw click
 * handler.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.CalendarAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.eventbus.SignClick;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestWithdrawPoint;
import com.lannovik.dida.droid.rest.model.ResponseCalendar;
import com.lannovik.dida.droid.rest.model.ResponsePointWithdraw;
import com.lannovik.dida.droid.rest.model.ResponseSignIn;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.ui.me.WalletActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.WaterWaveView;

import io.rong.eventbus.EventBus;

public class SingInActivity extends DidaBaseActivity implements View.OnClickListener{
    private GridView gridView;
    private TextView signScore;
    private TextView signAll;
    private TextView unSignScore;
    private TextView signBtn;
    private TextView scorePoint;
    private TextView withdrawsCash;
    private WaterWaveView mWaterWaveView;
    CalendarAdapter adapter;
    private Dialog waitingDlg;
    private static final String TAG="SingInActivitya";
    int signScores; //可提现的最低分数
    int withdrawPoint; //签到分数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        gridView= (GridView) findViewById(R.id.calendar);
        signScore= (TextView) findViewById(R.id.sign_score);
        signAll= (TextView) findViewById(R.id.sign_all);
        unSignScore= (TextView) findViewById(R.id.unsign_score);
        signBtn= (TextView) findViewById(R.id.sign_btn);
        scorePoint= (TextView) findViewById(R.id.score_point);
        // The starting balance comes from the locally cached contact before any network call, so
        // that contact must already be available here.
        withdrawPoint=  DidaLoginUtils.getContact().getWithdrawPoint();
        withdrawsCash= (TextView) findViewById(R.id.withdraws_cash);
        mWaterWaveView= (WaterWaveView) findViewById(R.id.wave_view);
        getCalendar();
        withdrawsCash.setOnClickListener(this);

    }
    private void getCalendar(){
        // Every call creates a new waiting dialog and stores it in waitingDlg. The success and
        // error callbacks dismiss whichever dialog is stored there if it is showing.
        waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        LiveApiService liveApiService= RestClient.getLiveApiService(DidaLoginUtils.getToken());
        liveApiService.getCalendar().compose(RxJavaHelper.<ResponseCalendar>observeOnMainThread()).subscribe(new RxSubscriber<ResponseCalendar>(this) {
            @Override
            public void onSuccess(ResponseCalendar responseCalendar) {

                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
                adapter=new CalendarAdapter(SingInActivity.this,responseCalendar.getItem());
                gridView.setAdapter(adapter);
                // signScores stays 0 until this response arrives. After that, both the progress
                // text and the withdraw check compare against the server's minimum.
                signScores=responseCalendar.getItem().getMinimumWithdrawPoint();
                signAll.setText("/"+responseCalendar.getItem().getMinimumWithdrawPoint());
                //阈值
                if(!responseCalendar.getItem().isSignIn()){
                    //签到
                    pointHistory();
                }else{
                //已经签到
                signBtn.setText("已签到");
                signScore.setText(withdrawPoint+"");
                // The shortfall is signScores minus withdrawPoint. For example, a threshold of 80
                // with 50 points reads as 30 still needed; only a negative difference switches to
                // the "can withdraw" text.
                if(signScores-withdrawPoint<0){
                    unSignScore.setText("可以提现");
                }else {
                    unSignScore.setText("还差"+(signScores-withdrawPoint)+"个汗水即可提现");
                }
                //计算百分比
                double level= withdrawPoint;
                // The ratio is rounded to three decimals, used as the wave level, and multiplied
                // by 100 for the label. For example, 50 of 100 points gives 0.5, a wave level of
                // 0.5 and the label "50.0%".
                double value=level/signScores;
                level= (double) Math.round(value*1000)/1000;
                float l= (float) level ;
                level=level*100;
                // The wave level is clamped at the low end. For example, 5 of 100 points gives
                // 0.05, which is raised to 0.1, while the label still reads "5.0%".
                if (l<0.1){
                    l=0.1f;
                }else if(l>1.0f){
                    l=0.9f;
                }
                String x=level+"";
                // Floating-point multiplication can produce a long decimal string, so the label
                // keeps at most its first four characters.
                if(x.length()>3){
                    x=x.substring(0,4);
                }
                scorePoint.setText(x+"%");
                Logger.d(TAG,"level: "+level+" l : "+l+" withdrawPoint: "+withdrawPoint+" signScores: "+signScores);
                if (mWaterWaveView != null) {
                    // The level is set before startWave so the animation begins at the computed
                    // height.
                    mWaterWaveView.setmWaterLevel(l);
                    mWaterWaveView.startWave();
                }}
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure, only the dialog is dismissed after the base handling; the calendar
                // and gauge are left unchanged.
                if (waitingDlg != null && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
            }
        });
    }
    //签到
    private void pointHistory(){
        LiveApiService apiService= RestClient.getLiveApiService(DidaLoginUtils.getToken());
        apiService.singIn().compose(RxJavaHelper.<ResponseSignIn>observeOnMainThread()).subscribe(new RxSubscriber<ResponseSignIn>(this) {
            @Override
            public void onSuccess(ResponseSignIn response) {
                // The earned points are added to the running balance, and the cached contact is
                // updated in place for both its withdrawable and total points.
                withdrawPoint += response.getItem().getPoint();
                Contact contact=DidaLoginUtils.getContact();
                contact.setWithdrawPoint(withdrawPoint);
                contact.setPoints(contact.getPoints()+response.getItem().getPoint());
                // SIGN_CLICK is posted on the default EventBus so that other subscribers learn a
                // sign-in happened.
                EventBus.getDefault().post(SignClick.SIGN_CLICK);
                signScore.setText(withdrawPoint+"");
                if(signScores-withdrawPoint<0){
                    unSignScore.setText("可以提现");
                }else {
                    unSignScore.setText("还差"+(signScores-withdrawPoint)+"个汗水即可提现");
                }
                //计算百分比
                double level= withdrawPoint;
                double value=level/signScores;
                level= (double) Math.round(value*1000)/1000;
                float l= (float) level ;
                level=level*100;
                if (l<0.1){
                    l=0.1f;
                }else if(l>1.0f){
                    l=0.9f;
                }
                String x=level+"";
                // This branch keeps only the first three characters. For example, 5 of 100 points
                // gives level 5.0 and the label "5.0%".
                x=x.substring(0,3);
                scorePoint.setText(x+"%");
                Logger.d(TAG,"level: "+level+" l : "+l+" withdrawPoint: "+withdrawPoint+" signScores: "+signScores);
                if (mWaterWaveView != null) {
                    mWaterWaveView.setmWaterLevel(l);
                    mWaterWaveView.startWave();
                }
                // The updated contact is saved under key "1021" only after the gauge has been
                // redrawn.
                SPUtil.putObject("1021", contact);
                DidaDialogUtils.showIntegralDialog(SingInActivity.this,"汗水 +"+response.getItem().getPoint(),response.getItem().getPointMessage());

                signBtn.setText("已签到");
                // Reloading the calendar now takes the signed-in branch, which refreshes the
                // adapter and redraws the gauge from the new balance.
                getCalendar();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The wave is stopped before the reference is cleared; callbacks that arrive after
        // destruction then find it null and skip the wave update.
        mWaterWaveView.stopWave();
        mWaterWaveView=null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.withdraws_cash:
               // A withdrawal is allowed only when the balance reaches the server's threshold, and
               // the whole current balance is requested.
               if(withdrawPoint>=signScores){
                   LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                   RequestWithdrawPoint requestWithDraw = new RequestWithdrawPoint();
                   requestWithDraw.setWithdrawPoint(withdrawPoint);
                   apiService.pointWithdraw(requestWithDraw).compose(RxJavaHelper.observeOnMainThread()).subscribe(new RxSubscriber<ResponsePointWithdraw>(this) {
                       @Override
                       public void onSuccess(ResponsePointWithdraw response) {
                           Contact contact=DidaLoginUtils.getContact();
                           // Only the cached contact's withdrawable points are reset to 0. The
                           // activity finishes right after opening the wallet, so the local
                           // withdrawPoint field is not reset.
                           contact.setWithdrawPoint(0);
                           SPUtil.putObject("1021",contact);
                           Toast.makeText(SingInActivity.this, "提现" + response.getItem().getWithdrawAmount() + "元成功，请在钱包明细中查看！", Toast.LENGTH_SHORT).show();
                           Intent intent = new Intent(SingInActivity.this, WalletActivity.class);
                           startActivity(intent);
                           SingInActivity.this.finish();
                       }
                   });
               }else {
                   Toast.makeText(this, "您的汗水红包还没累计达到可提现的数目哦，继续加油吧，详细汗水规则请点击页面右上角的问号查看哦", Toast.LENGTH_SHORT).show();
               }
               break;
       }

    }
}
