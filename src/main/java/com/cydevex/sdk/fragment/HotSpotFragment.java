/*
 * Shows a paged list of hot-spot items from TweetRequest and opens a chosen link in
 * AdDetailsActivity. The page, loading and noMore fields survive view re-creation. page is the
 * last page loaded, loading blocks a second request while one is in flight, and noMore stops
 * paging after an empty reply. The first page is fetched while page is still 0, and later pages
 * are fetched when the scroll listener sees the last row. parseHotSpot turns each reply item into
 * a HotSpotBean with its child list.
 */
package com.cydevex.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.activity.AdDetailsActivity;
import com.cydevex.sdk.adapter.HotSpotAdapter;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.callback.UrlCallback;
import com.cydevex.sdk.entity.HotSpotBean;
import com.cydevex.sdk.entity.HotSpotChildBean;
import com.cydevex.sdk.request.TweetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热点界面：分页加载，滑到最后一行加载下一页，空页表示没有更多
 */
public class HotSpotFragment extends Fragment {

    private List<HotSpotBean> hotSpots = new ArrayList<HotSpotBean>();
    private HotSpotAdapter adapter;
    /**
     * The last page loaded successfully; 0 means none yet. It advances only after a whole page has
     * parsed.
     */
    private int page;
    /**
     * True from sending a request until its success or failure callback. onScroll fires often, so
     * this keeps one request at a time.
     */
    private boolean loading;
    private boolean noMore;

    public HotSpotFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        View view = inflater.inflate(ResourceUtil.getResId(context, "layout", "console_game_hotspot"), container, false);
        ListView listView = (ListView) view.findViewById(ResourceUtil.getResId(context, "id", "listview"));
        adapter = new HotSpotAdapter(context, hotSpots, new UrlCallback() {
            @Override
            public void onUrlSelected(String url) {
                Intent intent = new Intent(context, AdDetailsActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is on screen: fetch the next page.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage(context, page + 1);
                }
            }
        });
        // Only the first creation loads page 1; later re-creations reuse the rows already held.
        if (page == 0) {
            loadPage(context, 1);
        }
        return view;
    }

    private void loadPage(final Context context, final int nextPage) {
        if (loading || noMore) {
            return;
        }
        loading = true;
        TweetRequest tweetRequest = new TweetRequest();
        tweetRequest.setPage(nextPage);
        tweetRequest.requestDecrypted(context, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                loading = false;
                try {
                    JSONArray list = new JSONObject(message).getJSONArray("list");
                    // An empty page sets noMore, and loadPage then returns at once on every later
                    // call.
                    noMore = list.length() == 0;
                    for (int i = 0; i < list.length(); i++) {
                        hotSpots.add(parseHotSpot(list.getJSONObject(i)));
                    }
                    page = nextPage;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                // page is not changed, so the next scroll to the bottom asks for the same page
                // again.
                loading = false;
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Every key is required. A missing key throws, and loadPage logs it without advancing page.
     */
    private HotSpotBean parseHotSpot(JSONObject obj) throws JSONException {
        HotSpotBean bean = new HotSpotBean();
        bean.setTitle(obj.getString("title"));
        bean.setDesc(obj.getString("desc"));
        bean.setImage(obj.getString("image"));
        bean.setUrl(obj.getString("url"));
        List<HotSpotChildBean> children = new ArrayList<HotSpotChildBean>();
        JSONArray child = obj.getJSONArray("child");
        for (int i = 0; i < child.length(); i++) {
            JSONObject c = child.getJSONObject(i);
            HotSpotChildBean childBean = new HotSpotChildBean();
            childBean.setTitle(c.getString("title"));
            childBean.setImage(c.getString("image"));
            childBean.setUrl(c.getString("url"));
            children.add(childBean);
        }
        bean.setHotSpotChildBeanList(children);
        return bean;
    }
}
