/*
 * Shows the comments for one live stream or video in a list with automatic load-more paging, and
 * opens a write-comment dialog or the login screen from a button. Arguments from newInstance are
 * read in setData before initView uses them, and videoType picks both the endpoint and the name of
 * the id parameter. getCommitsList replaces the contents of the shared list and creates the
 * adapter, while loadMoreList appends to that same list and only notifies the adapter, so
 * load-more relies on the adapter built by an earlier successful load. index and isAdd carry the
 * paging state between load-more calls and are reset on refresh.
 */
package cn.fentato.zzvideo.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.CommitsListAdapter;
import cn.fentato.zzvideo.bean.CommitsBean;
import cn.fentato.zzvideo.db.UserHelper;
import cn.fentato.zzvideo.utils.ACache;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;
import cn.fentato.zzvideo.utils.ToastUtil;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 评论列表
 */
public class CommitListFragment extends Fragment implements View.OnClickListener {
    /**
     * Raw arguments: the target id, the first page number and the page size, all sent to the
     * server as strings.
     */
    private String id, page, pageSize;
    private List<CommitsBean> list;
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Page number of the last load-more request; starts at 1 to match the first page and is set
     * back to 1 on refresh.
     */
    private int index = 1;
    /**
     * While true, each load-more advances index; it is set false once the server returns the empty
     * result, so later attempts ask for the same page number again instead of going further.
     */
    private boolean isAdd = true;
    /**
     * Seconds since the epoch, renewed before each request and also handed to the write-comment
     * dialog.
     */
    private long timeStamp;
    private TextView btn_to_comments;
    UserHelper userHelper;
    SQLiteDatabase read;
    CommitsListAdapter adapter;
    /**
     * Logged-in user name from the local user database; null means not logged in, and requests
     * then send an empty phone value.
     */
    private String phone = null;
    private String urlPath = "";
    private String videoType = "";
    /**
     * Set in initView from videoType, "cid" for live and "vid" for video, together with urlPath;
     * both stay empty for any other type.
     */
    private String idKey = "";
    private ACache aCache;
    /**
     * 通过实例化本Fragment并返回
     */
    public static CommitListFragment newInstance(String id, String page, String pageSize, String videoType) {
        CommitListFragment commitListFragment = new CommitListFragment();
        // Values are stored as fragment arguments so setData can read them back; all four keys are
        // always supplied here.
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("page", page);
        bundle.putString("pageSize",pageSize);
        bundle.putString("videoType", videoType);
        commitListFragment.setArguments(bundle);
        return commitListFragment;
    }

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_commit_list, container, false);
        // Must run before initView, because initView reads videoType and id.
        setData();
        initView(view);
        return view;
    }

    //    数据来源
    private void setData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
            videoType = bundle.getString("videoType");
            page = bundle.getString("page");
            pageSize = bundle.getString("pageSize");
        }
    }


    private void initView(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refreshLayout);
        btn_to_comments = (TextView) view.findViewById(R.id.btn_to_comments);
        listView = (ListView) view.findViewById(R.id.commitList);
        btn_to_comments.setOnClickListener(this);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setLoadMoreEnable(true);// 开启自动加载功能（非必须）
        refreshLayout.setAutoLoadMoreEnable(true);
        refreshLayout.disableWhenHorizontalMove(true);
        timeStamp = System.currentTimeMillis() / 1000;
        // Opens the local "user" database, version 1; the same readable handle is passed to the
        // adapter and reused in onClick and onResume.
        userHelper = new UserHelper(getActivity(), "user",null,1);
        read = userHelper.getReadableDatabase();
        aCache = ACache.get(getActivity());

        phone = UserHelper.getUserName(read);
        list = new ArrayList<>();
        if (videoType.equals("live")) {
            urlPath = PortUtils.LIVE_COMMITS_LIST;
            idKey = "cid";
        } else if (videoType.equals("video")) {
            urlPath = PortUtils.VIDEO_COMMITS_LIST;
            idKey = "vid";
        }
        /**
         * 判断用户是否登录
         *
         */
        if (phone != null) {
            // Initial load of the page given in the arguments; without a login an empty phone
            // string is sent.
            getCommitsList(urlPath, idKey, id, page, pageSize, listView, phone);
        } else {
            getCommitsList(urlPath, idKey, id, page, pageSize, listView, "");
        }
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list has rows, the first row is visible and its
                // top is not above the list's top padding, that is when the list is scrolled fully
                // to the top.
                return listView.getChildCount() > 0
                        && listView.getFirstVisiblePosition() == 0
                        && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if(phone != null){
                    // Reloads the page from the arguments, replacing the list contents.
                    getCommitsList(urlPath, idKey, id, page, pageSize, listView,phone);
                }else{
                    getCommitsList(urlPath, idKey, id, page, pageSize, listView,"");
                }
                // Load-more is re-enabled and the header closed at once, without waiting for the
                // response; index and isAdd are then reset so the next load-more asks for page 2
                // again.
                frame.loadMoreComplete(true);
                frame.refreshComplete();
                index = 1;
                isAdd = true;
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                if(phone != null){
                    // Passes the shared list so new rows land in the same list the adapter shows.
                    loadMoreList(urlPath, idKey,list, id, refreshLayout,phone);
                }else {
                    loadMoreList(urlPath, idKey,list, id, refreshLayout,"");
                }

            }
        });

    }

    /**
     * 评论列表
     *
     * @param urlPath
     * @param videoId
     * @param pageSize
     */
    private void getCommitsList(String urlPath, final String idKey, final String videoId, String page, String pageSize, final ListView listView, String phone) {
        timeStamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(urlPath);
        // The sign is the MD5 of a fixed prefix, the current timestamp in seconds and the target
        // id, so it differs with every request.
        params.addBodyParameter("sign", MD5.md5("YOUR_SIGN_SECRET" + timeStamp + videoId));
        params.addBodyParameter("timestamp", String.valueOf(timeStamp));
        // The id goes under "cid" or "vid" as chosen in initView.
        params.addBodyParameter(idKey, videoId);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("pagesize", pageSize);
        params.addBodyParameter("page", page);
        Log.i("ZhengZhouVideo", "评论列表参数==" + idKey + "\t\t" + videoId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("ZhengZhouVideo", "评论列表==" + result);
                // Old rows are cleared before the empty-result check, so a refresh replaces the
                // list and an empty reply leaves it empty.
                if (list.size() != 0) {
                    list.clear();
                }
                // This exact body is the reply with no comments; anything else is parsed as the
                // "mytest" array.
                if (!result.equals("[{\"mytest\":[{}]}]")) {
                    try {
                        JSONArray array = JsonUtils.getJSONArrayFromJson(result, "mytest");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            CommitsBean bean = new CommitsBean();
                            bean.setId(JsonUtils.getStringFromCode(object, "id"));
                            bean.setName(JsonUtils.getStringFromCode(object, "name"));
                            bean.setPic(JsonUtils.getStringFromCode(object, "pic"));
                            bean.setLikes(JsonUtils.getStringFromCode(object, "likes"));
                            bean.setTime(JsonUtils.getStringFromCode(object, "Time"));
                            bean.setContent(JsonUtils.getStringFromCode(object, "content"));
                            bean.setState(JsonUtils.getStringFromCode(object, "state"));
                            list.add(bean);
                        }
                        // A new adapter is built on every successful load, bound to the same list
                        // instance that loadMoreList appends to.
                        adapter = new CommitsListAdapter(getActivity(), list,videoId,idKey,read);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                Log.i("ZhengZhouVideo", list.get(position).getId() + list.get(position).getContent() + list.get(position).getName());
                            }
                        });
                    } catch (JSONException e) {
                        // A parse failure keeps whatever rows were added before it, without an
                        // adapter update.
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the list is hidden whenever
                // it holds no rows, for example after an empty reply.
                if(list.size()==0){
                    listView.setVisibility(View.GONE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 加载更多
     */

    private void loadMoreList(String urlPath, final String idKey, final List<CommitsBean> list, final String videoId, final PtrClassicFrameLayout refreshLayout,String phone) {
        int item = list.size();
        // With isAdd false, after the server reported no more data, index is kept and the same
        // page number is requested again.
        if (isAdd) {
            index++;

        }
        Log.i("滑动到---", (item - 1) + "--页数--" + index);

        // Same signing scheme as getCommitsList: MD5 of the fixed prefix, timestamp and videoId.
        timeStamp = System.currentTimeMillis() / 1000;
        RequestParams params = new RequestParams(urlPath);
        params.addBodyParameter("sign", MD5.md5("YOUR_SIGN_SECRET" + timeStamp + videoId));
        params.addBodyParameter("timestamp", String.valueOf(timeStamp));
        // The value sent comes from the id field; the videoId parameter is used only in the sign.
        params.addBodyParameter(idKey, id);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("pagesize", pageSize);
        // The page is index, so the first load-more after a load or refresh sends 2.
        params.addBodyParameter("page", String.valueOf(index));
        Log.i("参数--", videoId + "--" + index);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Drops the result when the fragment is no longer attached, since getActivity and
                // getString need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                Log.i("ZhengZhouVideo", "更多直播评论列表==" + result);
                // Empty reply: show a no-more-data toast and stop advancing index.
                if (result.equals("[{\"mytest\":[{}]}]")) {
                    ToastUtil.ToastWithImage(getActivity(), 0, getString(R.string.NoMoreData));
                    refreshLayout.loadMoreComplete(true);
                    isAdd = false;
                } else {
                    try {
                        JSONArray array = JsonUtils.getJSONArrayFromJson(result, "mytest");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            CommitsBean bean = new CommitsBean();
                            bean.setId(JsonUtils.getStringFromCode(object, "id"));
                            bean.setLikes(JsonUtils.getStringFromCode(object, "likes"));
                            bean.setName(JsonUtils.getStringFromCode(object, "name"));
                            bean.setPic(JsonUtils.getStringFromCode(object, "pic"));
                            bean.setTime(JsonUtils.getStringFromCode(object, "Time"));
                            bean.setContent(JsonUtils.getStringFromCode(object, "content"));
                            bean.setState(JsonUtils.getStringFromCode(object, "state"));
                            list.add(bean);
                        }
                        // Rows were appended to the list the adapter already holds, so a data
                        // change notice is enough to show them.
                        adapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the increment so the next load-more retries the same page; for example a
                // failed request for page 3 sets index back to 2, and the retry asks for 3 again.
                if (isAdd) {
                    index--;
                }
                refreshLayout.loadMoreComplete(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_comments:
                // Logged-in users get the write dialog with the endpoint for videoType and the
                // user name reread from the database; everyone else is sent to login.
                if (phone != null) {
                    if (videoType.equals("live")) {
                        AndroidUtil.WriteDialog(getActivity(), idKey, PortUtils.ADD_LIVE_COMMITS, String.valueOf(timeStamp), id, UserHelper.getUserName(read),aCache);
                    } else if (videoType.equals("video")) {
                        AndroidUtil.WriteDialog(getActivity(), idKey, PortUtils.ADD_VIDEO_COMMITS, String.valueOf(timeStamp), id,UserHelper.getUserName(read),aCache);
                    }

                } else {
                    AndroidUtil.toLogin(getActivity());
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the user name on each resume so a login made in another screen applies to later
        // requests and to the comment button.
        phone = UserHelper.getUserName(read);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    class IsZanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
