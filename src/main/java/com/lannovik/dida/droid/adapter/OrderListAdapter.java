/*
 * Binds gym booking orders into list rows and sends taps on a row to the detail, gym, payment or
 * cancellation flows. getConverView fills each row, shows either a status label or the pay and
 * cancel buttons based on the order and pay status, and stores either the order or its position in
 * the tag of each clickable view. onClick handles every clickable view and reads those tags back.
 * All navigation starts from the hosting fragment, so results return to it. Payment uses
 * startActivityForResult with the request code given to the constructor, and a successful
 * cancellation asks the fragment to reload its orders.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.OrderDetailsActivity;
import com.lannovik.dida.droid.activity.PayActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.service.GymApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.ui.fragment.MyGymsFragmentOrder;
import com.lannovik.dida.droid.ui.login.LoginActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.ViewHolder;

public class OrderListAdapter extends BaseListAdapter<GymOrder> implements View.OnClickListener{

    /**
     * Request code passed to startActivityForResult when the payment screen opens; the fragment's
     * onActivityResult must check for this same value.
     */
    private int requestCode = 0;
    /** fragment.onActivityResult */
    private MyGymsFragmentOrder fragment;

    /**
     * REQUEST_PAY is stored as requestCode. The fragment is used for every navigation and for the
     * refresh after a cancellation, so it has to be non-null.
     */
    public OrderListAdapter(Activity activity,int itemViewId,int REQUEST_PAY,MyGymsFragmentOrder fragment) {
        super(activity, itemViewId);
        this.fragment = fragment;
        requestCode = REQUEST_PAY;
    }

    @Override
    protected void getConverView(final int position,ViewHolder holder, GymOrder order) {
        LinearLayout llOrderDetail = (LinearLayout)holder.getView(R.id.llOrderDetail);
        SimpleDraweeView sdvPortrait = (SimpleDraweeView)holder.getView(R.id.sdv_order_item_portrait);
        TextView tvName = (TextView)holder.getView(R.id.tvName);
        TextView tvOrderTime = (TextView)holder.getView(R.id.tvOrderTime);
        TextView tvStatusPaid  = (TextView)holder.getView(R.id.tvStatusPaid);
        View llStatusNoPay  = holder.getView(R.id.llStatusNoPay);
        Button btnPayOrder = (Button)holder.getView(R.id.btnPayOrder);
        Button btnCancelOrder = (Button)holder.getView(R.id.btnCancelOrder);

        // The adapter itself listens to all four views, and its single onClick method tells them
        // apart by view id.
        sdvPortrait.setOnClickListener(this);
        btnPayOrder.setOnClickListener(this);
        btnCancelOrder.setOnClickListener(this);
        llOrderDetail.setOnClickListener(this);

        ImageLoader.getInstance().displayPortrait(sdvPortrait,order.getPhoto());
        tvName.setText(order.getGymName());
        // The time line reads as the date, the weekday and the begin-to-end span, joined by single
        // spaces.
        String dayOfWeek = DidaTimeUtils.getDayOfWeek(order.getDate());
        String beginToEndTime = DidaTimeUtils.getBeginToEndTime(order.getBeginTime(),order.getEndTime());
        tvOrderTime.setText(order.getDate()+" "+dayOfWeek+" "+beginToEndTime);

        // Both status views are hidden first because rows are recycled; otherwise a row reused
        // from a paid order could keep its label. Only the matching case below shows one again,
        // and a status outside these cases leaves both hidden.
        tvStatusPaid.setVisibility(View.GONE);
        llStatusNoPay.setVisibility(View.GONE);
        switch (order.getOrderStatus()) {
            case GymOrder.ORDER_STATUS_NO_PAY:{
                // An unpaid order shows the pay and cancel buttons only when its pay status is
                // also not-paid; any other pay status leaves the row with no status view.
                if (order.getPayStatus() == GymOrder.PAY_STATUS_NOT_PAY){
                    llStatusNoPay.setVisibility(View.VISIBLE);
                }
                break;
            }
            case GymOrder.ORDER_STATUS_BOOKED://已付款
                tvStatusPaid.setText("已付款");
                tvStatusPaid.setVisibility(View.VISIBLE);
                tvStatusPaid.setTextColor(App.getInstance().getResources().getColor(R.color.state_paid));
                break;
            case GymOrder.ORDER_STATUS_COMPLETE://已完成
                tvStatusPaid.setText("已完成");
                tvStatusPaid.setVisibility(View.VISIBLE);
                tvStatusPaid.setTextColor(App.getInstance().getResources().getColor(R.color.state_paid));
                break;
            case GymOrder.ORDER_STATUS_CANCELLED://已取消
                tvStatusPaid.setText("已取消");
                tvStatusPaid.setVisibility(View.VISIBLE);
                tvStatusPaid.setTextColor(App.getInstance().getResources().getColor(R.color.orangle));
                break;
        }

        // The portrait, the detail row and the name hold the GymOrder itself, while the pay and
        // cancel buttons hold the Integer position that onClick casts back and passes to getItem.
        // Changing either tag type means changing the matching cast in onClick.
        sdvPortrait.setTag(order);
        btnPayOrder.setTag(position);
        btnCancelOrder.setTag(position);
        llOrderDetail.setTag(order);
        tvName.setTag(order);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llOrderDetail:{
                GymOrder order = (GymOrder)v.getTag();
                Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                intent.putExtra("param_order_id", order.getId());
                fragment.startActivity(intent);
                break;
            }
            case R.id.sdv_order_item_portrait:{
                GymOrder order = (GymOrder)v.getTag();
                Intent intent4 = new Intent(getActivity(), GymDetailsActivity.class);
                intent4.putExtra("param_gym_id", order.getGymId());
                fragment.startActivity(intent4);
                break;
            }
            case R.id.btnCancelOrder:{
                // When no User object is stored under this key, the login screen opens instead of
                // the cancellation dialog.
                if (SPUtil.getObject("1019", User.class) == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    fragment.startActivity(intent);
                }else{
                    int position = (Integer)v.getTag();
                    // The order is captured as final so that the dialog callback, which runs
                    // later, deletes the order whose button was tapped.
                    final GymOrder tmpOrder = getItem(position);
                    DidaDialogUtils.OnClickListener okListener = new DidaDialogUtils.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            // The dialog closes before the request is sent. The delete call
                            // carries the login token and the order id.
                            dialog.dismiss();
                            GymApiService api = RestClient.getGymApiService();
                            // The result is observed on the main thread because onSuccess calls
                            // into the fragment, which updates UI.
                            api.deleteGymOrder(DidaLoginUtils.getToken(),tmpOrder.getId())
                                    .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                    .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                                        @Override
                                        public void onSuccess(Result<String> stringResult) {
                                            // The list is reloaded from the fragment so that the
                                            // cancelled order's new state appears.
                                            fragment.refreshOrders(true);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Errors go to RxSubscriber's default handling, with
                                            // nothing extra added here.
                                            super.onError(e);
                                        }
                                    });
                        }
                    };
                    // Confirmation box with only an OK listener; the cancel request is sent only
                    // from that OK callback.
                    DidaDialogUtils.showMessageBox(getActivity(), "取消订单", null, null, null, okListener, null);
                }
                break;
            }
            case R.id.btnPayOrder:{
                int position = (Integer)v.getTag();
                GymOrder order = getItem(position);
                Intent intent2 = new Intent(getActivity(), PayActivity.class);
                intent2.putExtra("param_order", order);
                // The whole GymOrder is passed as an extra, and the fragment starts the activity
                // so that its own onActivityResult receives the result with requestCode.
                fragment.startActivityForResult(intent2, requestCode);
                break;
            }
            default:
                break;
        }
    }
}
