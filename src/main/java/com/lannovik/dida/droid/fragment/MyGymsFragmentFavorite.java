/*
 * Loads the user's favourite gyms in a single request and shows them in a list, with the shared
 * footer reporting loading or a connection error. fetchFavoriteGym raises isFetching and calls
 * updateListInfo before the request, then clears the flag and updates the footer again in the
 * callback. Tapping a gym row opens the gym details screen with that gym's id.
 */
package com.lannovik.dida.droid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.GymListAdapter;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetGyms;
import com.lannovik.dida.droid.rest.service.MeApiService;
import com.lannovik.dida.droid.ui.add.gym.GymDetailsActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;

public class MyGymsFragmentFavorite extends Fragment implements AdapterView.OnItemClickListener {

    private ListView lvGym;
    private GymListAdapter adapter;
    private View footerView;
    private TextView tvListInfo;
    private View rlNoData;

    /** 是否正在获取数据 */
    private boolean isFetching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_gym_favorite, container, false);

        lvGym = (ListView) v.findViewById(R.id.lvGym);

        adapter = new GymListAdapter(getActivity(), R.layout.list_item_gym);

        // The footer is added before setAdapter so its status text sits at the end of the list.
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        lvGym.addFooterView(footerView);
        lvGym.setAdapter(adapter);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);

        lvGym.setOnItemClickListener(this);

        rlNoData = v.findViewById(R.id.rlNoData);

        fetchFavoriteGym();

        return v;
    }

    private void fetchFavoriteGym() {
        // Set before updateListInfo so the footer shows the loading text while the request runs.
        isFetching = true;
        updateListInfo(null);
        MeApiService service = RestClient.getMeApiService(DidaLoginUtils.getToken());
        service.getMyFavoriteGym(10)
                .compose(RxJavaHelper.<ResponseGetGyms>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetGyms>(getActivity()) {

            @Override
            public void onError(Throwable error) {
                isFetching = false;
                updateListInfo(error);
            }

            @Override
            public void onSuccess(ResponseGetGyms result) {
                isFetching = false;
                // The list contents are replaced, not appended, because only one request is made.
                adapter.setListData(result.getItems());
                updateListInfo(null);
            }
        });
    }

    /**
     * Fetching takes precedence over an error; with neither, both the footer text and the no-data
     * view are hidden.
     */
    private void updateListInfo(Throwable error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), error));
        } else {
            tvListInfo.setVisibility(View.GONE);
            rlNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the ListView position to an adapter index; a click on the footer row falls
        // outside 0..count-1 and is ignored.
        int realPosition = position - lvGym.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0
                && realPosition <= adapter.getCount() - 1) {
            Gym item = adapter.getItem(position);
            if (item != null) {
                Intent intent = new Intent(getActivity(), GymDetailsActivity.class);
                // The gym id is passed under the "param_gym_id" extra key.
                intent.putExtra("param_gym_id", item.getId());
                startActivity(intent);
            }
        }
    }
}
