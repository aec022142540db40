/*
 * Shows project or live entries with an image, name and a status line computed from start and end
 * times in epoch milliseconds, compared with the device clock. Between start and end inclusive the
 * status reads OnLive. Before the start it shows a countdown of whole days plus a formatted
 * remainder. After the end neither branch runs, so the layout's default text stays.
 */
package cn.fentato.zzvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fentato.zzvideo.R;
import cn.fentato.zzvideo.application.AppConstant;
import cn.fentato.zzvideo.bean.LiveBean;
import cn.fentato.zzvideo.utils.AndroidUtil;
import cn.fentato.zzvideo.utils.PortUtils;

import java.util.List;

import org.xutils.x;

public class ProjectListAdapter extends BaseAdapter {

    Context context;

    List<LiveBean> list;

    public ProjectListAdapter(Context context, List<LiveBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout
                .item_project_list, null);
        ImageView img = (ImageView) view.findViewById(R.id.projectImage);
        TextView name = (TextView) view.findViewById(R.id.projectName);
        TextView time = (TextView) view.findViewById(R.id.Timer);

        long timeIntervalDay;
        long timeIntervalHours;
        long currentTime = System.currentTimeMillis();
        // Both bounds are inclusive, so a start or end time equal to the current millisecond
        // counts as live.
        if (currentTime >= list.get(position).getStarttime() && currentTime <=
                list.get(position).getEndtime()) {
            time.setText(context.getString(R.string.OnLive));
        } else if (currentTime < list.get(position).getStarttime()) {
            // Whole days until the start, by integer division by 86,400,000 ms. For example,
            // 90,000,000 ms ahead gives 1 day.
            timeIntervalDay = (list.get(position).getStarttime() - currentTime) /
                    (24 * 60 * 60 * 1000);
            // The leftover under one day goes to AndroidUtil.formatDuring. In the 90,000,000 ms
            // example that leftover is 3,600,000 ms, and its formatted text follows the day count
            // and the day character.
            timeIntervalHours = (list.get(position).getStarttime() - currentTime) %
                    (24 * 60 * 60 * 1000);
            String timeHours = AndroidUtil.formatDuring(timeIntervalHours);
            time.setText(context.getString(R.string.CountDown) + "\t"
                    + timeIntervalDay + "天" + timeHours);
        }

        // An empty img string falls back to the bundled test_image. Non-empty values are bound as
        // a full "http" address or prefixed with PortUtils.BASE_IMG.
        if (!list.get(position).getImg().equals("")) {
            if (AndroidUtil.containsAny(list.get(position).getImg(), "http")) {
                x.image().bind(img, list.get(position).getImg(), AppConstant.NormalOptons);
            } else {
                x.image().bind(img, PortUtils.BASE_IMG + list.get(position).getImg(),
                        AppConstant.NormalOptons);
            }
        } else {
            img.setImageResource(R.mipmap.test_image);
        }

        name.setText(list.get(position).getName());
        return view;
    }
}
