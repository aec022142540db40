/*
 * Shows a paged list of videos for one sort id and fetches each page with a signed POST through
 * xUtils. The first load and the pull-down refresh call setListView, which clears the list and
 * requests the page given in the arguments. A pull-up calls loadMoreList, which appends the page
 * held in the index counter. Both loaders share the list, index and isAdd fields and rebuild the
 * adapter each time. Tapping a row opens MediaPlayerActivity for that video.
 */
package cn.fentato.zzvideo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.activity.MediaPlayerActivity;
import cn.fentato.zzvideo.adapter.ReCommendedListViewAdapter;
import cn.fentato.zzvideo.bean.VideoBean;
import cn.fentato.zzvideo.utils.JsonUtils;
import cn.fentato.zzvideo.utils.PortUtils;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecommenPagerFragment extends Fragment {

	private View view;
	private ListView listView;
	private PtrClassicFrameLayout pullUpLoadMore;
	
	/**
	 * Page number that load-more asks for. It starts at 1, so the first pull-up asks for page 2,
	 * and a refresh sets it back to 1.
	 */
	private int index = 1;
	/**
	 * Whether a pull-up advances index. Once the server returns an empty page this turns false, so
	 * later pulls ask for the same page again. A refresh sets it back to true.
	 */
	private boolean isAdd = true;
	
	/**
	 * Shared by both loaders and every click listener: setListView clears it and loadMoreList
	 * appends to it, so rows map to positions in this list.
	 */
	private List<VideoBean> list = new ArrayList<>();
	private TextView tv;
	
	private String sortId;
	private int page;
	private int pageSize;
	
	/**
	 * All three values are stored as strings, and onCreateView parses page and pageSize back to
	 * ints.
	 */
	public static RecommenPagerFragment newInstance(String sortID, int indexPage, int PageCount) {
		RecommenPagerFragment mFragment = new RecommenPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("sortId", sortID);
		bundle.putString("page", String.valueOf(indexPage));
		bundle.putString("pageSize", String.valueOf(PageCount));
		mFragment.setArguments(bundle);

		return mFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("ZhengZhouVideo","第一步");
		view = inflater.inflate(R.layout.tab_with_listview, null);
		listView = (ListView) view.findViewById(R.id.listView_tab);
		pullUpLoadMore = (PtrClassicFrameLayout) view.findViewById(R.id.pullUpLoadMore);
		tv = (TextView) view.findViewById(R.id.tvNoData);

		Bundle args = getArguments();
		// With no arguments, sortId stays null and page and pageSize stay 0, yet the request is
		// still sent.
		if (args != null) {
			Log.i("ZhengZhouVideo","第二步");
			sortId=args.getString("sortId");
			page=Integer.parseInt(args.getString("page"));
			pageSize=Integer.parseInt(args.getString("pageSize"));
		}
		Log.i("ZhengZhouVideo","第三步--"+sortId+"--"+page+"--"+pageSize);

		//控制状态
		pullUpLoadMore.setLoadMoreEnable(true);
		pullUpLoadMore.setPullToRefresh(false);
		pullUpLoadMore.setAutoLoadMoreEnable(false);
		pullUpLoadMore.disableWhenHorizontalMove(true);
		//设置下拉刷新
		pullUpLoadMore.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list has rows and its first row sits fully at
				// the top, so an empty list can never be pulled to refresh.
				return listView.getChildCount() > 0
						&& (listView.getFirstVisiblePosition() == 0
						&& listView.getChildAt(0).getTop() >= listView.getPaddingTop());
			}
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh requests the page from the arguments, not index.
				setListView(PortUtils.GET_VIDEO_LIST,list,sortId,listView,tv,page,pageSize);
				//停止刷新
				pullUpLoadMore.refreshComplete();
				// Load-more starts over from page 2 after a refresh.
				index=1;
				isAdd=true;
			}
		});
		//设置上拉加载更多
		pullUpLoadMore.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				loadMoreList(PortUtils.GET_VIDEO_LIST,list,sortId,listView,tv,pullUpLoadMore);
				pullUpLoadMore.loadMoreComplete(true);
			}
		});
		// First load, run as soon as the view is built.
		setListView(PortUtils.GET_VIDEO_LIST,list,sortId,listView,tv,page,pageSize);
		return view;
	}

	//获取数据加载ListView
	private void setListView(String method_Url,final List<VideoBean> list, final String id, final ListView listView, final TextView textView, int page, int pageSize) {

		// Earlier rows are dropped so the response replaces the list instead of adding to it.
		if(list.size()!=0){
			list.clear();
		}
		Log.i("ZhengZhouVideo","第四步");
		// Unix time in seconds, sent with the request and folded into the signature.
		long timeStamp = System.currentTimeMillis() / 1000;
		RequestParams params = new RequestParams(method_Url);
		// The signature is the MD5 of a fixed prefix, the timestamp and the sort id, so it changes
		// with every second and every category.
		params.addBodyParameter("sign", MD5.md5("SIGN_SECRET_PLACEHOLDER" + timeStamp + id));
		params.addBodyParameter("timestamp", String.valueOf(timeStamp));

		params.addBodyParameter("sortid", id);
		params.addBodyParameter("pagesize", String.valueOf(pageSize));
		params.addBodyParameter("page", String.valueOf(page));

		params.addBodyParameter("tj", "0");
		params.addBodyParameter("isparent", "0");

		Log.i("ZhengZhouVideo","第五步");
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				Log.i("ZhengZhouVideo","推荐列表返回-11--"+s+"--sortID--"+id);
				// This exact body is the server's empty page. The no-data text is shown and the
				// list is left as it was.
				if(s.equals("[{\"mytest\":[{}]}]")){
					textView.setVisibility(View.VISIBLE);
				}else{
					try {
						// The expected shape is an array whose first object holds a "mytest" array
						// with one object per video.
						JSONArray array1 = new JSONArray(s);
						JSONObject object1 = array1.getJSONObject(0);
						JSONArray array2 = object1.getJSONArray("mytest");

						for(int i=0;i<array2.length();i++){
							JSONObject object = array2.getJSONObject(i);
							VideoBean bean = new VideoBean();
							bean.setName(JsonUtils.getStringFromCode(object,"name"));
							bean.setPic(JsonUtils.getStringFromCode(object,"pic"));
							bean.setId(JsonUtils.getStringFromCode(object, "id"));
							bean.setAddtime(JsonUtils.getStringFromCode(object,"addtime"));
							bean.setSortname(JsonUtils.getStringFromCode(object,"sortname"));
							bean.setId1(JsonUtils.getStringFromCode(object, "id1"));
							list.add(bean);
						}
						// A new adapter is built on every load rather than notifying the old one.
						listView.setAdapter(new ReCommendedListViewAdapter(getActivity(),list));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The id1 field is passed on as the sort id extra of the player.
								startToVideoPlay(list.get(position).getId(),list.get(position).getName(),list.get(position).getId1());
							}
						});
						if(list.size()<=0){
							textView.setVisibility(View.VISIBLE);
						}else{
							textView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {

			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	//上拉加载更多
	private void loadMoreList(String method_Url,final List<VideoBean> list, final String id, final ListView listView,final TextView textView,final PtrClassicFrameLayout loadMore) {
		// The count before appending. It is used later to scroll back: with 10 rows loaded,
		// selection goes to row 9, which is the last old row.
		final int num = list.size() ;
		// With isAdd false the same page is asked for again.
		if(isAdd){
			index++;
		}
		Log.i("滑动到---",(num-1)+"--页数--"+index);
		long timeStamp = System.currentTimeMillis() / 1000;
		RequestParams params = new RequestParams(method_Url);
		params.addBodyParameter("sign", MD5.md5("SIGN_SECRET_PLACEHOLDER" + timeStamp + id));
		params.addBodyParameter("timestamp", String.valueOf(timeStamp));

		params.addBodyParameter("sortid", id);
		params.addBodyParameter("pagesize", String.valueOf(pageSize));
		params.addBodyParameter("page", String.valueOf(index));

		params.addBodyParameter("tj", "0");
		params.addBodyParameter("isparent", "0");
		Log.i("参数--",id +"--"+index);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				// The callback can arrive after the fragment has been detached. getActivity and
				// getString need the fragment to be attached, so the callback stops here.
				if(!isAdded()){
					return;
				}
				if(s.equals("[{\"mytest\":[{}]}]")){
					Toast.makeText(getActivity(),getString(R.string.NoMoreData),Toast.LENGTH_SHORT).show();
					loadMore.loadMoreComplete(true);
					// For example, if page 3 comes back empty, index stays at 3 and the next pull
					// asks for page 3 again.
					isAdd=false;
				}else{
					try {
						JSONArray array1 = new JSONArray(s);
						JSONObject object1 = array1.getJSONObject(0);
						JSONArray array2 = object1.getJSONArray("mytest");
						Log.i("参数--",array2.length()+"");
						for(int i=0;i<array2.length();i++){
							JSONObject object = array2.getJSONObject(i);
							VideoBean bean = new VideoBean();
							bean.setName(JsonUtils.getStringFromCode(object,"name"));
							bean.setPic(JsonUtils.getStringFromCode(object,"pic"));
							bean.setId(JsonUtils.getStringFromCode(object, "id"));
							bean.setAddtime(JsonUtils.getStringFromCode(object,"addtime"));
							bean.setSortname(JsonUtils.getStringFromCode(object,"sortname"));
							bean.setId1(JsonUtils.getStringFromCode(object, "id1"));
							list.add(bean);
						}
						if(list.size()<=0){
							listView.setVisibility(View.GONE);
							textView.setVisibility(View.VISIBLE);
						}else{
							listView.setVisibility(View.VISIBLE);
							textView.setVisibility(View.GONE);
						}
						// Setting a new adapter jumps the list back to the top, so setSelection
						// below has to move it back to the old last row.
						listView.setAdapter(new ReCommendedListViewAdapter(getActivity(),list));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								startToVideoPlay(list.get(position).getId(),list.get(position).getName(),list.get(position).getId1());
							}
						});

						listView.setSelection(num-1);
						//停止加载
						loadMore.loadMoreComplete(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				//这一页没有加载到，下次上拉重新加载这一页
				if(isAdd){
					index--;
				}
				loadMore.loadMoreComplete(true);
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * The sortID argument carries a row's id1 value. The player receives it as "sid", together
	 * with fixed extras that mark the content as on-demand video.
	 */
	private void startToVideoPlay(String videoID,String channelName,String sortID){
		Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
		intent.putExtra("LiveOrVideoOrVoice", "Video");
		intent.putExtra("videoID", videoID);
		intent.putExtra("channelName",channelName);
		intent.putExtra("sid",sortID);
		intent.putExtra("type","点播");
		startActivity(intent);
		Log.i("ZhengZhouVideo","传递的sortID=="+sortID);
	}
}
