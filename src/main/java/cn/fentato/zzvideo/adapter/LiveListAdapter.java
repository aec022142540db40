/*
 * Lists live broadcasts as rows of time and name. The row whose id equals the liveID passed in is
 * marked with the IsPlaying string. Rows are newly inflated on each getView call.
 */
package cn.fentato.zzvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.bean.LiveListBean;

import java.util.List;

public class LiveListAdapter extends BaseAdapter {

    private Context context;

    private List<LiveListBean> liveListBeen;

    /**
     * Id of the broadcast now playing, compared with each bean's id in getView.
     */
    private String liveID;

    public LiveListAdapter(Context context, List<LiveListBean> liveListBeen, String liveID) {

        this.context = context;
        this.liveListBeen = liveListBeen;
        this.liveID = liveID;
    }

    @Override
    public int getCount() {
        return liveListBeen.size();
    }

    @Override
    public Object getItem(int position) {
        // Position is returned in place of the LiveListBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_livelist, null);

        TextView time = (TextView) view.findViewById(R.id.ListTime);
        TextView name = (TextView) view.findViewById(R.id.ListName);
        TextView state = (TextView) view.findViewById(R.id.ListState);
        time.setText(liveListBeen.get(position).getTime());
        name.setText(liveListBeen.get(position).getName());
        // The state text is only set on the matching row; other rows keep the layout's default
        // text. That is enough because no view is reused. A null bean id would throw here.
        if (liveListBeen.get(position).getId().equals(liveID)) {
            state.setText(context.getString(R.string.IsPlaying));
        }
        return view;
    }
}
