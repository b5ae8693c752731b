/*
 * Renders timeline entries as rows with connector lines, a relative time, a type icon and a
 * message built from a template. Placeholders ${team}, ${user}, ${album}, ${activity} and ${gym}
 * are replaced by HTML anchors whose href is a JSON-serialised DidaAction carrying the item id and
 * a type code. The HTML is then parsed, and every resulting URLSpan is swapped for a DidaUriSpan
 * built from that JSON so taps go to it. The icon comes from the last branch that sets it, so gym
 * overrides activity, which overrides user.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MessageContentArgs;
import com.lannovik.dida.droid.bean.MessageContentItem;
import com.lannovik.dida.droid.bean.Timeline;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.ViewHolder;
import com.lannovik.dida.droid.vo.DidaAction;
import com.lannovik.dida.droid.widget.DidaUriSpan;

public class TimelineListAdapter extends BaseListAdapter<Timeline> {

    public TimelineListAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Timeline item) {
        View viewLineTop = holder.getView(R.id.viewLineTop);
        ImageView ivTimelineType = (ImageView) holder.getView(R.id.ivTimelineType);
        View viewLineBottom = holder.getView(R.id.viewLineBottom);
        TextView tvTimeInfo = (TextView) holder.getView(R.id.tvTimeInfo);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        // Hides the line above the first row and below the last, e.g. with 3 rows row 0 has no top
        // line and row 2 no bottom line, so lines only join entries.
        viewLineTop.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        viewLineBottom.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        tvTimeInfo.setText(DidaTextUtils.getPassedTimeString(getActivity(), item.getCreateDate()));
        // Default icon, kept when there is no content, no args, or only a team arg.
        int imageRes = R.drawable.my_timeline_dida;
        if (item.getContent() != null) {
            String contentStr = item.getContent().getTemplate();
            if (contentStr == null) {
                // A null template becomes empty so the replace calls below cannot fail; the row
                // then shows empty text.
                contentStr = "";
            }

            if (item.getContent().getArgs() != null) {
                MessageContentArgs args = item.getContent().getArgs();
                // 组装切换到Team的Detail Activity への Span列表
                if (args.getTeam() != null) {
                    MessageContentItem team = args.getTeam();
                    String itemName = team.getItemName();
                    DidaAction action = new DidaAction();
                    action.setId(team.getItemId());
                    // Each branch uses its own type code: team 1, user 0, album 4, activity 2, gym
                    // 3.
                    action.setType(1);
                    StringBuffer buff = new StringBuffer();
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    // The name is HTML-escaped so it shows as text inside the anchor; a null name
                    // becomes the text "null" through String.valueOf.
                    buff.append(TextUtils.htmlEncode(String.valueOf(itemName)));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${team}", buff.toString());
                }
                // 组装切换到User的Detail Activity への Span列表
                if (args.getUser() != null && contentStr.contains("${user}")) {
                    imageRes = R.drawable.my_timeline_friend;
                    MessageContentItem user = args.getUser();
                    String itemName = user.getItemName();
                    DidaAction action = new DidaAction();
                    action.setId(user.getItemId());
                    action.setType(0);
                    StringBuffer buff = new StringBuffer();
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(TextUtils.htmlEncode(String.valueOf(itemName)));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${user}", buff.toString());
                }
                // 组装切换到Album的Detail Activity への Span列表
                if (args.getUser() != null && contentStr.contains("${album}")) {
                    // The album link takes its id and name from the user argument; it runs only
                    // when the template contains ${album}.
                    MessageContentItem album = args.getUser();
                    String itemName = album.getItemName();
                    DidaAction action = new DidaAction();
                    action.setId(album.getItemId());
                    action.setType(4);
                    StringBuffer buff = new StringBuffer();
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(TextUtils.htmlEncode(String.valueOf(itemName)));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${album}", buff.toString());
                }
                // 组装切换到Akt的Detail Activity への Span列表
                if (args.getActivity() != null) {
                    imageRes = R.drawable.my_timeline_game_basketball;
                    MessageContentItem activity = args.getActivity();
                    String itemName = activity.getItemName();
                    DidaAction action = new DidaAction();
                    action.setId(activity.getItemId());
                    action.setType(2);
                    // Only the activity action carries a category in addition to id and type.
                    action.setCategory(activity.getCategory());
                    StringBuffer buff = new StringBuffer();
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(TextUtils.htmlEncode(String.valueOf(itemName)));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${activity}", buff.toString());
                }
                // 组装切换到Gym的Detail Activity への Span列表
                if (args.getGym() != null) {
                    imageRes = R.drawable.my_timeline_gym;
                    MessageContentItem gym = args.getGym();
                    String itemName = gym.getItemName();
                    DidaAction action = new DidaAction();
                    action.setId(gym.getItemId());
                    action.setType(3);
                    StringBuffer buff = new StringBuffer();
                    buff.append("<a href='").append(new Gson().toJson(action)).append("'>");
                    buff.append(TextUtils.htmlEncode(String.valueOf(itemName)));
                    buff.append("</a>");
                    contentStr = contentStr.replace("${gym}", buff.toString());
                }
            }
            // fromHtml turns each anchor into a URLSpan whose URL is the JSON string;
            // LinkMovementMethod makes the clickable spans react to taps.
            tvContent.setText(Html.fromHtml(contentStr));
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            // 把每个URLSpan替换成对应的DidaUriSpan
            CharSequence text = tvContent.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) tvContent.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // The copy is stripped of all spans, including other HTML formatting, and only the
                // link ranges get a span again; start and end are read from the original text sp,
                // which still holds the URLSpans.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan url : urls) {
                    DidaUriSpan didaUriSpan = new DidaUriSpan(getActivity(), url.getURL());
                    style.setSpan(didaUriSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tvContent.setText(style);
            }
        }
        // Set on every bind, so a recycled row never keeps the icon of the previous item.
        ivTimelineType.setImageResource(imageRes);
    }
}
