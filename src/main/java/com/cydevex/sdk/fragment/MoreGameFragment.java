/*
 * Shows a paged list of games from MoreGameRequest, each with a logo, a title and a try-play
 * button. Paging uses page, loading and noMore fields kept across view re-creation. Page 1 is
 * fetched on first creation and the next page when the last row scrolls into view, one request at
 * a time, and an empty page stops paging. Try-play sends a TryPlayRequest with the stored user id
 * and the game's img_id and img_title, then opens the game's url in AdDetailsActivity without
 * waiting for that request.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.draritro.tools.LogUtils;
import cn.draritro.tools.SPUtils;
import cn.draritro.tools.bitmap.BitmapCacheManager;

import com.cydevex.common.sdk.util.ResourceUtil;
import com.cydevex.sdk.activity.AdDetailsActivity;
import com.cydevex.sdk.adapter.LayoutAdapter;
import com.cydevex.sdk.adapter.ViewHolder;
import com.cydevex.sdk.callback.ResultCallback;
import com.cydevex.sdk.request.MoreGameRequest;
import com.cydevex.sdk.request.TryPlayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多游戏界面：分页加载游戏列表，试玩时打点并打开游戏链接
 */
public class MoreGameFragment extends Fragment {

    /**
     * Raw JSON rows, read with opt getters by the adapter and by tryPlay; rows are only ever
     * appended.
     */
    private List<JSONObject> games = new ArrayList<JSONObject>();
    private LayoutAdapter<JSONObject> adapter;
    /**
     * The last page loaded; 0 means none yet. It changes only after a successful parse.
     */
    private int page;
    /**
     * Set while a request is in flight, so repeated onScroll calls don't send duplicates.
     */
    private boolean loading;
    /**
     * Becomes true after an empty page; every later loadPage call then returns at once.
     */
    private boolean noMore;

    public MoreGameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        View view = inflater.inflate(ResourceUtil.getResId(context, "layout", "console_game_more_game"), container, false);
        ListView listView = (ListView) view.findViewById(ResourceUtil.getResId(context, "id", "listview"));
        adapter = new LayoutAdapter<JSONObject>(context, ResourceUtil.getResId(context, "layout", "console_game_more_game_img_list"), games) {
            @Override
            protected void convert(ViewHolder holder, final JSONObject game, int position) {
                holder.setText(ResourceUtil.getResId(context, "id", "tv_title"), game.optString("img_title"));
                ImageView logo = holder.getView(ResourceUtil.getResId(context, "id", "iv_game_logo"));
                // Each bind creates a BitmapCacheManager to load the row's img url into the logo
                // view.
                new BitmapCacheManager(context).loadImage(logo, game.optString("img"));
                holder.setOnClickListener(ResourceUtil.getResId(context, "id", "btn_game_try_play"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row captures its own game object, so the tap tracks and opens that
                        // row's game.
                        tryPlay(context, game);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is on screen: fetch the next page.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // For example, with rows 12 to 19 visible out of 20, 12 + 8 >= 20, so page + 1
                    // is requested. A total of 0 is skipped until the first load fills the list.
                    loadPage(context, page + 1);
                }
            }
        });
        if (page == 0) {
            // Only the first creation starts loading; a re-created view shows the rows already
            // held.
            loadPage(context, 1);
        }
        return view;
    }

    private void loadPage(final Context context, final int nextPage) {
        if (loading || noMore) {
            return;
        }
        loading = true;
        MoreGameRequest moreGameRequest = new MoreGameRequest();
        moreGameRequest.setPage(nextPage);
        moreGameRequest.requestDecrypted(context, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                loading = false;
                try {
                    JSONArray list = new JSONObject(message).getJSONArray("list");
                    // An empty list ends paging, even though the empty list adds no rows.
                    noMore = list.length() == 0;
                    for (int i = 0; i < list.length(); i++) {
                        games.add(list.getJSONObject(i));
                    }
                    page = nextPage;
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                // page is left as it was, so scrolling to the bottom again retries the same page.
                loading = false;
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void tryPlay(Context context, JSONObject game) {
        TryPlayRequest tryPlayRequest = new TryPlayRequest();
        // Uses an empty user id when none is stored; a missing img_id is sent as 0.
        tryPlayRequest.setUserId((String) SPUtils.get(context, "user_id_key", ""));
        tryPlayRequest.setImgId(game.optInt("img_id"));
        tryPlayRequest.setImgTitle(game.optString("img_title"));
        // The tracking result is only logged and does not affect what opens.
        tryPlayRequest.request(context, new ResultCallback() {
            @Override
            public void onSuccess(String code, String message) {
                LogUtils.d("试玩打点成功");
            }

            @Override
            public void onFailure(String code, String message) {
                LogUtils.e("试玩打点失败");
            }
        });
        // Runs straight after the request is sent, so the game opens whether or not tracking
        // succeeds; a missing url gives an empty extra.
        Intent intent = new Intent(context, AdDetailsActivity.class);
        intent.putExtra("url", game.optString("url"));
        startActivity(intent);
    }
}
