/*
 * Shows the viewing history stored in a local SQLite table named "history" as a list. The user can
 * replay an entry, delete one row by long-pressing it, or delete every row from the action-bar
 * button. onCreate opens the database through HistoryHelper and keeps a readable and a writable
 * handle for the activity's lifetime, setHistoryListView loads the rows into list and wires the
 * item listeners, and onDestroy closes the handles. The in-memory list and the table are changed
 * together, so the ListView stays in step without reloading from the database.
 */
package cn.fentato.zzvideo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.adapter.HistoryListViewAdapter;
import cn.fentato.zzvideo.bean.VideoBean;
import cn.fentato.zzvideo.db.HistoryHelper;
import cn.fentato.zzvideo.utils.ImmersiveStateUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity {

    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.BtnShare)
    ImageView BtnShare;
    @Bind(R.id.BtnCollect)
    ImageView BtnCollect;
    @Bind(R.id.layout_title)
    TextView layoutTitle;
    @Bind(R.id.layout_actionBar)
    RelativeLayout layoutActionBar;
    @Bind(R.id.Select)
    TextView Select;
    @Bind(R.id.Delete)
    TextView Delete;
    @Bind(R.id.bottom)
    LinearLayout bottom;
    @Bind(R.id.historyListView)
    ListView historyListView;
    private HistoryHelper historyHelper;
    /**
     * Holds the last query made by a delete dialog; the read and write handles are opened once in
     * onCreate and closed in onDestroy.
     */
    private Cursor cursor;
    private SQLiteDatabase read;
    private SQLiteDatabase write;
    private List<VideoBean> list;
    private HistoryListViewAdapter adapter;
    /**
     * NoData is looked up by hand rather than bound, and is only ever made visible, never hidden
     * again.
     */
    private TextView NoData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveStateUtil.setImmersiveState(this, R.color.black);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        // The share icon is shown here and reused as the "delete all" trigger handled in
        // onViewClicked.
        BtnShare.setVisibility(View.VISIBLE);
        layoutTitle.setText(getString(R.string.history));
        NoData = (TextView) findViewById(R.id.NoData);
        // Opens the "history" database at schema version 1 through HistoryHelper.
        historyHelper = new HistoryHelper(this,"history",null,1);
        read = historyHelper.getReadableDatabase();
        write = historyHelper.getWritableDatabase();
        list = new ArrayList<VideoBean>();
        setHistoryListView();
    }

    /**
     * Replaces list with every stored row, shows the empty placeholder when there are none, and
     * attaches a new adapter and both item listeners. The listeners read the list field, so they
     * see the list built here.
     */
    private void setHistoryListView() {
        if(list.size()!=0){
            list.clear();
        }
        list = HistoryHelper.getAllHistory(read);
        if(list.size()==0){
            NoData.setVisibility(View.VISIBLE);
        }
        adapter = new HistoryListViewAdapter(this,list);
        historyListView.setAdapter(adapter);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //播放
                Intent intent = new Intent(HistoryActivity.this,MediaPlayerActivity.class);
                intent.putExtra("LiveOrVideoOrVoice", "Video");
                // The extras carry the entry's id, name and sort value, with fixed strings marking
                // an on-demand video, for MediaPlayerActivity to read.
                intent.putExtra("videoID", list.get(position).getId());
                intent.putExtra("channelName", list.get(position).getName());
                intent.putExtra("sid", list.get(position).getSort());
                intent.putExtra("type", "点播");
                startActivity(intent);
                Log.i("ZhengZhouVideo","History传递的sortID=="+list.get(position).getSort());
            }
        });
        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
                builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks the row up by _id first, so the delete and the list removal only
                        // run when the row still exists in the table.
                        cursor = read.rawQuery("select * from history where _id=?", new String[] {list.get(position).getId()});
                        if (cursor != null && cursor.moveToFirst()){
                            write.delete("history",
                                    "_id=?",
                                    new String[] {list.get(position).getId()});
                            // Removing by position keeps list aligned with the ListView rows,
                            // since this is the list object handed to the adapter.
                            list.remove(position);
                            adapter.notifyDataSetChanged();
                            if(list.size()==0){
                                NoData.setVisibility(View.VISIBLE);
                            }
                        }
                        cursor.close();
                    }
                });
                builder.show();
                return true;
            }
        });
    }

    @OnClick(R.id.back)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.BtnShare)
    public void onViewClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
        builder.setNeutralButton("删除全部", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The query result is only checked for non-null; the delete itself removes every
                // row because its where clause is null.
                cursor = read.rawQuery("select * from history", null);
                if (cursor != null) {
                    write.delete("history", null, null);
                    Log.i("ZhengZhouVideo","历史信息清空");
                    // Clearing the list in place empties the adapter's data, so the empty
                    // placeholder is then always shown.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    if(list.size()==0){
                        NoData.setVisibility(View.VISIBLE);
                    }
                }
                cursor.close();
            }
        });
        builder.show();
    }

    @OnClick(R.id.Select)
    public void onSelectClicked() {
    }

    @OnClick(R.id.Delete)
    public void onDeleteClicked() {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last dialog's cursor, then the two database handles.
        if (cursor != null) {
            cursor.close();
        }
        if (write != null) {
            write.close();
        }
        if (read != null) {
            read.close();
        }
    }
}
