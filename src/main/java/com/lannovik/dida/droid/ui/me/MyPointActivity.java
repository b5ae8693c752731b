/*
 * Shows the user's point balance, a list of point tasks and a sign-in button whose label and
 * colour depend on whether the user has signed in today. onCreate fills the balance from the
 * cached contact and then starts three independent requests: the task list, today's sign-in status
 * and a fresh profile. The sign-in status and profile callbacks share the isClick and
 * withdrawPoint fields. Both callbacks set the button text, so the one that finishes last decides
 * what is shown. A static helper lets other screens send a sequence number and show a points
 * dialog.
 */
package com.lannovik.dida.droid.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.SingInActivity;
import com.lannovik.dida.droid.adapter.PointAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestPoint;
import com.lannovik.dida.droid.rest.model.ResponseGetContact;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.model.ResponsePonit;
import com.lannovik.dida.droid.rest.model.ResponseSignIn;
import com.lannovik.dida.droid.rest.model.ResponseSingIn;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.MarketUtils;
import com.lannovik.dida.droid.util.SPUtil;

public class MyPointActivity extends DidaBaseActivity implements View.OnClickListener {

    TextView textView;
    ImageView back, webviewOpen;
    TextView qiandao;

    ListView listView;

    /**
     * Set only from the sign-in status response and false until it arrives, so a profile response
     * that lands first shows the not-signed-in label.
     */
    boolean isClick;
    /**
     * Sign-in reward total shown on the button; the private sign-in callback adds each newly
     * earned amount to it.
     */
    int withdrawPoint;


    PointAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_point);
        qiandao = (TextView) findViewById(R.id.qiandao);
        textView = (TextView) findViewById(R.id.tv_my_point);
        String points = DidaLoginUtils.getContact().getPointsString();
        // Read here and again from the refreshed profile, and used as the prefix of the sign-in
        // button label, e.g. 30 shows "30 签到赢奖品".
        withdrawPoint = DidaLoginUtils.getContact().getWithdrawPoint();
        if (points != null) {
            textView.setText(points);
        }
        listView = (ListView) findViewById(R.id.list);
        back = (ImageView) findViewById(R.id.back);
        webviewOpen = (ImageView) findViewById(R.id.webview_open);
        back.setOnClickListener(this);
        webviewOpen.setOnClickListener(this);

        // The adapter starts empty and getPointTask fills it asynchronously.
        adapter = new PointAdapter(this, R.layout.item_point_rule);
        listView.setAdapter(adapter);
        // These three calls do not wait for each other, and their callbacks may run in any order
        // on the main thread.
        getPointTask();
        qiandao.setOnClickListener(this);
        //如果今天签到
        mySignIn();
        getUserInfo();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The two id checks are independent and run on every tap; rows with any other id
                // do nothing.
                if (adapter.getItem(position).getId() == 4) {
                    //去评价
                    MarketUtils.launchMarket(MyPointActivity.this);
                }
                if (adapter.getItem(position).getId() == 2) {
                    // Already bound users get no reaction from this row.
                    if (!DidaLoginUtils.getContact().isBinded()) {
                        //完善资料
                        Intent intent = new Intent(MyPointActivity.this, CompleteUserInfoActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 更新信息
     */
    private void getUserInfo() {
        MeApiService api = RestClient.getMeApiService(DidaLoginUtils.getToken());
        api.getMyInfo()
                .compose(RxJavaHelper.<ResponseGetContact>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetContact>(this) {
                    @Override
                    public void onSuccess(ResponseGetContact resp) {
                        // Only the response itself is null-checked; getItem() is used directly
                        // afterwards.
                        if (resp != null) {
                            // The profile is stored first, and the balance is then read back
                            // through DidaLoginUtils rather than taken from resp.
                            SPUtil.putObject("1021", resp.getItem());// 保存个人信息
                            withdrawPoint = resp.getItem().getWithdrawPoint();
                            // Label choice depends on isClick from mySignIn; with withdrawPoint 12
                            // and isClick true this shows "12  汗水钱包".
                            qiandao.setText(withdrawPoint + (isClick ? "  汗水钱包" : "  签到赢奖品"));
                            String points = DidaLoginUtils.getContact().getPointsString();
                            if (points != null) {
                                textView.setText(points);
                            }
                        }
                    }
                });
    }

    /**
     * 是否签到
     */
    private void mySignIn() {
        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        apiService.mySignIn()
                .compose(RxJavaHelper.<ResponseSingIn>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseSingIn>(this) {
                    @Override
                    public void onSuccess(ResponseSingIn responseSingIn) {
                        // A signed-in state turns the button green; otherwise the layout's own
                        // background stays.
                        isClick = responseSingIn.getItem().isSignIn();
                        if (isClick) {
                            qiandao.setBackgroundResource(R.drawable.bg_green_corner);

                            // Uses withdrawPoint as held right now, which is still the cached
                            // value if the profile request has not returned.
                            qiandao.setText(withdrawPoint + "  汗水钱包");
                        } else {
                            qiandao.setText(withdrawPoint + "  签到赢奖品");
                        }
                    }
                });
    }

    private void getPointTask() {
        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        apiService.getPointTask()
                .compose(RxJavaHelper.<ResponsePonit>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponsePonit>(this) {
                    @Override
                    public void onSuccess(ResponsePonit responsePonit) {
                        // Clearing before adding lets repeat calls, such as the one after a
                        // sign-in, replace the rows instead of appending duplicates.
                        if (adapter.getAll() != null) {
                            adapter.clear();
                        }
                        adapter.addListData(responsePonit.getItems());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the three views registered in onCreate reach this
        // method.
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

            case R.id.webview_open:
                Intent intent = new Intent(this, PointRuleActivity.class);
                startActivity(intent);
                break;

            case R.id.qiandao:
                // Opens the sign-in screen and closes this one, so it is not kept underneath.
                Intent intent1 = new Intent(this,SingInActivity.class);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Calls the sign-in endpoint itself. It adds the earned points to withdrawPoint, for example
     * 30 plus 5 gives 35 on the button, and updates the cached contact.
     */
    private void pointHistory() {
        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        apiService.singIn()
                .compose(RxJavaHelper.<ResponseSignIn>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseSignIn>(this) {
                    @Override
                    public void onSuccess(ResponseSignIn response) {
                        withdrawPoint += response.getItem().getPoint();
                        qiandao.setText(withdrawPoint + "  汗水钱包");

                        Contact contact = DidaLoginUtils.getContact();
                        contact.setWithdrawPoint(withdrawPoint);
                        contact.setPoints(contact.getPoints() + withdrawPoint);
                        textView.setText(contact.getPoints() + "");

                        qiandao.setBackgroundResource(R.drawable.bg_green_corner);
                        // Persists the updated contact under the same key that getUserInfo writes.
                        SPUtil.putObject("1021", contact);

                        // The dialog title is built from this response's point value, not from the
                        // running total.
                        DidaDialogUtils.showIntegralDialog(MyPointActivity.this, "汗水 +" + response.getItem().getPoint(), response.getItem().getPointMessage());
                        // Reloads the task list after the sign-in succeeds.
                        getPointTask();
                    }
                });
    }


    /**
     * Static so any activity can report progress. The number travels as the request's sequence,
     * and the given activity serves as both the subscriber context and the dialog host.
     */
    public static void pointHistory(final Activity context, int number) {
        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        RequestPoint point = new RequestPoint();
        point.setSequence(number);
        apiService.pointHistory(point)
                .compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponsePointMessage>(context) {
                    @Override
                    public void onSuccess(ResponsePointMessage response) {
                        // A dialog appears only when the response, its item and a non-zero point
                        // value are all present; a point value of 0 shows nothing.
                        if (response != null && response.getItem() != null && response.getItem().getPoint() != 0) {
                            DidaDialogUtils.showIntegralDialog(context, "汗水 +" + response.getItem().getPoint(), response.getItem().getPointMessage());
                        }
                    }
                });
    }

}
