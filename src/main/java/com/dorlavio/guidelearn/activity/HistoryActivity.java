/*
 * Shows the user's history as a paged list. onCreate reads userId from preferences, loadHistory
 * fetches page 1 of ten rows on a TaskExecutor thread, and stopping a scroll at the bottom calls
 * loadNextPage for the following page. Each worker parses the JSON reply into GuideRecord rows,
 * skips rows whose dxh is already present, then posts to uiHandler to append them and refresh
 * HistoryAdapter. currentPage, maxPage, loadSuccess and errorMessage are shared between worker
 * threads and the UI thread, and loadingPage allows at most one next-page request at a time. The
 * adapter shows a date header wherever a row's day differs from the row above, and a tap opens
 * NewAnswerActivity for that record.
 */
package com.dorlavio.guidelearn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrevex.circlebuttonlib.executor.TaskExecutor;
import com.dorlavio.guidelearn.R;
import com.dorlavio.guidelearn.data.history.GuideRecords.GuideRecord;
import com.dorlavio.guidelearn.api.HistoryApi;
import com.dorlavio.guidelearn.utils.AppUtils;
import com.dorlavio.guidelearn.utils.PreferenceUtils;
import com.dorlavio.guidelearn.util.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends ParentActivity {
    ListView listView;
    LinearLayout footerLayout;
    /**
     * Shared by both loaders and the adapter; it is appended to only inside runnables posted to
     * uiHandler, after duplicates by dxh have been filtered out.
     */
    List<GuideRecord> records = new ArrayList<>();
    HistoryAdapter historyAdapter;
    private int userId;
    /**
     * Stays -1 until loadHistory sets it to 1; loadNextPage increments it before each request and
     * steps it back if that request fails.
     */
    private int currentPage = -1;
    /**
     * Taken from each successful reply; with maxPage 3, pages 2 and 3 load, and then currentPage 3
     * >= 3 shows the no-more toast.
     */
    private int maxPage = -1;
    private String errorMessage = "";
    /**
     * Set by the worker before it posts; the posted UI runnable reads it to choose between
     * refreshing and showing errorMessage.
     */
    private boolean loadSuccess = false;
    /**
     * True from the start of a next-page request until its UI runnable runs, so idle scroll events
     * in between are ignored.
     */
    private boolean loadingPage = false;
    /**
     * Built in the field initialiser while the activity is constructed on the main thread, so
     * posted runnables run on the UI thread.
     */
    Handler uiHandler = new Handler();

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.text_title)).setText("历史记录");
        listView = (ListView) findViewById(R.id.listview);
        // The footer is a text row built in code and wrapped in footerLayout, shown only while a
        // next page loads.
        TextView textView = new TextView(HistoryActivity.this);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setTextColor(getResources().getColor(R.color.blue_bg));
        textView.setText("加载更多内容......");
        textView.setTextSize(19);
        textView.setPadding(0, 10, 0, 10);
        footerLayout = new LinearLayout(this);
        footerLayout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The footer is added before setAdapter, and ListView counts it in getCount(), so it is
        // the last position in the list.
        listView.addFooterView(footerLayout);
        footerLayout.setVisibility(View.GONE);
        // Before the first layout getHeight() returns 0, so this padding only collapses the footer
        // once it has been measured.
        footerLayout.setPadding(0, -footerLayout.getHeight(), 0, 0);

        //设置listView的适配器
        historyAdapter = new HistoryAdapter(this);
        listView.setAdapter(historyAdapter);

        //给listview添加监听事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:// 空闲状态
                        // getCount() includes the footer, so with 10 records this fires when
                        // position 10, the footer, is visible as scrolling stops.
                        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                            loadNextPage();
                        }
                        if (listView.getFirstVisiblePosition() == 0) {

                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Loads page 1 of ten rows and resets currentPage to 1; it does not touch loadingPage or the
     * footer.
     */
    private void loadHistory() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                // Rows reach the list on the UI thread, so the list never changes under a layout.
                final List<GuideRecord> loaded = new ArrayList<>();
                try {
                    currentPage = 1;
                    result = HistoryApi.INSTANCE.fetchHistory(userId, 1, 10);
                    if (null != result) {
                        // A reply must carry success; when it is false, message becomes the toast
                        // text, and a missing key throws into the catch.
                        if (result.getBoolean("success")) {
                            loadSuccess = true;
                            maxPage = result.getInt("maxPage");
                            JSONArray jsonArray = result.getJSONArray("rows");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                GuideRecord item = new GuideRecord(json);
                                // GuideRecord equality is by dxh alone, so a row already on screen
                                // or repeated within this page is skipped.
                                if (!records.contains(item) && !loaded.contains(item)) {
                                    loaded.add(item);
                                }
                            }
                        } else {
                            loadSuccess = false;
                            errorMessage = result.getString("message");
                        }
                    } else {
                        loadSuccess = false;
                        errorMessage = "请求数据失败";
                    }
                } catch (Exception e) {
                    loadSuccess = false;
                    errorMessage = "解析数据失败";
                    e.printStackTrace();
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        records.addAll(loaded);
                        // The adapter is refreshed only on success; a failure shows just the
                        // toast.
                        if (loadSuccess) {
                            historyAdapter.notifyDataSetChanged();
                        } else {
                            AppUtils.showToast(errorMessage);
                        }
                    }
                });
            }
        });
    }

    private void loadNextPage() {
        // Ignores scroll events while a next page is still loading.
        if (loadingPage) {
            return;
        }
        // Before the first reply maxPage is still -1, so this branch also reports no more records.
        if (currentPage >= maxPage) {
            AppUtils.showToast("没有更多历史记录");
            historyAdapter.notifyDataSetChanged();
            footerLayout.setVisibility(View.GONE);
            footerLayout.setPadding(0, -footerLayout.getHeight(), 0, 0);
            return;
        }
        // Advanced before the request so the worker reads the new page number.
        currentPage++;
        loadingPage = true;
        // Shows the loading footer and removes the collapsing padding.
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.setPadding(0, 0, 0, 0);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                // Rows reach the list on the UI thread, so the list never changes under a layout.
                final List<GuideRecord> loaded = new ArrayList<>();
                try {
                    result = HistoryApi.INSTANCE.fetchHistory(userId, currentPage, 10);
                    if (null != result) {
                        if (result.getBoolean("success")) {
                            loadSuccess = true;
                            maxPage = result.getInt("maxPage");
                            JSONArray jsonArray = result.getJSONArray("rows");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                GuideRecord item = new GuideRecord(json);
                                if (!records.contains(item) && !loaded.contains(item)) {
                                    loaded.add(item);
                                }
                            }
                        } else {
                            loadSuccess = false;
                            errorMessage = result.getString("message");
                        }
                    } else {
                        loadSuccess = false;
                        errorMessage = "请求数据失败";
                    }
                } catch (JSONException e) {
                    loadSuccess = false;
                    errorMessage = "解析数据失败";
                    e.printStackTrace();
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        records.addAll(loaded);
                        // Cleared whether the request succeeded or not, so the next idle scroll
                        // can request again.
                        loadingPage = false;
                        footerLayout.setVisibility(View.GONE);
                        footerLayout.setPadding(0, -footerLayout.getHeight(), 0, 0);
                        historyAdapter.notifyDataSetChanged();
                        if (!loadSuccess) {
                            // Stepping back means the same page is requested again on the next
                            // scroll to the bottom.
                            currentPage--;
                            AppUtils.showToast(errorMessage);
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // userId is stored as a string; the default "0" is parsed when none is saved, and a
        // non-numeric value throws here.
        userId = Integer.parseInt(PreferenceUtils.getString(this, "userId", "0"));
        initViews();
        // initViews must run first because the loader's posted runnable uses historyAdapter.
        loadHistory();
    }


    /**
     * Reads straight from the activity's records list, and recycles row views through ViewHolder
     * tags.
     */
    class HistoryAdapter extends BaseAdapter {
        LayoutInflater inflater ;
        private Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GuideRecord record = records.get(position);
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the item root's layout params from XML are not
                // applied.
                convertView = inflater.inflate(R.layout.favorite_listitems, null);
                holder = new ViewHolder();

                holder.previewImage = (ImageView) convertView.findViewById(R.id.preview);
                holder.dxhText = (TextView) convertView.findViewById(R.id.text_dxh);
                holder.monthText = (TextView) convertView.findViewById(R.id.text_month);
                holder.dateText = (TextView) convertView.findViewById(R.id.text_mydate);

                convertView.setTag(holder);
            } else {
                // 取出holder
                holder = (ViewHolder) convertView.getTag();
            }

            holder.dateText.setText(record.getCheckTime());

            holder.previewImage.setScaleType(ImageView.ScaleType.FIT_START);
            AppUtils.loadImage(HistoryActivity.this, record.getPreviewImgPath(), holder.previewImage);

            holder.dxhText.setText("导学号  " + record.getDxh());

            String time = record.getCheckTime();
            // DateUtils.formatMonth turns the full checkTime into the header label.
            String month = DateUtils.formatMonth(time);
            // The first ten characters of checkTime act as the day key; a shorter checkTime makes
            // substring throw.
            String date = time.substring(0, 10);

            // A recycled view may carry the previous row's visibility; the branch below sets the
            // final state.
            holder.monthText.setVisibility(View.GONE);
            holder.monthText.setText(month);

            // A header shows on row 0 and wherever the day key differs from the row above, e.g.
            // keys A, A, B give headers on rows 0 and 2.
            if (position > 0) {
                GuideRecord previousRecord = records.get(position - 1);
                String previousTime = previousRecord.getCheckTime();
                String previousDate = previousTime.substring(0, 10);
                if (date.equals(previousDate)) {
                    holder.monthText.setVisibility(View.GONE);
                } else {
                    holder.monthText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.monthText.setVisibility(View.VISIBLE);
            }

            // A new listener is set on each bind and captures this position's record, so a
            // recycled view opens the right item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewAnswerActivity.class);
                    // The record's dxh is passed as questId.
                    intent.putExtra("questId", record.getDxh());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView previewImage;
            TextView dxhText;
            TextView monthText;
            TextView dateText;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the Umeng analytics SDK so page sessions are counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
