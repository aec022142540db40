/*
 * Builds every server endpoint URL by appending a fixed path to BASE, which comes from the
 * zzvideo.server system property or a local default.
 */
package cn.fentato.zzvideo.utils;

//接口地址
public class PortUtils {
    //服务器地址
    public static final String BASE = System.getProperty("zzvideo.server", "http://127.0.0.1:8080/");
    //图片地址
    public static final String BASE_IMG = BASE + "img/";

    /**
     * All constants are computed once when the class loads, so the property must be set before
     * PortUtils is first used, and its value must end in "/" because the paths are appended
     * directly.
     */
    public static final String ADD_LIVE_COMMITS = BASE + "add_live_commits";
    public static final String ADD_VIDEO_COMMITS = BASE + "add_video_commits";
    /**
     * ChannelVideoAddCounts posts the video id here as vid, after it has looked up a sort's newest
     * video.
     */
    public static final String ADD_VIDEO_COUNTS = BASE + "add_video_counts";
    public static final String COLLECT = BASE + "collect";
    public static final String COLLECT_LIST = BASE + "collect_list";
    public static final String COMMITS_ZAN = BASE + "commits_zan";
    public static final String DIS_COLLECT = BASE + "dis_collect";
    public static final String FORGET_PSD = BASE + "forget_psd";
    public static final String GET_ABOUT_VIDEO = BASE + "get_about_video";
    public static final String GET_CHANNEL_BY_ID = BASE + "get_channel_by_id";
    public static final String GET_CODE = BASE + "get_code";
    public static final String GET_DEMANDED = BASE + "get_demanded";
    public static final String GET_FIRST_VIDEO = BASE + "get_first_video";
    public static final String GET_LIVE_LIST = BASE + "get_live_list";
    public static final String GET_TYPE = BASE + "get_type";
    public static final String GET_USER_INFO = BASE + "get_user_info";
    public static final String GET_VIDEO_LIST = BASE + "get_video_list";
    public static final String LIVE_COMMITS_LIST = BASE + "live_commits_list";
    public static final String LIVE_LIST = BASE + "live_list";
    public static final String LOGIN = BASE + "login";
    public static final String LOOKING_PEOPLE = BASE + "looking_people";
    public static final String REGISTER = BASE + "register";
    public static final String REPLACE_INFO = BASE + "replace_info";
    public static final String REPLACE_PSD = BASE + "replace_psd";
    public static final String SEARCH_VIDEO = BASE + "search_video";
    public static final String VIDEO_COMMITS_LIST = BASE + "video_commits_list";
    public static final String VIDEO_ZAN = BASE + "video_zan";
}
