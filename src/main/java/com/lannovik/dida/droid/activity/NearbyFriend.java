/*
 * Sets up the nearby-friend screen. It inflates a list inside a swipe-refresh container, attaches
 * a NearbyPersonAdapter, builds a MeApiService from the current login token, and calls
 * getNearByPerson for page 1 with the waiting dialog.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.NearbyPersonAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

public class NearbyFriend extends DidaBaseActivity {

    private ListView lvNearBy;
    private NearbyPersonAdapter adapter;
    private boolean isLastPage = false;
    private boolean isFetching = false;
    private Dialog waitingDlg;
    private SwipeRefreshLayout srl;

    MeApiService api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_friend);
        lvNearBy= (ListView) findViewById(R.id.lv_nearby_friend);
        srl= (SwipeRefreshLayout) findViewById(R.id.srl_near_friend);

        adapter=new NearbyPersonAdapter(this,R.layout.list_item_nearby_person2);
        lvNearBy.setAdapter(adapter);

        api = RestClient.getMeApiService(DidaLoginUtils.getToken());
        getNearByPerson(1, true);
    }

    /**
     * Does nothing unless a cached location fix exists. With a fix, the dialog path reuses a
     * single waiting dialog: it is created on first use and re-shown afterwards. The non-dialog
     * path sets isFetching instead of showing a dialog.
     */
    private void getNearByPerson(int page,boolean isShowDialog) {
        LocationInfo location= CacheFacade.getLocationFix(this);
        if (location !=null){
            if (isShowDialog){
                if (waitingDlg == null) {
                    waitingDlg = DidaDialogUtils.showWaitingDialog(this);
                } else {
                    waitingDlg.show();
                }
            }else {
                isFetching=true;
            }
        }

    }
}
