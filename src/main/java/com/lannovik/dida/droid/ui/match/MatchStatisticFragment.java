/*
 * Two-pane player statistics for a match. The left list holds fixed stat categories; the right
 * list loads players page by page, 10 at a time. Tapping a category turns it into a stat code and
 * a hit-rate flag, clears the right list and loads page 1 again. Reaching the end of the right
 * list loads the next page with the same selection. A reply for a selection that is no longer
 * current is dropped, so slow requests cannot mix two categories' rows.
 */
package com.lannovik.dida.droid.ui.match;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponsePlayerData;
import com.lannovik.dida.droid.rest.service.MatchApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.LoadListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatchStatisticFragment extends DidaBaseFragment implements AdapterView.OnItemClickListener,LoadListView.onLoadListerner{

    private ListView leftList;
    private LoadListView date;
    private FragmentStatisticLeftAdapter leftAdapter;
    private FragmentStatisticDateAdapter dateAdapter;
    /**
     * Page to request next. It starts at 1, is raised by onLoad and is reset to 1 on every
     * category change.
     */
    private int mPage;
    /**
     * Maps each category label to the stat code sent to the server. A count and its hit rate share
     * one code and differ only by the percent flag; for example, both "三分球" and "三分球命中率" map to 3.
     */
    private HashMap<String, Integer> map;
    /**
     * Currently selected stat code. Its default of 0 matches the first request, so the stale-reply
     * check in setDate lets that request's data through.
     */
    private int techItem;
    private TextView total;
    /**
     * 1 when the selected category is a hit rate, else 0. It is sent as the percent argument and
     * passed to the data adapter.
     */
    private int techItemPer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_statistic, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        leftList = (ListView) view.findViewById(R.id.lv_left);
        date = (LoadListView) view.findViewById(R.id.lv_data);
        total = (TextView) view.findViewById(R.id.total);
        date.setOnLoadListener(this);
    }

    private void initData() {
        leftAdapter = new FragmentStatisticLeftAdapter(getActivity(), R.layout.item_match_fragment_statistic, 0);
        leftList.setAdapter(leftAdapter);
        leftList.setOnItemClickListener(this);
        // The order of these labels fixes the row positions that onItemClick relies on: positions
        // 6, 8 and 10 are the hit-rate entries. Every label also needs a key in the map below.
        List<String> strings = new ArrayList<>();
        strings.add("得分");
        strings.add("篮板");
        strings.add("助攻");
        strings.add("抢断");
        strings.add("盖帽");
        strings.add("二分球");
        strings.add("二分球命中率");
        strings.add("三分球");
        strings.add("三分球命中率");
        strings.add("罚球");
        strings.add("罚球命中率");
        strings.add("失误");
        strings.add("犯规");
        map = new HashMap<>();
        map.put("得分",0);
        map.put("篮板",7);
        map.put("助攻",8);
        map.put("抢断",10);
        map.put("盖帽",9);
        map.put("二分球",2);
        map.put("二分球命中率",2);
        map.put("三分球",3);
        map.put("三分球命中率",3);
        map.put("罚球",1);
        map.put("罚球命中率",1);
        map.put("失误",11);
        map.put("犯规",12);

        leftAdapter.addListData(strings);
        dateAdapter = new FragmentStatisticDateAdapter(getActivity(),R.layout.item_match_fragment_date);
        date.setAdapter(dateAdapter);
        mPage = 1;
        // The first load asks for scoring (code 0) as a count, which matches the field defaults.
        setDate(mPage,0,0);
    }

    private void setDate(int page,final int techItem,final int percent) {
        MatchApiService apiService = RestClient.getMatchApiService(DidaLoginUtils.getToken());
        // The static match id is parsed as an int, so a non-numeric id throws here. Each page
        // holds 10 players.
        apiService.getPlayerData(Integer.parseInt(MatchDetailActivity.matchId), page, 10, techItem, percent)
                .compose(RxJavaHelper.<ResponsePlayerData>observeOnMainThread()).subscribe(new RxSubscriber<ResponsePlayerData>(getActivity()) {
            @Override
            public void onSuccess(ResponsePlayerData responsePlayerData) {
                // Compares the code and flag this request was made with against the current
                // selection. If the user switched from 得分 (0) to 篮板 (7) before the reply came, the
                // code-0 reply is ignored.
                if (techItem != MatchStatisticFragment.this.techItem || percent != techItemPer) {
                    return;
                }
                dateAdapter.addListData(responsePlayerData.getItems());
                dateAdapter.setTechItemPer(percent);
                // Passes true once the adapter holds at least totalItems rows. For example, with a
                // total of 23, that happens after page 3 brings the count to 23.
                date.loadComplete(dateAdapter.getCount() >= responsePlayerData.getTotalItems());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Highlights the tapped category, empties the data list and resets the list's load state
        // before fetching page 1.
        leftAdapter.setPos(position);
        dateAdapter.clear();
        date.loadComplete(false);
        mPage = 1;
        // The value is unboxed from the map, so every label added in initData needs a key there.
        techItem = map.get(leftAdapter.getItem(position));
        // rows 6, 8 and 10 are the hit-rate statistics
        if (position == 6 || position == 8 || position == 10){
            techItemPer = 1;
        }else {
            techItemPer = 0;
        }
        setDate(mPage,techItem,techItemPer);
        // The total column is hidden for hit-rate statistics and shown for counts.
        if (techItemPer == 1){
            total.setVisibility(View.GONE);
        }else {
            total.setVisibility(View.VISIBLE);
        }
        // Scrolls back to the top so the new category's results start at its first row.
        date.setSelection(0);
    }

    @Override
    public void onLoad() {
        // Loads the next page with the current selection.
        mPage++;
        setDate(mPage,techItem, techItemPer);
    }


}
