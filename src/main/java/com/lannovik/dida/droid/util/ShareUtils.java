package com.lannovik.dida.droid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.bean.MatchDetail;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.config.SocialConfig;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.banner.Banner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Description: 封装分享的URL数据
 */
public class ShareUtils {

    /**
     * Prefix for local image URLs: getLivedetail adds it, and getShareBitmap strips it before
     * decoding.
     */
    public static final String FILE_BASE = "file://";

    private static String getBaseUrl() {
        // Returns null when no ShareConfig is stored, and every builder that needs a base URL
        // treats that null as "cannot share" and returns null.
        ShareConfig config = SPUtil.getObject("1018", ShareConfig.class);
        return config != null ? config.getShareBaseUrl() : null;
    }

    //--------------------------------分享对象数据封装-------------------------------------//
    //分享Game
    public static Share getShareGame(Game game) {
        if (game == null || getBaseUrl() == null) {
            return null;
        }
        //分享标题
        String shardTitle = game.getName();

        //分享内容
        String shardContent = " 开始时间：" + DidaTimeUtils.getDateFormat(game.getBeginDate() + " " + game.getBeginTime(),
                "yyyy-MM-dd HH:mm") + " " + DidaTimeUtils.getDayOfWeek(game.getBeginDate()) + ";地点：" + game.getAddress() + ";费用："
                + (game.getOnlinePay() > 0 ? (game.getOnlinePay() + "元") : "线下支付");

        //分享链接-可拼接具体的game
        String urlEnd = "/find-game-detail.html?id=" + game.getId();
        //封装贴单
        Share share = new Share();
        // The content joins the start date and time formatted to the minute, the weekday, the
        // address and the fee; an onlinePay of 30 shows 30元, and 0 or less shows the
        // offline-payment label.
        share.setSharedTitle(shardTitle);
        share.setSharedContent(shardContent);
        // With base B and game id 7 the link is B/find-game-detail.html?id=7.
        share.setSharedUrl(getBaseUrl() + urlEnd);

        return share;
    }

    //分享club
    public static Share getShareClub(Club club) {
        if (club == null || getBaseUrl() == null) {
            return null;
        }
        //分享标题
        String shardTitle = club.getName();

        //分享链接-可拼接具体的club
        String urlEnd = "/club-detail.html?id=" + club.getId();
        //封装贴单
        Share share = new Share();
        // The title wraps the club name in fixed invite text, and the club's picture URL is passed
        // as is for getShareBitmap to load later.
        share.setSharedContent("快伸出你的双手，来拥抱这一条条大腿");
        share.setSharedTitle("快来加入" + shardTitle + "俱乐部");
        share.setSharedUrl(getBaseUrl() + urlEnd);
        share.setSharedImage(club.getPictureUrl());
        return share;
    }

    //分享Banner
    public static Share getShareBanner(Banner banner) {
        // Needs no base URL: the banner's own name, description, link and picture are copied
        // unchanged, and any of them may be null.
        if (banner == null) {
            return null;
        }

        //封装贴单
        Share share = new Share();
        share.setSharedTitle(banner.getName());
        share.setSharedContent(banner.getDescription());
        share.setSharedUrl(banner.getLink());
        share.setSharedImage(banner.getPictureUrl());
        return share;
    }

    //分享HeadLineDetail
    public static Share getHeadlineDetail(HeadLine headLine) {

        if (headLine == null || getBaseUrl() == null) {
            return null;
        }
        //分享链接-可拼接具体的headline
        String urlEnd = "/headline-detail.html?id=" + headLine.getId();
        //封装贴单
        Share share = new Share();
        share.setSharedTitle("火星篮球,只为篮球爱好者");
        // getContent() is used without a null check, so the headline must carry content.
        share.setSharedContent(headLine.getContent().getTitle());
        share.setSharedUrl(getBaseUrl() + urlEnd);
        return share;
    }

    public static Share getCustiomUniforms(String url, String title, String content, String picUrl) {
        // url and content are required; title and picUrl may be empty and are passed through
        // unchanged.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(content)) {
            return null;
        }

        Share share = new Share();
        share.setSharedTitle(title);
        share.setSharedContent(content);
        share.setSharedImage(picUrl);
        share.setSharedUrl(url);
        return share;
    }


    public static Share getLivedetail(String title, String club1, String club2, int id) {
        // An id of 0 is treated as missing, like an empty title or club name.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(club1) || TextUtils.isEmpty(club2) || id == 0
                || getBaseUrl() == null) {
            return null;
        }
        Share share = new Share();
        share.setSharedTitle(title);
        share.setSharedImage(FILE_BASE + new File(SDUtil.getSdCardPackageFile(), SocialConfig.SHARE_LIVE)
                .getAbsolutePath());
        share.setSharedContent(club1 + "VS" + club2 + "正在直播");

        //分享链接-可拼接具体的直播
        String urlEnd = "/activelive-detail.html?id=" + id;
        share.setSharedUrl(getBaseUrl() + urlEnd);
        return share;
    }

    public static Share getSignUp(MatchDetail match) {

        if (match == null || getBaseUrl() == null) {
            return null;
        }
        //封装贴单
        Share share = new Share();
        share.setSharedTitle("赛事报名");
        share.setSharedContent(match.getGameName());
        // The match background picture URL becomes the share image.
        share.setSharedImage(match.getBackgroundPicture());
        //分享链接
        String urlEnd = "/registration-detail.html?id=" + match.getId();
        share.setSharedUrl(getBaseUrl() + urlEnd);

        return share;
    }

    //分享添加好友
    public static Share getFriendShare() {
        // The link depends only on App's debug flag and not on the base URL, so this share works
        // without a stored ShareConfig.
        String url = App.getInstance().isDebug() ? "http://t.cn/R2lk5qu" :
                "http://t.cn/R2lkfE7";

        //分享标题
        String shardTitle;
        //分享内容
        String shardContent;
        //分享链接
        String shardUrl;

        Contact contact = DidaLoginUtils.getContact();
        // A logged-in contact puts the display name in 【】 in front of a localized title suffix;
        // without a contact the app name is the title.
        if (contact != null) {
            shardTitle = "【"
                    + contact.getDisplayName()
                    + "】"
                    + App.getInstance().getString(
                    R.string.str_shard_add_friend_title_end);
        } else {
            shardTitle = App.getInstance().getString(R.string.app_name);
        }
        shardContent = App.getInstance()
                .getString(R.string.str_shard_content);

        shardUrl = url;

        //封装贴单
        Share share = new Share();
        share.setSharedTitle(shardTitle);
        share.setSharedContent(shardContent);
        share.setSharedUrl(shardUrl);

        return share;
    }

    //--------------------------根据imageUrl  得到分享所需要的Bitmap -----------------------------//
    public static Bitmap getShareBitmap(Share share) {
        // share must not be null, because its image string is read here without a check.
        String url = share.getSharedImage();
        // Logs which URLUtil categories the string falls into; only isNetworkUrl and isFileUrl
        // affect the result below.
        Logger.e("url:" + url + System.getProperty("line.separator") + "是否有效:" + URLUtil.isValidUrl(url) + ";Network:"
                + URLUtil.isNetworkUrl(url) + ";File:" + URLUtil.isFileUrl(url) + ";aboutUrl:" + URLUtil.isAboutUrl(url)
                + ";asset:" + URLUtil.isAssetUrl(url) + ";content:" + URLUtil.isContentUrl(url) + ";data:"
                + URLUtil.isDataUrl(url));

        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(url)) {
            // Network images are not downloaded here: only a copy already in the loader's disk
            // cache is decoded, so an image that is not cached falls through to the logo.
            if (URLUtil.isNetworkUrl(url)) {
                InputStream mInputStream = null;
                try {
                    File mFile = ImageLoader.getInstance().getFileFromDiskCache(url);
                    if (mFile != null) {
                        mInputStream = new FileInputStream(mFile);
                        bitmap = BitmapFactory.decodeStream(mInputStream);
                    }
                } catch (FileNotFoundException ex) {
                    // A cache file that disappears between the lookup and the open is logged and
                    // treated as no image.
                    ex.printStackTrace();
                } finally {
                    CloseUtil.closeQuietly(mInputStream);
                }
            } else if (URLUtil.isFileUrl(url)) {
                bitmap = BitmapFactory.decodeFile(url.replace(FILE_BASE, ""));
            }
        }

        //设置logo
        if (bitmap == null) {
            // The logo fallback can also be null if that file is absent, so callers may still
            // receive null.
            bitmap = BitmapFactory.decodeFile(
                    new File(SDUtil.getSdCardPackageFile(), SocialConfig.LOGO_NAME).getAbsolutePath());
        }

        return bitmap;
    }

}
